package com.belvifen.es14_2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
