package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad request: it carries nothing, since no ad is ever loaded.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
