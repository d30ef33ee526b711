/*
 * Saves a signature bitmap as a PNG in the sign-pics directory. It first trims older files once
 * more than five are listed, then names the new file from a strictly increasing millisecond
 * timestamp. Encoding runs on the IO dispatcher, and the function returns whatever ToPngCoroutine
 * yields.
 */
package app.data

import android.content.Context
import android.graphics.Bitmap
import app.bitmap.BitmapUtil
import app.bitmap.ToPngCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.time.MonotonicClock
import java.io.File

suspend fun addSignPicCoroutine(context: Context, bitmap: Bitmap): Any? {
    val signPicPaths: java.util.ArrayList<String> = FileDataRepo.getInstance(context).listSignPics(context)

    // Trimming starts only above five entries, and it deletes from index 4 up. With 7 paths,
    // indexes 4, 5 and 6 go and 0 to 3 stay. Which files survive depends on the order listSignPics
    // returns.
    if (signPicPaths.size > 5) {
        for (i in 4 until signPicPaths.size) {
            val filePath: String = signPicPaths[i]
            val file = File(filePath)

            if (file.exists()) {
                file.delete()
            }
        }
    }

    val dirPath: String = FileDataRepo.getInstance(context).getSignPicsDir(context)
    val directory = File(dirPath)

    if (!directory.exists()) {
        directory.mkdirs()
    }

    var currentTimeMillis: Long = System.currentTimeMillis()
    val lastTimeVal: Long = MonotonicClock.lastTime
    var timestampToUse: Long

    // Timestamps only ever increase, so each file name is unique
    if (currentTimeMillis > lastTimeVal) {
        timestampToUse = currentTimeMillis
    } else {
        // If the clock has not moved past the last name, the timestamp is one more than the last
        // one. For example, a lastTime of 1000 with a current time of 1000 gives 1001.
        timestampToUse = lastTimeVal + 1L
    }
    MonotonicClock.lastTime = timestampToUse

    val firstPart = FileDataRepo.getInstance(context).getSignPicsDir(context)
    val secondPart = "/"
    val thirdPart = timestampToUse.toString()
    val fourthPart = ".png"
    // Gives the directory, a slash, the timestamp and ".png", for example "<dir>/1001.png".
    val fullPathString = firstPart + secondPart + thirdPart + fourthPart

    val resultObject = withContext(Dispatchers.IO) { ToPngCoroutine(fullPathString, bitmap).invokeSuspend() }

    return resultObject
}
