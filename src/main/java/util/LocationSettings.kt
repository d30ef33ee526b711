package util

import android.app.Activity
import app.util4.openScanFolderPicker

/** Opens the picker at the folder where scans are saved (Documents/Any Scanner). */
fun openLocationSettings(activity: Activity) = activity.openScanFolderPicker()
