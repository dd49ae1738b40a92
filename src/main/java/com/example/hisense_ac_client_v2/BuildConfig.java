package com.example.hisense_ac_client_v2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
