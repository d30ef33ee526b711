/*
 * Rewrites outgoing Google HTTP client requests so that methods the transport can't send, or GETs
 * with long URLs, go out as POST. The class is both initializer and interceptor: initialize
 * registers the same instance as the request's interceptor, and intercept then runs before the
 * request executes. The original method travels in the X-HTTP-Method-Override header. The
 * companion holds separate static helpers: wrapping a byte array as a ktor ByteReadChannel,
 * converting between calendar dates and yyyyMMdd numbers, and running a suspend block undispatched
 * inside a ScopeCoroutine, then turning its outcome into a value, a suspension or a thrown
 * exception.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package net.rentarex

import com.google.api.client.http.EmptyContent
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.UrlEncodedContent
import io.ktor.utils.io.ByteReadChannel
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

class HttpMethodOverride : HttpExecuteInterceptor, HttpRequestInitializer {

    /**
     * Only requests built through a factory that uses this initializer get the interceptor, so
     * only they can be rewritten.
     */
    override fun initialize(request: HttpRequest) {
        request.setInterceptor(this)
    }

    override fun intercept(request: HttpRequest) {
        val method = request.requestMethod
        // GET请求url过长时需要改为POST
        val needMethodOverride = when (method) {
            "POST" -> {
                // no need
                false
            }
            "GET" -> {
                // GET url length > 2048 !!
                request.url.build().length > 2048 || !request.transport.supportsMethod(method)
            }
            else -> {
                !request.transport.supportsMethod(method)
            }
        }
        if (needMethodOverride) {
            val oldMethod = request.requestMethod
            request.setRequestMethod("POST")
            request.headers.set("X-HTTP-Method-Override", oldMethod)
            if (oldMethod == "GET") {
                // The form is built from a clone taken before url.clear(), so the body keeps the
                // query parameters that clear then strips from the URL.
                val form = UrlEncodedContent(request.url.clone())
                request.setContent(form)
                request.url.clear()
            } else if (request.content == null) {
                request.setContent(EmptyContent())
            }
        }
    }

    companion object {

        @JvmStatic
        fun byteReadChannelOf(content: ByteArray): ByteReadChannel {
            val length = content.size
            return ByteReadChannel(content, 0, length)
        }

        // Today's date in GMT+8 as a yyyyMMdd number
        @JvmStatic
        fun currentDateNumber(): Int {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, hence the +1: year Y, month index 2 and day 5 give
            // Y*10000 + 300 + 5.
            return (calendar.get(Calendar.MONTH) + 1) * 100 + year * 10000 + calendar.get(Calendar.DAY_OF_MONTH)
        }

        // Converts a yyyyMMdd number to epoch millis in the default time zone
        @JvmStatic
        fun dateNumberToMillis(date: Int): Long {
            // Only year, month and day are set, so the hour, minute, second and millisecond fields
            // keep the values read from the current moment in the default zone.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.YEAR, date / 10000)
            // A number ending in 1231 gives 1231 / 100 - 1 = 11 for the zero-based month and 31
            // for the day.
            calendar.set(Calendar.MONTH, date % 10000 / 100 - 1)
            calendar.set(Calendar.DAY_OF_MONTH, date % 100)
            return calendar.timeInMillis
        }

        /**
         * Starts block on the current thread with coroutine as its continuation. Returns
         * COROUTINE_SUSPENDED if the block suspends or children are still running. Otherwise it
         * returns the unboxed final state or throws its cause.
         */
        @JvmStatic
        fun <T> startUndispatchedInScope(
            coroutine: ScopeCoroutine<T>,
            alwaysRethrow: Boolean,
            receiver: ScopeCoroutine<T>,
            block: suspend ScopeCoroutine<T>.() -> T,
        ): Any? {
            val result: Any? = try {
                block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
            } catch (e: DispatchException) {
                val cause = e.cause
                coroutine.makeCompleting(CompletedExceptionally(cause))
                throw cause
            } catch (e: Throwable) {
                CompletedExceptionally(e)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = coroutine.makeCompletingOnce(result)
            // The coroutine is still waiting for child coroutines, so the caller suspends and the
            // outcome arrives later through the continuation.
            if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
            coroutine.afterCompletionUndispatched()
            if (state is CompletedExceptionally) {
                // When the final state is a TimeoutCancellationException raised for this
                // coroutine, the block's own outcome wins. Its exception is rethrown, or its raw
                // result is returned.
                if (!alwaysRethrow) {
                    val cause = state.cause
                    // A timeout raised for this very coroutine is not rethrown from the final state
                    if (cause is TimeoutCancellationException && cause.coroutine === coroutine) {
                        if (result is CompletedExceptionally) throw result.cause
                        return result
                    }
                }
                throw state.cause
            }
            return state.unboxState()
        }
    }
}
