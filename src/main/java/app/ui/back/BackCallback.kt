package app.ui.back

/** Told when the user leaves a sheet with the back key (BackPressDialog). */
fun interface BackCallback {
    fun onBack()
}
