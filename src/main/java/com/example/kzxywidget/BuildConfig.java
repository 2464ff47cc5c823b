package com.example.kzxywidget;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
