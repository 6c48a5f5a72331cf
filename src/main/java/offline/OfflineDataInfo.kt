package offline

import app.notification.AppSettings
import com.quarinex.scanner.services.DownloadService
import config.AppInfo
import models.ModelFiles
import java.io.File

/**
 * One version of the offline data: the model files the offline classifier reads (where
 * ModelFiles expects them), packed on the download server as the archive [archiveName].
 */
class OfflineDataInfo private constructor(val key: String) {

    /** The file name of the archive on the download server. */
    val archiveName: String get() = "$key.zip"

    /** The files this data unpacks to. */
    val files: List<File>
        get() = listOf(ModelFiles.getInstance().getClosedWorldModelPath(), ModelFiles.getInstance().getOpenWorldModelPath())
            .map { File(it) }

    /** True once this version is downloaded and unpacked. */
    val isAvailable: Boolean
        get() = AppSettings.getInstance().currentOfflineDataKey == key && files.all { it.exists() }

    /** True while the downloaded archive is being unpacked. */
    val isExtracting: Boolean get() = DownloadService.extractingKey == key

    companion object {
        /** The version of the offline data this app version uses. */
        private const val VERSION = 1

        /** The offline data this app version wants: its flavor's models. */
        @JvmStatic
        fun getDesiredOfflineDataInfo() = OfflineDataInfo("${AppInfo.getCurrentFlavor().idShort}-models-$VERSION")
    }
}
