package com.mibetia.vapor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
