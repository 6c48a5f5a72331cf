package com.quarinex.scanner.utils

import androidx.core.app.NotificationManagerCompat
import com.quarinex.scanner.MainApp

object NotificationPermissions {
    /**
     * True when the app may show notifications: the user has not blocked them, and from Android 13
     * on the POST_NOTIFICATIONS permission is granted (the system folds both into this answer).
     */
    @JvmStatic
    fun isGranted(): Boolean = NotificationManagerCompat.from(MainApp.getAppContext()).areNotificationsEnabled()
}
