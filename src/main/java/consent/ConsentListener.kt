package consent

/** Follows one consent request: the form loading, showing and closing, or the failure. */
interface ConsentListener {
    fun onFormLoaded()
    fun onFormShown()
    fun onFailed(message: String)
    fun onFormDismissed(errorCode: Int)
}
