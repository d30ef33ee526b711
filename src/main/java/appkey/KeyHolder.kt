package appkey

/** The app key PDFApplication derives at start; empty until then. */
object KeyHolder {
    @JvmStatic
    @Volatile
    var key: String = ""
}
