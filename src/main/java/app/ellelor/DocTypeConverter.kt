/*
 * Converts FileKind values to their constant names and back, so the enum can be stored as text; an
 * empty or unknown name reads as DOC instead of throwing.
 */
package app.ellelor

import document.FileKind

object DocTypeConverter {
    @JvmStatic
    fun docTypeFromName(data: String): FileKind {
        // Empty input returns DOC without calling valueOf, so nothing is printed for it.
        if (data.isEmpty()) {
            return FileKind.DOC
        } else {
            var _result: FileKind
            try {
                _result = FileKind.valueOf(data)
            } catch (e: Throwable) {
                e.printStackTrace()
                _result = FileKind.DOC
            }
            return _result
        }
    }

    @JvmStatic
    fun docTypeToName(data: FileKind): String {
        return data.name
    }
}
