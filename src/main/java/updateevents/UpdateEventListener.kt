package updateevents

import app.upgrade.UpdateConfig

/** Hears events of the update sheet (PDFApplication logs its close clicks). */
interface UpdateEventListener {
    fun onEvent(config: UpdateConfig)
}
