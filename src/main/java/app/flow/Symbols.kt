/*
 * Holds two shared z_2 instances, labelled NULL and UNINITIALIZED.
 */
package app.flow

import Vd.z_2

object Symbols {
    val nullSymbol: z_2 = z_2("NULL")
    val uninitializedSymbol: z_2 = z_2("UNINITIALIZED")
}
