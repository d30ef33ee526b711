/*
 * Provides in-place multiplication of 4x4 row-major float matrices, plus a mapper that wraps a
 * platform text input service in a holder.
 */
package ui.render

import app.textinput.PlatformTextInputService
import app.textinput.TextInputServiceHolder

object LegacyBaseline {
    // Multiplies lhs by out (row-major 4x4) and stores the result in out
    fun multiply(out: FloatArray, lhs: FloatArray) {
        // All sixteen results go into locals first because every dot product still reads the
        // original out; writing out[0] early would change a column that later rows read.
        val newA00 = dotProduct(0, 0, lhs, out)
        val newA01 = dotProduct(0, 1, lhs, out)
        val newA02 = dotProduct(0, 2, lhs, out)
        val newA03 = dotProduct(0, 3, lhs, out)
        val newA10 = dotProduct(1, 0, lhs, out)
        val newA11 = dotProduct(1, 1, lhs, out)
        val newA12 = dotProduct(1, 2, lhs, out)
        val newA13 = dotProduct(1, 3, lhs, out)
        val newA20 = dotProduct(2, 0, lhs, out)
        val newA21 = dotProduct(2, 1, lhs, out)
        val newA22 = dotProduct(2, 2, lhs, out)
        val newA23 = dotProduct(2, 3, lhs, out)
        val newA30 = dotProduct(3, 0, lhs, out)
        val newA31 = dotProduct(3, 1, lhs, out)
        val newA32 = dotProduct(3, 2, lhs, out)
        val newA33 = dotProduct(3, 3, lhs, out)

        out[0] = newA00
        out[1] = newA01
        out[2] = newA02
        out[3] = newA03
        out[4] = newA10
        out[5] = newA11
        out[6] = newA12
        out[7] = newA13
        out[8] = newA20
        out[9] = newA21
        out[10] = newA22
        out[11] = newA23
        out[12] = newA30
        out[13] = newA31
        out[14] = newA32
        out[15] = newA33
    }

    /**
     * Row row of lhs against column col of rhs; for example, (1, 2) uses lhs[4..7] with rhs[2],
     * rhs[6], rhs[10], rhs[14].
     */
    fun dotProduct(row: Int, col: Int, lhs: FloatArray, rhs: FloatArray): Float =
        lhs[row * 4] * rhs[col] +
            lhs[row * 4 + 1] * rhs[4 + col] +
            lhs[row * 4 + 2] * rhs[8 + col] +
            lhs[row * 4 + 3] * rhs[12 + col]

    class MatrixElementMapper : Function1<Any, Any> {
        /**
         * The cast throws ClassCastException when the argument is not a PlatformTextInputService.
         */
        override fun invoke(p1: Any): TextInputServiceHolder = TextInputServiceHolder(p1 as PlatformTextInputService)
    }

    /**
     * A single shared instance, created when the object is initialized.
     */
    val MAPPER_FACTORY: MatrixElementMapper = MatrixElementMapper()
}
