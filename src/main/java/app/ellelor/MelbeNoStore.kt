package app.ellelor

import ai.file.model.AiDocument

/**
 * Access to AiDocument rows. insert returns the new row id; findByIds and upsert insert or
 * replace a list and return the row ids.
 */
public interface MelbeNoStore {
  public fun getAll(): List<AiDocument>

  public fun findByIds(documents: ArrayList<AiDocument>): List<Long>

  public fun deleteAll(documents: ArrayList<AiDocument>)

  public fun insert(item: AiDocument): Long

  public fun delete(document: AiDocument)

  public fun update(document: AiDocument)

  public fun upsert(documents: List<AiDocument>): List<Long>
}
