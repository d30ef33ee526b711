/*
 * Extension helpers walk a RestoreRecord tree. They go up through parent or wrapper links,
 * choosing a step by the record's kind, and down through children to build a list in which nested
 * layout nodes are expanded.
 */
package compose.modifier

internal fun RestoreRecord.getLayoutBounds(): b0.e_2 {
    val layoutNode = layoutNode
    return if (layoutNode != null) p0.j_2.c(layoutNode).b(layoutNode, false) else b0.e_2.e
}

/**
 * The parent is checked before the kind, so a root record returns null even when it is itself
 * Placed.
 */
internal fun RestoreRecord.findFirstPlaced(): RestoreRecord? {
    val parent = parent ?: return null
    return when (kind) {
        RestoreRecord.Kind.MeasuredByParent -> parent.findFirstPlaced()
        RestoreRecord.Kind.Placed -> this
        RestoreRecord.Kind.Ready -> parent.findFirstPlaced()
        RestoreRecord.Kind.Unplaced -> parent.findFirstPlaced()
        RestoreRecord.Kind.ParentDataChanged -> parent.findFirstPlaced()
        RestoreRecord.Kind.Detached -> parent.findFirstPlaced()
    }
}

/**
 * Stops at MeasuredByParent or Unplaced. It yields null at ParentDataChanged, at Detached or when
 * wrapper is missing.
 */
internal fun RestoreRecord.findAncestorOrSelf(): RestoreRecord? {
    return when (kind) {
        RestoreRecord.Kind.MeasuredByParent -> this
        RestoreRecord.Kind.Placed -> wrapper?.findAncestorOrSelf()
        RestoreRecord.Kind.Ready -> wrapper?.findAncestorOrSelf()
        RestoreRecord.Kind.Unplaced -> this
        RestoreRecord.Kind.ParentDataChanged -> null
        RestoreRecord.Kind.Detached -> null
    }
}

/**
 * If no child is a layout node, the children object itself is returned. Otherwise a new list with
 * 16 initial slots is built: non-layout children go through d, and each layout child's own
 * flattened result goes through e at index c.
 */
internal fun RestoreRecord.flattenNodes(): N.e_2<RestoreRecord> {
    if (children.c > 0) {
        val childContent = children.a
        val childSize = children.c
        for (i in 0 until childSize) {
            if ((childContent[i] as RestoreRecord).kind.isLayoutNode) {
                val newNode = N.e_2<RestoreRecord>()
                newNode.a = arrayOfNulls<RestoreRecord>(16)
                newNode.c = 0
                val flatContent = children.a
                val flatSize = children.c
                for (j in 0 until flatSize) {
                    val node = flatContent[j] as RestoreRecord
                    if (!node.kind.isLayoutNode) {
                        newNode.d(node)
                    } else {
                        newNode.e(newNode.c, node.flattenNodes())
                    }
                }
                return newNode
            }
        }
    }
    return children
}

internal fun RestoreRecord.isPlacedInLayer(): Boolean {
    val parent = layoutNode?.e
    // Short-circuits in order, so y() runs only when layoutNode, its e and e.t all hold.
    return parent != null && parent.t && parent.y()
}
