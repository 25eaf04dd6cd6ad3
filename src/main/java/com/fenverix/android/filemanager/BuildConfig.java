package com.fenverix.android.filemanager;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
