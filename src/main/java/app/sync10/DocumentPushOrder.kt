/*
 * Holds document pushes in send order, with required and waived targets per source.
 */
package app.sync10

import app.sync5.PushDocument

internal data class DocumentPushOrder(
    val puts: List<PushDocument>,
    val requiredTargetsBySource: Map<String, Set<String>>,
    val waivedTargetsBySource: Map<String, Set<String>>,
)
