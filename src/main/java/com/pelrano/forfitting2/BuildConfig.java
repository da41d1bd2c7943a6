package com.pelrano.forfitting2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
