package com.example.azoftimageloader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
