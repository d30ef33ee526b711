/*
 * Estimates the output PDF's byte size before it is created, starting from a fixed base and adding
 * a guess for each image. The EXIF UserComment of each existing file is read in the same way as in
 * the PDF creator. Images with no usable number, or a value above 90, are sized from their pixel
 * count; the rest are sized by file length. Each guess is then scaled down for MEDIUM and SMALL,
 * and missing files add nothing.
 */
package app.pdf

import android.content.Context
import app.bitmap.FileDataRepo
import androidx.exifinterface.media.ExifInterface
import app.log.ErrorLogger
import pagesetup.CompressionLevel
import java.io.File

class PdfSizeEstimator(
    private val filePaths: ArrayList<String>,
    private val context: Context,
    private val compressionLevel: CompressionLevel
) {
    /**
     * Estimates the final PDF file size in bytes by summing up the individual image
     * file sizes and applying factors based on the required compression level.
     * @return The estimated byte size of the file.
     */
    fun estimate() : Long {
        // The base is added once, however many images there are, so an empty list or all-missing
        // files returns 3786.
        var estimatedSizeBytes = 3786L // fixed base size

        for (filePath in filePaths) {
            val file = File(filePath)
            if (file.exists()) {
                var effectiveCompression: Int
                try {
                    val exifInterface = ExifInterface(filePath)
                    val userComment = exifInterface.getAttribute("UserComment")
                    // A missing or out-of-range comment counts as 100, and a non-numeric one
                    // throws, is logged and counts as 100.
                    effectiveCompression = if (!userComment.isNullOrEmpty()) {
                        val parsed = Integer.parseInt(userComment)
                        if (parsed in 0..100) parsed else 100
                    } else {
                        100
                    }
                } catch (e: Throwable) {
                    ErrorLogger.logError("gpc", e)
                    effectiveCompression = 100
                }

                // Above 90 the size is taken as 0.1435 bytes per pixel. For example, a 2000x1000
                // image gives 287000, which MEDIUM scales to 120540.
                var fileSize = if (effectiveCompression > 90) {
                    val imageSize = FileDataRepo.getImageSize(context, filePath)
                    (imageSize.height * imageSize.width * 0.1435).toLong()
                } else {
                    file.length()
                }
                // ORIGINAL keeps the size, while SMALL and MEDIUM multiply it by 0.32 and 0.42,
                // truncating toward zero.
                when (compressionLevel) {
                    CompressionLevel.ORIGINAL -> {}
                    CompressionLevel.SMALL -> {
                        fileSize = (fileSize * 0.32).toLong()
                    }
                    CompressionLevel.MEDIUM -> {
                        fileSize = (fileSize * 0.42).toLong()
                    }
                }
                estimatedSizeBytes += fileSize
            }
        }
        return estimatedSizeBytes
    }
}
