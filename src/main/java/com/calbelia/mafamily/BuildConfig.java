package com.calbelia.mafamily;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
