/*
 * Removes one account's records from the sync database's account, state, restored-document,
 * snapshot, operation and legacy tables, one DAO call after another.
 */
package app.sync9

import pdf.scanner.scannerapp.free.pdfscanner.drive.sync3.db.SyncDatabase

suspend fun deleteAccountPartition(database: SyncDatabase, accountId: String) {
    database.accountDao.deleteAccount(accountId)
    database.stateDao.deleteByAccount(accountId)
    database.restoredDocumentDao.clearAccount(accountId)
    database.snapshotDao.clearAccount(accountId)
    database.operationDao.clearForAccount(accountId)
    database.legacyDao.deleteAccount(accountId)
}
