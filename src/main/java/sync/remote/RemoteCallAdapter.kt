/*
 * Wraps a DriveClient as a suspend function value whose every call fetches all folders.
 */
package sync.remote

import app.drive.sync.DriveClient

internal class RemoteCallAdapter(private val receiver: DriveClient) : suspend () -> List<app.drive2.DriveFolderInfo> {
    override suspend fun invoke(): List<app.drive2.DriveFolderInfo> = receiver.fetchAllFolders()
}
