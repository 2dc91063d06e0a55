package com.valvatro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
