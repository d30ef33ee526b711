/*
 * Exposes a property reference that reads uuid from a Folder.
 */
package app.sync6

import app.sync.manifest.Folder

val UUID_PROPERTY = Folder::uuid
