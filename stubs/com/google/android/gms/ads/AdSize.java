package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's banner sizes: only the size the app names, unused by the stand-in view.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
