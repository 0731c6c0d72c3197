package com.example.cm16;

public final class BuildConfig {
    /** A portrait screenshot's width over height (the screenshots are 9:16). */
    public static final float Ratio = 9f / 16f;
}
