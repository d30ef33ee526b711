package app.panel

import controls.ClickHandler

/** A panel whose click is handled by its [controller]. */
class ActionPanel(val controller: ClickHandler)
