package app.batch.dialog

import app.clicklisteners.PageIndicatorBaseDialog

/** The page progress shown while batch edit saves its pages. */
class BatchProgressDialog : PageIndicatorBaseDialog()
