package panel

/** A panel whose retry button loads its content again. */
interface ReloadPanel {
    fun reload()
}
