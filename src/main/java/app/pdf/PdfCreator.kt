/*
 * Builds a PDF at outPath with one page per image path, reports progress for each page, and
 * deletes the output file if anything throws. For each image, create picks the page size from the
 * chosen size and orientation. It then fits the image inside the usable height, keeping its aspect
 * ratio. The image is either re-encoded as JPEG or embedded from the file's own bytes, depending
 * on the EXIF UserComment number and the compression level. Pages whose path also appears in
 * overlays get a signature at the bottom right, plus a logo for premium users. All pages, images
 * and the font go into one PDDocument, which is saved once at the end.
 */
package app.pdf

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.exifinterface.media.ExifInterface
import app.bitmap.FileDataRepo
import app.log.ErrorLogger
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSNumber
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDFont
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import pagesetup.AppConstants
import pagesetup.CompressionLevel
import pagesetup.PageOrientation
import app.pdf.progress.ProgressListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * All inputs come through the constructor, and one call to invoke or create does the whole job
 * synchronously, blocking on Glide's get() for re-encoded images.
 */
class PdfCreator(
    private val context: Context,
    private val premiumUser: Boolean,
    private val images: List<String>,
    private val proListener: ProgressListener,
    private val overlays: List<String?>,
    private val pdfPageOrientationType: PageOrientation,
    private val pdfPageSizeType: AppConstants,
    private val showSuggestions: Boolean,
    private val quality: CompressionLevel,
    private val outPath: String
) {
    /**
     * Lets callers run the creator as creator(), which is the same as calling create().
     */
    operator fun invoke() = create()

    /**
     * Orchestrates the creation and saving of the PDF file to outPath.
     */
    @SuppressLint("CheckResult")
    fun create(){
        // Holds the document while it still needs closing. It is set to null after a successful
        // close so finally does not close it twice, and it stays set on failure so finally
        // releases it.
        var openedDocument: PDDocument? = null
        try {
            PDFBoxResourceLoader.init(context.applicationContext)

            // Keeps up to 32 MiB of document buffers in memory and spills the rest to temp files
            // in the cache directory, which bounds memory use for long image lists.
            val options = MemoryUsageSetting.setupMixed(32L * 1024 * 1024)
                .setTempDir(context.cacheDir)
            val document = PDDocument(options)
            openedDocument = document

            // Premium users get the bundled bold font loaded as an embedded Type0 font. Any
            // failure is logged and falls back to Helvetica below, so a font problem never stops
            // the PDF.
            var font: PDFont? = null
            var fontStream: InputStream? = null
            try {
                if (premiumUser) {
                    val resourceId = context.resources.getIdentifier("lato_bold", "font", context.packageName)
                    fontStream = context.resources.openRawResource(resourceId)
                    font = PDType0Font.load(document, fontStream)
                }
            } catch (e: Exception) {
                ErrorLogger.logError("crorrlb", e)
                try{
                    fontStream?.close()
                }catch (_: Exception){}
            }
            if (font == null) {
                font = PDType1Font.HELVETICA
            }
            for (index in images.indices){
                // Progress is 1-based and is reported before the page is built: for three images
                // the listener sees 1/3, 2/3 and then 3/3.
                proListener.onProgress(index + 1, images.size)
                // Only images whose exact path also appears in overlays get the signature text
                // and, when suggestions are on, the reserved bottom band.
                val isSpecialPdf = overlays.contains(images[index])
                val size = FileDataRepo.getImageSize(context, images[index])
                // 2.8346457 = 72 / 25.4
                val pageFormat: PDRectangle = when (pdfPageOrientationType) {
                    // AUTO picks portrait when the image is at least as tall as it is wide, so a
                    // square image gets a portrait page. For example, a width of 210 becomes about
                    // 595.3 points.
                    PageOrientation.AUTO -> {
                        if(size.height >= size.width) {
                            PDRectangle(pdfPageSizeType.width * 2.8346457f, pdfPageSizeType.height * 2.8346457f)
                        }
                        else{
                            PDRectangle(pdfPageSizeType.height * 2.8346457f, pdfPageSizeType.width * 2.8346457f)
                        }
                    }
                    PageOrientation.LANDSCAPE -> {
                        PDRectangle(pdfPageSizeType.height * 2.8346457f,
                            pdfPageSizeType.width * 2.8346457f
                        )
                    }
                    else -> {
                        // Any other orientation uses the size as given, width by height.
                        PDRectangle(pdfPageSizeType.width * 2.8346457f,
                            pdfPageSizeType.height * 2.8346457f
                        )
                    }
                }

                // This is the band height in points that is kept below the image on signed pages.
                // The same 24 also appears as literals in the text and logo placement.
                val bottomHeight = 24f
                val signText = if (premiumUser) "AnyScanner" else "Scanned with AnyScanner"
                val signSize = if (premiumUser) 10f else 16f

                // The text is measured by decoding the encoded bytes back into character codes and
                // summing their glyph widths.
                val textInputStream = ByteArrayInputStream(font.encode(signText))
                var textWidth = 0f
                while (textInputStream.available() > 0) {
                    val cd = font.readCode(textInputStream)
                    textWidth += font.getWidth(cd)
                }
                // Glyph widths are in thousandths of a text unit, so for example a sum of 5000 at
                // size 10 gives 50 points.
                textWidth = textWidth / 1000 * signSize


                val page = PDPage(pageFormat)
                document.addPage(page)
                val contents = PDPageContentStream(document, page)
                val mediabox = page.mediaBox

                // On signed pages with suggestions, the usable height loses two bands and the font
                // size: an 842-point page with the 16-point free text leaves 842 - 48 - 16 = 778.
                // Otherwise it is the full page height, taken as the upper y minus the lower y.
                val maxHeight: Float = if(isSpecialPdf && showSuggestions){
                    (mediabox.cosArray[3] as COSNumber).floatValue() - (mediabox.cosArray[1] as COSNumber).floatValue() - 2 * bottomHeight - signSize
                } else {
                    (pageFormat.cosArray[3] as COSNumber).floatValue() - (pageFormat.cosArray[1] as COSNumber).floatValue()
                }

                // This is the image's width-to-height ratio, not a width. It is compared with the
                // same ratio of the usable area to decide which side limits the fit.
                val imageWidth = size.width * 1f / size.height
                val spaceInDoc = mediabox.width * 1f / maxHeight


                // An image wider than the space fills the page width; otherwise it fills
                // maxHeight. For example, a 1000x2000 pixel image on a 595x842 page gives 0.5 <
                // 0.707, so it is drawn 842 tall and 421 wide.
                val (drawableWidth, drawableHeight) = if (imageWidth > spaceInDoc) {
                    mediabox.width to mediabox.width / imageWidth
                } else {
                    maxHeight * imageWidth to maxHeight
                }

                // Maps the compression level to a JPEG quality percent. This local shadows the
                // quality property for the rest of the loop.
                val quality: Int = when (quality) {
                CompressionLevel.ORIGINAL -> 90
                CompressionLevel.MEDIUM -> 60
                CompressionLevel.SMALL -> 45
            }
                var imageQuality: Int
                try {
                    val stringComment = ExifInterface(images[index])
                    val userComment = stringComment.getAttribute("UserComment")
                    // The UserComment is read as the quality the file was saved with. A missing or
                    // out-of-range value counts as 100, and a non-numeric one throws, is logged
                    // and also counts as 100.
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
                // The image is re-encoded only when the target is below the recorded quality. With
                // no comment (100), all three levels re-encode. A comment of 70 is re-encoded at
                // MEDIUM (60) but embedded as is at ORIGINAL (90), and 90 at ORIGINAL is also
                // embedded.
                val pdImageXObject = if(quality < imageQuality) {
                    // Loads the full-size bitmap with both Glide caches turned off, so this decode
                    // neither reads from nor fills them.
                    val bitmap = Glide.with(context)
                        .asBitmap()
                        .load(images[index])
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get()
                    JPEGFactory.createFromImage(document, bitmap, quality / 100f)
                } else{
                    val inputStream = FileInputStream(File(images[index]))
                    inputStream.use {
                        // The bytes are held in memory so they can be read twice: once for the
                        // bounds and once as the embedded stream.
                        val bis = ByteArrayInputStream(inputStream.readBytes())
                        // Read only the image bounds
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeStream(bis, null, options)
                        // reset() returns to the start because a ByteArrayInputStream's mark
                        // defaults to position 0.
                        bis.reset() // Reuse bytes

                        // The file bytes go in unchanged as a DCT stream with 8-bit RGB, sized
                        // from the decoded bounds.
                        PDImageXObject(
                            document,
                            bis,
                            COSName.DCT_DECODE,
                            options.outWidth,
                            options.outHeight,
                            8,
                            PDDeviceRGB.INSTANCE
                        )
                    }
                }


                // When the image is narrower than the page, x centres it, and mediabox.width - 2
                // * x equals drawableWidth. Otherwise it spans the full width from 0.
                val x = if (drawableWidth < mediabox.width) (mediabox.width - drawableWidth) / 2 else 0f
                // y centres the image within maxHeight and then lifts it by the height taken off
                // the page, so signed pages keep the band clear. For example, a 700-tall image
                // with maxHeight 778 on an 842 page lands at 39 + 64 = 103.
                val y = (maxHeight - drawableHeight) / 2 + ((mediabox.cosArray[3] as COSNumber).floatValue() - (mediabox.cosArray[1] as COSNumber).floatValue() - maxHeight)
                // The drawn width, mediabox.width - 2 * x, equals drawableWidth in both cases of
                // x.
                contents.drawImage(pdImageXObject, x, y, mediabox.width - 2 * x, drawableHeight)

                if(isSpecialPdf){
                    if(premiumUser) {
                        // The text ends 24 points from the right edge, since it starts at the page
                        // width minus its measured width minus 24.
                        val xtext = mediabox.width - textWidth - 24

                        // For the premium size of 10 this gives 24 + 5 - 12 - 2 = 15, which is
                        // used only as the logo's y; the text baseline stays at 24.
                        val ytext = 24 + signSize / 2 - 24f / 2 - 2f
                        contents.beginText()
                        contents.setFont(font, signSize)
                        try {
                            // The packed colour is split into red, green and blue values of 0..255
                            // by shifting. A failure here only logs and leaves the default fill
                            // colour.
                            val color = Color.parseColor("#9BA9C5")
                            contents.setNonStrokingColor(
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
                        // Logo errors, such as a missing asset, are logged and only drop the logo,
                        // because the text has already been written.
                        try {
                            contents.saveGraphicsState()
                            val dummyLogoStream = context.assets.open("signature_logo")
                            val logo = dummyLogoStream.use { BitmapFactory.decodeStream(it) }.apply {
                                // Alpha is removed because JPEG has no alpha channel.
                                setHasAlpha(false)
                            }

                            val pdImage = JPEGFactory.createFromImage(document, logo, 1f)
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
                        val xtext = mediabox.width - textWidth - 24
                        contents.beginText()
                        contents.setFont(font, signSize)
                        contents.newLineAtOffset(xtext, 24f)
                        contents.showText(signText)
                        contents.endText()
                    }
                }
                // Closing the stream finishes this page's content before the next page is started.
                contents.close()
            }

            // The title metadata is the output file name without its extension, so "scan.pdf"
            // becomes "scan".
            document.documentInformation.title = File(outPath).nameWithoutExtension
            document.save(File(outPath))
            document.close()
            openedDocument = null
        }
        catch (th : Throwable){
            // Any Throwable, including errors raised while loading images, is caught here and
            // logged.
            ErrorLogger.logError("pucp",th)
            // No PDF was made: the empty or partial file is removed, so callers that check for
            // the file skip it.
            File(outPath).delete()
        }
        finally {
            try{
                // Closes a document left open by a failure; any error from close is ignored.
                openedDocument?.close()
            }catch (_: Exception){}
        }
    }
}
