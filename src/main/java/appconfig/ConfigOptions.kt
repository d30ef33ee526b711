package appconfig

import upgrade.UpgradeDialogFactory

/** Set up by PDFApplication: where update sheet configs are fetched from and who builds the sheet. */
class ConfigOptions {
    var baseUrl: String = ""
    var dialogFactory: UpgradeDialogFactory = UpgradeDialogFactory()
}
