package com.example;

/** The build's constants; this build makes no debug variant. */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
