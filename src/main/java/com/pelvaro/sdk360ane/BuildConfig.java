package com.pelvaro.sdk360ane;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
