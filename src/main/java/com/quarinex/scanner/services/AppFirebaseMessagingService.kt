/*
 * Receives Firebase Cloud Messaging data messages, turns them into PushNotification objects and
 * posts them as system notifications, and forwards refreshed tokens to AuthManager.
 * onMessageReceived drops payloads that are empty or fail to parse. showNotification then skips
 * notifications about the logged-in user and moderation notifications for non-admins. It gets the
 * tap intent and message text by blocking on suspend calls and posts the notification under an ID
 * derived from the subject.
 */
package com.quarinex.scanner.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import app.notification.PushNotification
import app.resolvable2.PushNotificationHandler
import app.user.AuthManager
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.createActivityIntent
import com.quarinex.scanner.utils.resourceString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AppFirebaseMessagingService : FirebaseMessagingService() {


    private fun showNotification(notification: PushNotification) {
        val database = MainApp.instance.database
        val currentUser = database.currentLoggedinUser()
        // A notification whose user ID equals the logged-in user's is not shown; when nobody is
        // logged in, this check lets it through.
        if (currentUser != null && currentUser.id == notification.getUserID()) {
            return
        }
        // `!= true` also treats a missing logged-in user as a non-admin, so moderation
        // notifications are hidden when nobody is logged in.
        if (notification.moderationRequired && database.currentLoggedinUser()?.isAdmin() != true) {
            Logger.verbose(LogTags.of(this), "Suppressing an admin-only push notification because the current user is no admin")
            return
        }

        // runBlocking holds the calling thread until the handler supplies the intent to open.
        // FLAG_ONE_SHOT lets the resulting PendingIntent be sent only once.
        val contentIntent = createActivityIntent(
            this@AppFirebaseMessagingService,
            0,
            runBlocking {
                PushNotificationHandler.handle(notification, this@AppFirebaseMessagingService, database)
            },
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = "fcm_default_channel"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val message = runBlocking { notification.getMessage(this@AppFirebaseMessagingService, database) }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(contentIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    channelId,
                    resourceString(R.string.default_notification_channel_name, this), // Shown in settings
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            // Creating a channel that already exists with this ID does not reset its settings, so
            // this can run on every notification.
            notificationManager.createNotificationChannel(
                channel
            )
        }

        // Notifications with the same subject hash share an ID, so a later one replaces the
        // earlier one in the tray instead of stacking.
        notificationManager.notify(notification.getSubjectHash(database), notificationBuilder.build())
    }


    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)

        // Check if message contains data payload.
        if (msg.data.isNotEmpty()) {
            Logger.info(LogTags.of(this), "Got new push notification ${msg.data}")
            PushNotification.parse(msg.data)?.let { showNotification(it) }
        }
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
        // Launched without waiting, so onNewToken returns at once and the save is not tied to the
        // service's lifetime.
        GlobalScope.launch {
            AuthManager.getInstance().saveToken(newToken)
        }
    }
}
