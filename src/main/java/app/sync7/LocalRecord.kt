/*
 * Pairs the mutable list of local folders with the mutable list of local documents.
 */
package app.sync7

data class LocalRecord(
    val folders: ArrayList<LocalFolder>,
    val docs: ArrayList<LocalDoc>
)
