/*
 * Bridges an OkHttp call to a Boolean continuation: only status 200 resumes it with true, and any
 * other status or transport error resumes it with a failure, with the response closed in every
 * case once handled.
 */
package app.mivora

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation

class ResponseCallback(
    val continuation: Continuation<Boolean>
) : Callback {
    override fun onFailure(call: Call, err: IOException) {
        continuation.resumeWith(Result.failure(err))
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (response.code != 200) {
                continuation.resumeWith(Result.failure(IOException("response error code " + response.code + " " + response.message)))
            } else {
                continuation.resumeWith(Result.success(true))
            }
        } catch (err: Throwable) {
            err.printStackTrace()
            continuation.resumeWith(Result.failure(err))
        } finally {
            response.close()
        }
    }
}
