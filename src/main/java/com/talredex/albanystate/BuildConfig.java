package com.talredex.albanystate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
