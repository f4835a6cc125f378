/*
 * Gives out three process-wide executors: one thread that runs disk tasks one at a time in order,
 * a pool of three network threads, and main-thread delivery.
 */
package com.base.app.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ExecutorUtils {
    private val diskIO = Executors.newSingleThreadExecutor()
    private val networkIO = Executors.newFixedThreadPool(3)
    /**
     * Each task gets a fresh Handler on the main looper, so a caller on any thread has the task
     * run on the UI thread.
     */
    private val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }

    fun diskIO(): Executor = diskIO
    fun networkIO(): Executor = networkIO
    fun mainThread(): Executor = mainThread
}
