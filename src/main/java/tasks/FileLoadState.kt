package tasks

/**
 * A PDF opened from another app is being copied in; [onLoaded] runs once the copy is done.
 */
object FileLoadState {
    @JvmStatic
    @Volatile
    var isLoading = false

    @JvmStatic
    var onLoaded: (() -> Unit)? = null
}
