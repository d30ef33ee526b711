package importer

/** Hears a picked file being copied into the import cache. */
interface ImportSource {
    fun onStart()
    fun onEnd()
}
