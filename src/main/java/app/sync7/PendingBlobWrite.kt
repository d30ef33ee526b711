/*
 * Pairs a staged file with the target file it belongs to.
 */
package app.sync7

import java.io.File

internal data class PendingBlobWrite(
    val staged: File,
    val target: File
)
