/*
 * Builds a createFile description from the file name, and adds the target name only when a
 * supplier exists and returns non-blank text.
 */
package app.drive.sync

internal class FileNameDescription(
    private val fileName: String,
    private val targetNameSupplier: (() -> String?)?
) : () -> Any {
    override fun invoke(): Any {
        val targetName = targetNameSupplier?.invoke()
        return if (targetName.isNullOrBlank()) {
            "createFile name=$fileName"
        } else {
            "createFile target=$targetName name=$fileName"
        }
    }
}
