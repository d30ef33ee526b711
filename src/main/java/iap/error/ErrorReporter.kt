/*
 * Logs a failure, then launches LogFileWriter on Dispatchers.IO in GlobalScope without waiting. An
 * IapException logs its error code and cause message and writes an IAP EI line; anything else logs
 * the caller's msg and writes IAP EX.
 */
package iap.error

import android.content.Context
import app.log.ErrorLogger
import app.log.LogFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ErrorReporter {
    @JvmStatic
    fun report(context: Context, exception: Throwable, msg: String) {
        if (exception is IapException) {
            ErrorLogger.logError(
                "errorCode = ${exception.errorCode} errorMsg = ${exception.throwable.message}",
                exception
            )
            GlobalScope.launch(Dispatchers.IO) { LogFileWriter(context, "IAP EI ${exception.message}", null).run() }
        } else {
            ErrorLogger.logError(msg, exception)
            GlobalScope.launch(Dispatchers.IO) { LogFileWriter(context, "IAP EX ${exception.message}", null).run() }
        }
    }
}
