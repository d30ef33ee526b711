package app.sync5

/** Why a pull or resolve step was planned for an item. */
enum class ChangeReason {
    /** The remote copy is newer than the local one. */
    RemoteNewer,

    /** The item exists remotely but not on this device. */
    MissingLocal,

    /** The user deleted the item locally and the deletion waits to be sent. */
    LocalDeleteIntent,

    /** The item is new or edited here since its Drive copy was written. */
    LocalChanged,
}
