/*
 * Contract for turning a shape size and density into one corner's size.
 */
package ui.corner

import J0.b_2

interface CornerSize {
    fun computeSize(shapeSize: Long, density: b_2): Float
}
