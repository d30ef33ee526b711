/*
 * Exposes a property reference that reads lastEditTime from a Folder.
 */
package app.sync6

import app.sync.manifest.Folder

val LAST_EDIT_TIME_PROPERTY = Folder::lastEditTime
