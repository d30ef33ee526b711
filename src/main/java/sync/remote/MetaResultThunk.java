/*
 * Lazily builds a log line for one remote metadata record: the record's name and properties are
 * parsed into a SyncItem, the uuid matching the record's variant is pulled from it, and
 * DriveLog.format joins a variant label, that uuid and the remote file id. Nothing is parsed until
 * invoke is called.
 */
package sync.remote;

import app.log.DriveLog;
import app.sync8.SyncItem;
import app.ui.callbacks2.NoArgFunction;
import kotlin.NoWhenBranchMatchedException;

public final class MetaResultThunk implements NoArgFunction {
    public final RemoteRecordManager manager;
    public final RemoteRecordManager.RemoteMeta remoteMeta;

    public MetaResultThunk(RemoteRecordManager remoteRecordManager, RemoteRecordManager.RemoteMeta remoteMeta) {
        this.manager = remoteRecordManager;
        this.remoteMeta = remoteMeta;
    }

    @Override
    public final Object invoke() {
        String docUuid;
        String folderUuid;
        RemoteRecordManager.RemoteMeta remoteMeta = this.remoteMeta;
        // Parsing happens before the variant check, so the result may be a different SyncItem
        // subtype than the record's variant suggests.
        SyncItem parse = SyncItem.SyncItemParser.parse(remoteMeta.meta().name, remoteMeta.meta().properties);
        if (remoteMeta instanceof RemoteRecordManager.RemoteMeta.FolderMeta) {
            // A FolderMeta record whose properties parse to a DocumentMeta, or to any other
            // subtype, gets an empty uuid instead of failing.
            SyncItem.FolderMeta folderMeta = parse instanceof SyncItem.FolderMeta ? (SyncItem.FolderMeta) parse : null;
            String uuid = "";
            if (folderMeta != null && (folderUuid = folderMeta.folderUuid) != null) {
                uuid = folderUuid;
            }
            return DriveLog.format("folderMeta", uuid, ((RemoteRecordManager.RemoteMeta.FolderMeta) remoteMeta).file.id);
        } else if (remoteMeta instanceof RemoteRecordManager.RemoteMeta.DocumentMeta) {
            SyncItem.DocumentMeta documentMeta = parse instanceof SyncItem.DocumentMeta ? (SyncItem.DocumentMeta) parse : null;
            // A non-document parse result or a null docUuid both fall back to the empty string, so
            // the log line never carries a null uuid.
            if (documentMeta == null || (docUuid = documentMeta.docUuid) == null) {
                docUuid = "";
            }
            return DriveLog.format("docMeta", docUuid, ((RemoteRecordManager.RemoteMeta.DocumentMeta) remoteMeta).file.id);
        } else {
            // Only the two variants above are handled; any other RemoteMeta subtype reaches this
            // throw.
            throw new NoWhenBranchMatchedException();
        }
    }
}
