package app.sync.network

/**
 * Where a network check comes from. [NetworkGate.evaluate] publishes a snapshot only for
 * [NETWORK_CALLBACK] and [UI_STATE]; the others just ask for the decision.
 */
enum class DriveStatus {
    NETWORK_CALLBACK,
    UI_STATE,
    TASK_START,
    LOCAL_EDIT,
    POST_SUCCESS,
    DRIVE_FAILURE,
    BACKUP_UI,
    RESTORE_UI,
    SETTINGS_UI,
    SYNC_HOME_UI,
    DELETE_UI
}
