package com.misalio.smsmarkaz.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
