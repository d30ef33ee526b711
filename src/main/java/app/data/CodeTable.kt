/*
 * Holds a fixed table of 41 integers in codeTable for other code to read.
 */
package app.data

object CodeTable {
    val codeTable = intArrayOf(
        35, 77, 40, 106, 9, 104, 76, 78,
        57, 75, 47, 119, 9, 106, 8, 75,
        39, 69, 45, 108, 28, 119, 111, 70,
        28, 97, 43, 71, 14, 112, 47, 70,
        41, 105, 10, 105, 51, 72, 38, 76,
        71
    )
}
