/*
 * Wraps the receiver string in a StringHolder through an extension call.
 */
package app.config

fun String.wrap(): StringHolder {
    return StringHolder(this)
}
