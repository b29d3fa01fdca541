package com.sollera.ios.sxd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
