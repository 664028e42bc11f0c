package com.pelrolio.home;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
