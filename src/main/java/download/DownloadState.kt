package download

/** The state of the offline data download (DownloadService.getDownloadStatus()). */
enum class DownloadState {
    /** No download has run in this process, or the last one finished or was cancelled. */
    NOT_STARTED,
    RUNNING,
    /** Paused by the user; resumes where it stopped. */
    PAUSED,
    /** The last download failed; a new request resumes where it stopped. */
    FAILED,
}
