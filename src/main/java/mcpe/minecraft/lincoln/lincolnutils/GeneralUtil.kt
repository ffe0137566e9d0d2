package mcpe.minecraft.lincoln.lincolnutils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object GeneralUtil {
    /** True when some installed activity can handle [intent], so startActivity will not throw. */
    fun isIntentAvailable(context: Context, intent: Intent): Boolean =
        context.packageManager
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            .isNotEmpty()
}
