package com.lanbetor.pocketrailroad;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
