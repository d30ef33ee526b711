package upgradecore

import upgradeinfo.UpgradeDialogInfo

/** The user asked to install the update described by [info]. */
class UpdateRequest(val info: UpgradeDialogInfo)
