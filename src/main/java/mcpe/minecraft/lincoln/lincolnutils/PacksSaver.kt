package mcpe.minecraft.lincoln.lincolnutils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

class PacksSaver(context: Context) {
    /** The content Uri that the app's FileProvider serves [file] under. */
    fun getFileUri(file: File, context: Context): Uri? =
        FileProvider.getUriForFile(context, context.packageName + ".provider", file)
}
