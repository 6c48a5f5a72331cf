package download

import java.io.Serializable

/** How far a download has come, as DownloadService reports it. */
data class DownloadProgress(val downloadedBytes: Long, val totalBytes: Long) : Serializable
