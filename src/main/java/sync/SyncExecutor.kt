package sync

/** The Drive file ids still live for one sync run; a remote file is gone when trashed or not in it. */
class SyncExecutor(val liveIds: Set<String>)
