package com.lanvora.shouji.student;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
