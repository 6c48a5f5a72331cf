package com.quarinex.scanner.persisting.firestore.database

import android.os.IBinder


/**
 * A [DownAndUploadTaskManager] stores multiple [TaskManager] instances and groups them by its type.
 */
interface DownAndUploadTaskManager {

    /**
     * The task manager for all the upload tasks.
     */
    val uploadTasks: TaskManager<Unit>

    /**
     * The task manager for all the download tasks.
     */
    val downloadTasks: TaskManager<Unit>

    /**
     * The binder which provides access to this task manager.
     */
    val binder: TaskManagerBinder

    /**
     * Cancels all upload and download tasks.
     */
    suspend fun cancelAll(): Unit {
        // Uploads are cancelled before downloads. If cancelling uploads throws, the downloads are
        // not cancelled and the exception propagates.
        uploadTasks.cancelAll()
        downloadTasks.cancelAll()
        return Unit
    }

    /**
     * A [IBinder] which provides access to a [DownAndUploadTaskManager].
     */
    interface TaskManagerBinder : IBinder {
        val taskManager: DownAndUploadTaskManager
    }
}
