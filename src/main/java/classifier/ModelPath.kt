package classifier

import android.content.Context
import java.io.File

/** Path of the document/photo classifier model under the app's files. */
fun findModelPath(context: Context): String? = File(context.filesDir, "classify.mnn").absolutePath
