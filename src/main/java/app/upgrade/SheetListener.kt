package app.upgrade

/** Hears the update sheet: shown, closed, or the update button pressed. */
interface SheetListener {
    fun onOpen()
    fun onClose()
    fun onConfirmed()
}
