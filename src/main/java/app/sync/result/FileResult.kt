/*
 * Outcome of handling one file, keyed by uuid and filter kind: success, failure with error type
 * and message, or skipped as missing.
 */
package app.sync.result

sealed interface FileResult {
    val uuid: String
    val kind: FilterType

    data class Success(override val uuid: String, override val kind: FilterType) : FileResult
    data class Failed(
        override val uuid: String,
        val errorType: String,
        val message: String,
        override val kind: FilterType
    ) : FileResult

    data class SkippedMissing(override val uuid: String, override val kind: FilterType) : FileResult
}
