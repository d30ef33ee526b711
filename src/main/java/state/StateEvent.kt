package state

/** An install-state change of an in-app update (status as in Play's InstallStatus). */
class StateEvent(val status: Int)
