/*
 * One function object serves two unrelated callers, chosen by kind. Kind 0 inserts the AiFile
 * value with the target DAO's insert adapter on the connection passed as p1. Any other kind
 * applies headers to a default request. Target, value and p1 are untyped and cast in each branch,
 * so a mismatched kind throws ClassCastException.
 */
package app.ellelor

import ai.file.model.AiFile
import androidx.sqlite.SQLiteConnection
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.request.headers
import io.ktor.http.HeadersBuilder

// kind 为 0 时插入文件记录并返回其 id，否则为默认请求设置请求头
class DaoCallLambda(val kind: Int, val target: Any?, val value: Any?) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return (target as AiFileDaoImpl2).insertAdapter.insertAndReturnId(p1 as SQLiteConnection, value as AiFile)
            }

            else -> {
                val builder = p1 as DefaultRequest.DefaultRequestBuilder
                builder.headers(
                    IafHeader(
                        1,
                        target as com.moloco.sdk.internal.services.x_2,
                        value as com.moloco.sdk.internal.services.M_2
                    ) as HeadersBuilder.() -> Unit
                )
                return Unit
            }
        }

    }
}
