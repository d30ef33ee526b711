/*
 * Pairs an untyped crop list with a nullable isWhole flag.
 */
package app.crop.detect

data class AdjustData(
    val cropList: java.util.ArrayList<*>,
    val isWhole: Boolean?,
)
