package com.quarinex.scanner.utils

import android.app.ActivityManager
import android.content.Context
import com.quarinex.scanner.MainApp

/**
 * The device's memory state as the ActivityManager reports it, in MB.
 */
class MemoryMonitor private constructor(private val context: Context) {

    companion object {
        private const val MB = 1024L * 1024L
        private var instance: MemoryMonitor? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MemoryMonitor =
            instance ?: MemoryMonitor(MainApp.getAppContext()).also { instance = it }
    }

    private fun memoryInfo() = ActivityManager.MemoryInfo().also {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it)
    }

    /** True when the system considers its memory low. */
    fun isLowMemory(): Boolean = memoryInfo().lowMemory

    /** Services that can be started again later are stopped while memory is low. */
    fun shouldStopServices(): Boolean = isLowMemory()

    fun getAvailableMemory(): Long = memoryInfo().availMem / MB

    fun getTotalMemory(): Long = memoryInfo().totalMem / MB

    /** The most heap this process may use. */
    fun getMaxHeapMb(): Long = Runtime.getRuntime().maxMemory() / MB
}
