package app.ellelor

import ai.file.model.AiDocument

/**
 * Access to AiDocument rows. insert returns the new row id.
 */
public interface MelbeNoStore {
  public fun getAll(): List<AiDocument>

  public fun findByIds(documents: ArrayList<AiDocument>): List<AiDocument>

  public fun deleteAll(documents: ArrayList<AiDocument>)

  public fun insert(item: AiDocument): Long

  public fun delete(document: AiDocument)
}
