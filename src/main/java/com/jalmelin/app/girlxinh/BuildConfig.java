package com.jalmelin.app.girlxinh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
