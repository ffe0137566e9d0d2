package mcpe.minecraft.lincoln.lincolnutils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object StorageAccessUtil {
    /**
     * Copies [file] into the public Download folder (plus [subfolderPath]) as [fileName] through
     * MediaStore, and returns the new item's Uri; null when the item cannot be created. MediaStore
     * takes no wildcard type, such as the one given for png names: it then takes the type from
     * [fileName].
     */
    fun copyFileToDownloads(
        context: Context, mimeType: String, file: File, fileName: String, subfolderPath: String
    ): Uri? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            if (!mimeType.endsWith("/*")) put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + subfolderPath)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        resolver.openOutputStream(uri)?.use { output -> file.inputStream().use { it.copyTo(output) } }
        return uri
    }
}
