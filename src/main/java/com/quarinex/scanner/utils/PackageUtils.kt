package com.quarinex.scanner.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /** True when the app with the given package name is installed on this device. */
    @JvmStatic
    fun isInstalled(packageName: String, context: Context): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
