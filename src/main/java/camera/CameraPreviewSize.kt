package camera

/** A camera or view size in pixels. */
data class CameraPreviewSize(val width: Int, val height: Int) {
    /** Width over height; camera sizes are landscape, so above 1 for them. */
    fun aspectRatio(): Float = width.toFloat() / height.toFloat()
}
