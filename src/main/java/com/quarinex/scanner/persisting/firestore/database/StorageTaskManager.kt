package com.quarinex.scanner.persisting.firestore.database

import android.os.Binder

/**
 * The queues of the image transfers: uploads run one after another, and so do downloads.
 */
class StorageTaskManager : DownAndUploadTaskManager {
    override val uploadTasks: TaskManager<Unit> = SerialTaskManager()
    override val downloadTasks: TaskManager<Unit> = SerialTaskManager()
    override val binder: DownAndUploadTaskManager.TaskManagerBinder = TaskBinder()

    private inner class TaskBinder : Binder(), DownAndUploadTaskManager.TaskManagerBinder {
        override val taskManager: DownAndUploadTaskManager get() = this@StorageTaskManager
    }
}
