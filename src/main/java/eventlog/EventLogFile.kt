package eventlog

import android.content.Context
import java.io.File

/** Debug copy of the analytics events, one line each, in files/event.log. */
object EventLogFile {
    @JvmStatic
    fun append(context: Context, line: String) {
        File(context.filesDir, "event.log").appendText(line + "\n")
    }
}
