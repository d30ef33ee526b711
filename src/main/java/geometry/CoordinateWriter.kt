package geometry

/** Writes crop coordinates turned a quarter: list[index] = from - value (1 - y for a unit square). */
object CoordinateWriter {
    @JvmStatic
    fun putDifference(value: Float, from: Float, list: ArrayList<Float>, index: Int) {
        list[index] = from - value
    }
}
