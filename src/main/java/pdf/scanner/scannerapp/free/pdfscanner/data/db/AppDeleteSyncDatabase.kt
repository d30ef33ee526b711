/*
 * Declares a Room database type with no DAO getters of its own.
 */
package pdf.scanner.scannerapp.free.pdfscanner.data.db

import androidx.room.RoomDatabase

abstract class AppDeleteSyncDatabase : RoomDatabase()
