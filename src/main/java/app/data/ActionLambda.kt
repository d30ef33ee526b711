/*
 * A single function type whose behaviour depends on kind. Kind 0 returns whether an AiRecord
 * isNew. Kind 1 puts a RequestHook and a ResponseHook attribute on a PluginBuilder and returns
 * Unit. Any other kind reports whether a String is non-empty.
 */
package app.data

import ai.file.model.AiRecord
import app.http.api.PluginBuilder
import app.http.plugins.RequestHook
import app.http.plugins.RequestHookKey
import app.http.plugins.ResponseHook
import app.http.plugins.ResponseHookKey

class ActionLambda(private val kind: Int) : (Any?) -> Any? {
    /**
     * Each branch casts p1 without a check, so input of the wrong type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return (p1 as AiRecord).isNew()
            1 -> {
                val builder = p1 as PluginBuilder
                builder.setAttribute(RequestHookKey.key, RequestHook(3, null))
                builder.setAttribute(ResponseHookKey.key, ResponseHook(2, null))
                return Unit
            }

            else -> return (p1 as String).length > 0
        }
    }
}
