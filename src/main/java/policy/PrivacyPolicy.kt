package policy

/** Address of the privacy policy page; PDFApplication sets it at start. */
object PrivacyPolicy {
    @JvmStatic
    var url: String = ""
}
