package app.click

import pdf.scanner.scannerapp.free.pdfscanner.MainActivity

/** The tool grid's "files" entry: shows the home screen's file tab. */
class LaunchFileList : (MainActivity) -> Unit {
    override fun invoke(activity: MainActivity) {
        activity.selectTab(MainActivity.TabType.TAB_FILE, false)
    }
}
