package app.details.menu

/**
 * Holds the [ImageDetailsDialog] that opened a [NameInputSheet].
 */
class DialogHolder(@JvmField val dialog: ImageDetailsDialog)
