package com.evrevia.acr.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPools {
    /** One background thread for database work, so saves run in order. */
    public static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
}
