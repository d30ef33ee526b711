package callback

/** Told when the settings screen it was handed to is closed. */
interface ActionCallback {
    fun onSettingsClosed()
}
