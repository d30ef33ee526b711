package adjust

/** Contrast whose value is the contrast factor itself (ContrastFilterGroup sets 2.062). */
class HighContrastFilter : ContrastAdjuster() {
    override fun minValue(): Float = 0f
    override fun maxValue(): Float = 1f
    override fun defaultValue(): Float = 0.5f
}
