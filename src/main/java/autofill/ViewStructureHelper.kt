/*
 * Forwards child creation, dimensions and resource identifiers to a ViewStructure, one call each.
 */
package autofill

import android.view.ViewStructure

object ViewStructureHelper {
    /**
     * addChildCount reserves more child slots and returns the index of the first new one; pass
     * that index to createChild.
     */
    fun addChildCount(structure: ViewStructure, childCountAfterAdd: Int): Int {
        return structure.addChildCount(childCountAfterAdd)
    }

    fun createChild(structure: ViewStructure, index: Int): ViewStructure? {
        return structure.newChild(index)
    }

    fun setDimensions(
        structure: ViewStructure,
        left: Int,
        top: Int,
        scrollX: Int,
        scrollY: Int,
        width: Int,
        height: Int
    ) {
        structure.setDimens(left, top, scrollX, scrollY, width, height)
    }

    fun setIdentifiers(
        structure: ViewStructure,
        resourceId: Int,
        resourcePackage: String?,
        resourceType: String?,
        resourceName: String?
    ) {
        structure.setId(resourceId, resourcePackage, resourceType, resourceName)
    }
}
