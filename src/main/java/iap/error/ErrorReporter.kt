@file:JvmName("ErrorReporter")

package iap.error

import android.content.Context
import app.log.ErrorLogger
import app.log.LogFileWriter
import Qd.g_2
import Qd.r0_2
import Xd.b_2

/**
 * An IapException logs its code and its cause's message under an EI tag. Any other throwable logs
 * msg under an EX tag.
 */
fun report(context: Context, exception: Throwable, msg: String) {
    val appScope = r0_2.a
    if (exception is IapException) {
        ErrorLogger.logError(
            "errorCode = ${exception.errorCode} errorMsg = ${exception.throwable.message}",
            exception
        )
        g_2.c(appScope, b_2.c, null, LogFileWriter(context, "IAP EI ${exception.message}", null), 2)
    } else {
        ErrorLogger.logError(msg, exception)
        g_2.c(appScope, b_2.c, null, LogFileWriter(context, "IAP EX ${exception.message}", null), 2)
    }
}
