/*
 * Gives the newest edit time of a document or any of its pages.
 */
package app.sync7

fun LocalDoc.latestTimestamp(): Long = maxOf(this.lastEditTime, this.pages.maxOfOrNull { it.lastEditTime } ?: Long.MIN_VALUE)
