package app.pdf

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import app.bitmap.FileDataRepo
import app.exif.FilterListAdapter
import app.log.ErrorLogger
import app.pdf.color.ColorSpaces
import app.pdf.common.MediaBox
import app.pdf.cos.ImageFilters
import app.pdf.cos.PdfNumber
import app.pdf.engine.ContentStream
import app.pdf.engine.PdfDocument
import app.pdf.engine.PdfPage
import app.pdf.image.PdfImage
import app.pdf.image.PdfImageFactory
import app.pdf.io.PdfDocumentOptions
import app.pdf.options.AppConstants
import app.pdf.options.CompressionLevel
import app.pdf.options.PageOrientation
import app.pdf.progress.ProgressListener
import app.pdf.resources.PdfBoxResources
import app.storage.FileStorage
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import font.EmbeddedFont
import font.PdfFont
import font.StandardFont
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class PdfCreator(
    private val context: Context,
    private val isSigned: Boolean,
    private val filePaths: ArrayList<String>,
    private val progressListener: ProgressListener,
    private val specialPaths: ArrayList<String>,
    private val orientation: PageOrientation,
    private val pageSize: AppConstants,
    private val reserveTitleSpace: Boolean,
    private val quality: CompressionLevel,
    private val title: String
) {
    /**
     * Orchestrates the creation and saving of the PDF file.
     */
    @SuppressLint("CheckResult")
    fun createPdf(){
        try {
            PdfBoxResources.initialize(context.applicationContext)

            val options = PdfDocumentOptions(
                true,
                true,
                32L * 1024 * 1024
            ).apply {
                cacheDir = context.cacheDir
            }
            val document = PdfDocument(options)

            var font: PdfFont? = null
            var fontStream: InputStream? = null
            try {
                if (isSigned) {
                    val resourceId = context.resources.getIdentifier("lato_bold", "font", context.packageName)
                    fontStream = context.resources.openRawResource(resourceId)
                    font = EmbeddedFont(document, fontStream)
                }
            } catch (e: Exception) {
                ErrorLogger.logError("crorrlb", e)
                try{
                    fontStream?.close()
                }catch (_: Exception){}
            }
            // The standard font is used when the page is unsigned or when loading the embedded
            // font failed.
            if (font == null) {
                font = StandardFont.DEFAULT
            }
            for (index in filePaths.indices){
                // Progress is reported 1-based, before each page is built.
                progressListener.onProgress(index + 1, filePaths.size)
                val isSpecialPdf = specialPaths.contains(filePaths[index])
                val size = FileDataRepo.getImageSize(context, filePaths[index])
                // 2.8346457 = 72 / 25.4
                val pageFormat: MediaBox = when (orientation) {
                    // Square or taller images get a portrait page. Wider ones get the dimensions
                    // swapped for landscape.
                    PageOrientation.AUTO -> {
                        if(size.height >= size.width) {
                            // Millimetres become points; for example 210 mm * 2.8346457 ≈ 595.3
                            // pt.
                            MediaBox(0, pageSize.width * 2.8346457f, pageSize.height * 2.8346457f)
                        }
                        else{
                            MediaBox(0, pageSize.height * 2.8346457f, pageSize.width * 2.8346457f)
                        }
                    }
                    PageOrientation.LANDSCAPE -> {
                        MediaBox(
                            0,
                            pageSize.height * 2.8346457f,
                            pageSize.width * 2.8346457f
                        )
                    }
                    else -> {
                        MediaBox(
                            0,
                            pageSize.width * 2.8346457f,
                            pageSize.height * 2.8346457f
                        )
                    }
                }

                val bottomHeight = 24f
                val signText = if (isSigned) "AnyScanner" else "Scanned with AnyScanner"
                val signSize = if (isSigned) 10f else 16f

                // Glyph widths are in 1/1000 text-space units and are scaled by font size. For
                // example, 5000 units at size 10 gives 50 pt.
                val textInputStream = ByteArrayInputStream(font.encodeText(signText))
                var textWidth = 0f
                while (textInputStream.available() > 0) {
                    val cd = font.readCode(textInputStream)
                    textWidth += font.getWidth(cd)
                }
                textWidth = textWidth / 1000 * signSize


                val page = PdfPage(pageFormat)
                document.addPage(page)
                val contents = ContentStream(document, page)
                val mediabox = page.pageBox()

                // With a reserved title strip, the height loses 2 * 24 + signSize, for example 48
                // + 10 = 58 pt on signed pages. This keeps the image clear of the footer text.
                val maxHeight: Float = if(isSpecialPdf && reserveTitleSpace){
                    (mediabox.array[3] as PdfNumber).floatValue() - (mediabox.array[1] as PdfNumber).floatValue() - 2 * bottomHeight - signSize
                } else {
                    (pageFormat.array[3] as PdfNumber).floatValue() - (pageFormat.array[1] as PdfNumber).floatValue()
                }

                // Both values are width/height ratios, one for the image and one for the area it
                // can use.
                val imageWidth = size.width * 1f / size.height
                val spaceInDoc = mediabox.width() * 1f / maxHeight


                // An image relatively wider than the area fills the page width. Otherwise it fills
                // maxHeight and its width follows the ratio.
                val (drawableWidth, drawableHeight) = if (imageWidth > spaceInDoc) {
                    mediabox.width() to mediabox.width() / imageWidth
                } else {
                    maxHeight * imageWidth to maxHeight
                }

                // The compression level is mapped to a quality percentage; NONE still gives 90.
                val quality: Int = when (quality) {
                CompressionLevel.COMPRESSION_LEVEL_NONE -> 90
                CompressionLevel.COMPRESSION_LEVEL_MEDIUM -> 60
                CompressionLevel.COMPRESSION_LEVEL_HIGH -> 45
            }
                var imageQuality: Int
                try {
                    val stringComment = FilterListAdapter(filePaths[index])
                    val userComment = stringComment.getAttribute("UserComment")
                    imageQuality = if(!userComment.isNullOrEmpty()) {
                        when (Integer.parseInt(userComment)){
                            in 0..100 -> Integer.parseInt(userComment)
                            else -> {
                                100
                            }
                        }
                    } else{
                        100
                    }
                }
                catch (th : Throwable){
                    ErrorLogger.logError("gpc",th)
                    imageQuality = 100
                }
                // Re-encoding happens only when the target quality is below the quality recorded
                // in UserComment. Otherwise the original file bytes are embedded unchanged. A
                // missing or unreadable comment counts as 100, so such images are always
                // re-encoded, since the target is at most 90.
                val pdImageXObject = if(quality < imageQuality) {
                    val bitmap = Glide.with(context)
                        .asBitmap()
                        .load(filePaths[index])
                        .p()
                        .e(B4.l_2.a)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()
                    PdfImageFactory.createImage(document, bitmap, quality / 100f)
                } else{
                    val inputStream = FileInputStream(File(filePaths[index]))
                    inputStream.use {
                        val bis = ByteArrayInputStream(FileStorage.readAllBytes(inputStream))
                        // Read only the image bounds
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeStream(bis, null, options)
                        // The bounds decode consumed the stream. Resetting to the start (position
                        // 0, as no mark was set) lets PdfImage read the whole file.
                        bis.reset() // Reuse bytes

                        PdfImage(
                            document,
                            bis,
                            ImageFilters.DEFAULT,
                            options.outWidth,
                            options.outHeight,
                            ColorSpaces.DEFAULT
                        )
                    }
                }


                // When the image is narrower than the page, x centres it, and mediabox.width() - 2
                // * x equals drawableWidth. Otherwise it spans the full width from 0.
                val x = if (drawableWidth < mediabox.width()) (mediabox.width() - drawableWidth) / 2 else 0f
                // The image is centred inside maxHeight, then lifted by the reserved strip, which
                // is 0 when nothing is reserved.
                val y = (maxHeight - drawableHeight) / 2 + ((mediabox.array[3] as PdfNumber).floatValue() - (mediabox.array[1] as PdfNumber).floatValue() - maxHeight)
                contents.drawImage(pdImageXObject, x, y, mediabox.width() - 2 * x, drawableHeight)

                if(isSpecialPdf){
                    if(isSigned) {
                        // The text is right-aligned with a 24 pt margin, and its baseline sits at
                        // y = 24.
                        val xtext = mediabox.width() - textWidth - 24

                        // With signSize 10 this gives 24 + 5 - 12 - 2 = 15, the bottom edge of the
                        // 24 pt logo.
                        val ytext = 24 + signSize / 2 - 24f / 2 - 2f
                        contents.beginText()
                        contents.setFont(font, signSize)
                        try {
                            // parseColor returns a packed ARGB int. The shifts pull out red, green
                            // and blue, each 0..255.
                            val color = Color.parseColor("#9BA9C5")
                            contents.setColor(
                                color.shr(16).and(0xff),
                                color.shr(8).and(0xff),
                                color.and(0xff)
                            )
                        } catch (ex: Exception) {
                            ErrorLogger.logError("pfstcaf", ex)
                        }
                        contents.newLineAtOffset(xtext, 24f)
                        contents.showText(signText)
                        contents.endText()
                        try {
                            contents.saveState()
                            val dummyLogoStream = context.assets.open("signature_logo")
                            val logo = BitmapFactory.decodeStream(dummyLogoStream).apply {
                                setHasAlpha(false)
                            }

                            val pdImage = PdfImageFactory.createImage(document, logo, 1f)
                            // Logo goes to the left of the text
                            val logoX = xtext - 24f - 8f
                            val logoY = ytext
                            val logoSize = 24f

                            contents.drawImage(pdImage, logoX, logoY, logoSize, logoSize)
                            logo.recycle()
                        } catch (ax: Exception) {
                            ErrorLogger.logError("puadsil", ax)
                        }
                    } else {
                        val xtext = mediabox.width() - textWidth - 24
                        contents.beginText()
                        contents.setFont(font, signSize)
                        contents.newLineAtOffset(xtext, 24f)
                        contents.showText(signText)
                        contents.endText()
                    }
                }
                contents.close()
            }

            document.setTitle(title)
            document.close()
        }
        catch (th : Throwable){
            ErrorLogger.logError("pucp",th)
        }
    }
}
