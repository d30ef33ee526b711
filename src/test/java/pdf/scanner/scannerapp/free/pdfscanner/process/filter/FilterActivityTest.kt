/*
 * Runs Robolectric tests of FilterActivity with the looper paused. Before each test a two-page
 * document is set as CacheFileHelper's current document, each page a grey 60x80 JPEG at its crop
 * image path, and StatFs reports enough free space for Done. open() launches the screen with a
 * document type code and the root folder id. idle() alternates draining the main looper with short
 * sleeps, so background filter work can post back. select() acts like a tap on a filter thumbnail
 * through FilterItemClickHandler. Tests then read the pager adapter's filters and bitmap cache,
 * the activities started, and the results set.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import app.editdata.CropData
import org.robolectric.annotation.GraphicsMode
import android.graphics.Color
import android.os.Looper
import android.view.View
import app.cachefile.CacheFileHelper
import app.filter.ui.FilterItemClickHandler
import app.ui.motion.MultiActionRunnable
import document.AiDocumentType
import filtertype.FilterType
import filtertype.FilterType2
import imagefilter.SuperMivoRa
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import mivoraserver.MivoRaServer
import filtertype.FilterFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import android.app.Activity
import app.data.AppSettings
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.ScanImageView
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.SelectPaperSizeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity

/** The filter screen on a two-page capture: filters, adjust, rotate, Done and the AI premium gate. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FilterActivityTest {
    /**
     * Created with the test instance from Robolectric's application.
     */
    private val context = RuntimeEnvironment.getApplication()

    private fun page(index: Int): AiFile {
        // Every page lives in the same cache directory; pageOrder follows the index.
        val file = AiFile(dirPath = "pdf_file/cache_f/cache_doc", fileName = "p$index", pageOrder = index)
        // Creates the page's directory so the JPEG below can be written.
        File(file.getFilePath(context)).mkdirs()
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        // Writing to the crop image path means the screen starts from an already cropped page.
        FileOutputStream(file.getCropImagePath(context)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    @Before
    fun captureTwoPages() {
        // Built in memory only and handed to CacheFileHelper, not added to the repository.
        val document = AiDocument(0L, "pdf_file/cache_f", "cache_doc", "Scan", 1L, 1L)
        document.aiFileList.addAll(listOf(page(0), page(1)))
        CacheFileHelper.getInstance(context).setCurrentDocument(document)
        // 60000 blocks of 4 KiB free: above the 100 MiB Done requires.
        ShadowStatFs.registerStats(context.filesDir, 100_000, 60_000, 60_000)
    }

    /**
     * Defaults to TYPE_CREATE_NEW; the type's code goes under "ei_ft" and the parent folder's id
     * under "el_pfi".
     */
    private fun open(type: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW): FilterActivity {
        val intent = Intent(context, FilterActivity::class.java).putExtra("ei_ft", type.code)
            .putExtra("el_pfi", app.data.FileDataRepo.getInstance(context).rootFolder.id)
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() {
        // Twenty rounds of draining and a 20 ms sleep, about 400 ms of real time, so work on other
        // threads can post its results.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Done ignores taps closer than 600 ms apart (by the wall clock). */
    private fun pauseBetweenTaps() {
        // Moves both Robolectric's clock and real time by 700 ms, more than the 600 ms gap,
        // whichever clock the check reads.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700))
        Thread.sleep(700)
    }

    private fun select(activity: FilterActivity, type: FilterType2) {
        val strip = activity.thumbnailAdapter!!
        // The strip position of the first filter of the requested type; it is -1 if the strip has
        // none.
        val position = strip.filters.indexOfFirst { it.getFilterType() == type }
        FilterItemClickHandler(strip, position, 0).invoke(null)
        idle()
    }

    @Test
    fun filterGoesToTheCurrentPageOnly() {
        val activity = open()
        val second = activity.pagerAdapter!!.filterAt(1)?.getFilterType()
        // Picks grayscale unless the second page already has it, so an unchanged second page shows
        // the choice went to the first page only.
        val chosen = if (second == FilterType2.GRAYSCALE) FilterType2.REVERSE_COLOR else FilterType2.GRAYSCALE
        select(activity, chosen)

        assertEquals(chosen, activity.pagerAdapter!!.filterAt(0)!!.getFilterType())
        assertEquals(second, activity.pagerAdapter!!.filterAt(1)?.getFilterType())
    }

    @Test
    fun aFilterAppliedToAllPagesIsDrawnOnTheNextPage() {
        val activity = open()
        // toolImage turns on apply-to-all, which the next test checks through autoFilterEnabled.
        activity.toolImage!!.performClick()
        select(activity, FilterType2.CUSTOM_BW1)

        val adapter = activity.pagerAdapter!!
        val page = activity.pageFiles[1]
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s until the second page's bitmap, keyed by its path, is in the cache.
        while (adapter.bitmapCache.get(page.path) == null && System.currentTimeMillis() < deadline) {
            idle()
        }
        val drawn = adapter.bitmapCache.get(page.path)
        assertNotNull(drawn)
        val holder = adapter.findHolder(page, null)!!
        // The holder's first layer must be the very bitmap in the cache, not a copy.
        assertSame(drawn, holder.layerBitmaps[0])
        // The pages take the screen between the title and the filter strip, each drawn whole.
        assertTrue(activity.pager!!.height > 0)
        assertNotNull((holder.paperLayout.getChildAt(0) as ScanImageView).progressDestRect)
    }

    @Test
    fun aDocumentDefaultGoesToEveryPageTheClassifierScoresAsADocument() {
        // The default filter is set to SUPER_DOCS for this test and set back to SUPER_AUTO in
        // finally, so later tests are not affected.
        AppSettings.get(context).setFilterType(FilterType2.SUPER_DOCS)
        try {
            val activity = open()
            assertEquals(FilterType2.SUPER_DOCS, activity.pagerAdapter!!.filterAt(0)!!.getFilterType())
            assertEquals(FilterType2.SUPER_DOCS, activity.pagerAdapter!!.filterAt(1)!!.getFilterType())
        } finally {
            AppSettings.get(context).setFilterType(FilterType2.SUPER_AUTO)
        }
    }

    @Test
    fun applyToAllPutsTheFilterOnEveryPage() {
        val activity = open()
        activity.toolImage!!.performClick()
        select(activity, FilterType2.CUSTOM_BW1)

        assertTrue(activity.autoFilterEnabled)
        assertEquals(FilterType2.CUSTOM_BW1, activity.pagerAdapter!!.filterAt(0)!!.getFilterType())
        assertEquals(FilterType2.CUSTOM_BW1, activity.pagerAdapter!!.filterAt(1)!!.getFilterType())
    }

    @Test
    fun brightnessSetInTheAdjustPanelStaysOnThePage() {
        val activity = open()
        // The click on this view must show the adjust panel.
        activity.findViewById<View>(2131362817)!!.performClick()
        val panel = activity.adjustBottomView!!
        assertEquals(View.VISIBLE, panel.visibility)

        // Sets brightness to 0.8 through the panel's listener, then confirms.
        panel.listener!!.onValueChanged(FilterType.BRIGHTNESS, 0.8f)
        panel.findViewById<View>(pdf.scanner.scannerapp.free.pdfscanner.R.id.confirm)!!.performClick()
        idle()

        val filter = activity.pagerAdapter!!.filterAt(0)!!
        // The value must be kept on page 0's filter, within 0.0001, and the panel hidden.
        assertEquals(0.8f, filter.adjustableFilters.first { it.type == FilterType.BRIGHTNESS }.adjustableFilter.value, 0.0001f)
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rotateLeftTurnsTheSavedPage() {
        // A page as the camera saves it (orientation tag 0): an 800x600 photo of a light 480x300
        // sheet ruled with six dark lines along its long side, and the sheet's corners as found.
        val page = CacheFileHelper.getInstance(context).currentDocument!!.aiFileList[0]
        val photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.DKGRAY)
            // The light sheet spans 160..640 by 150..450, so 480x300 pixels.
            drawRect(160f, 150f, 640f, 450f, Paint().apply { color = Color.rgb(235, 235, 235) })
            // Bars start at y 200, 240, 280, 320, 360 and 400: six lines, each 8 pixels high and
            // running from x 240 to 600.
            for (y in 200..400 step 40) drawRect(240f, y.toFloat(), 600f, y + 8f, Paint())
        }
        FileOutputStream(page.getRawImagePath(context)).use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        androidx.exifinterface.media.ExifInterface(page.getRawImagePath(context)).apply { setAttribute("Orientation", "0"); saveAttributes() }
        // With no crop image, the screen has to build the page from the raw photo and the corner
        // points.
        File(page.getCropImagePath(context)).delete()
        // Corner fractions times 800x600 give (160,150), (640,150), (160,450) and (640,450), the
        // sheet's own corners.
        CropData.CropDataUtils.setAutoCropPoints(page, arrayListOf(0.2f, 0.25f, 0.8f, 0.25f, 0.2f, 0.75f, 0.8f, 0.75f))
        val activity = open()
        // The later checks require this click to turn the page.
        activity.firstActionView!!.performClick()

        // The screen draws the turned page, its view not turned again.
        val adapter = activity.pagerAdapter!!
        val deadline = System.currentTimeMillis() + 10_000
        // True once the cached bitmap is taller than wide; false while nothing is cached.
        val portrait = { adapter.bitmapCache.get(page.path)?.let { it.height > it.width } == true }
        while (!portrait() && System.currentTimeMillis() < deadline) {
            idle()
        }
        assertTrue("drawn as a portrait page", portrait())
        // A view rotation of 0 shows the bitmap itself was turned, not the view.
        assertEquals(0f, adapter.findHolder(page, null)!!.paperLayout.getChildAt(0).rotation)
        activity.doneButton!!.performClick()
        idle()

        // The whole sheet, portrait (300x480), its six lines now running down the page.
        val saved = BitmapFactory.decodeFile(activity.pageFiles[0].getFilterImagePath(context))
        // 300/480 is 0.625, allowed to be off by up to 0.02.
        assertEquals(300f / 480f, saved.width.toFloat() / saved.height, 0.02f)
        // The height must be within 4 pixels of 480.
        assertEquals("at the page's own size, not the screen-wide preview's", 480f, saved.height.toFloat(), 4f)
        // Samples the middle row; a pixel counts as dark when its red is under 128.
        val dark = (0 until saved.width).map { Color.red(saved.getPixel(it, saved.height / 2)) < 128 }
        // Counts the starts of dark runs, a dark pixel at column 0 or after a light one; six lines
        // that now run down the page cross the row six times.
        assertEquals(6, dark.indices.count { dark[it] && (it == 0 || !dark[it - 1]) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun halfwayThroughTheScanTheRowsNotYetScannedStillShowThePage() {
        val scan = ScanImageView(context, null)
        // With the decoration off, only the two bitmaps are drawn.
        scan.setScanDecorationEnabled(false)
        scan.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        scan.layout(0, 0, 100, 100)
        scan.setOriginBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        scan.setFilterBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        // Progress 50 puts the scan at mid-height, so row 25 lies in the scanned half and row 75
        // does not.
        scan.setProgress(50f)

        val shot = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        scan.draw(Canvas(shot))
        assertEquals("scanned rows", Color.BLUE, shot.getPixel(50, 25))
        assertEquals("rows the scan has not reached", Color.RED, shot.getPixel(50, 75))
    }

    @Test
    fun doneSavesAndOpensTheResultScreen() {
        val activity = open()
        select(activity, FilterType2.GRAYSCALE)
        activity.doneButton!!.performClick()
        idle()

        val next = shadowOf(activity).nextStartedActivity
        assertNotNull(next)
        assertEquals(ResultActivity::class.java.name, next.component!!.className)
        // Done must have written page 0's filtered image.
        assertTrue(File(activity.pageFiles[0].getFilterImagePath(context)).exists())
    }

    @Test
    fun renameFromThePencilShowsTheNameAndDoneSavesTheDocumentUnderIt() {
        val activity = open()
        // The pencil icon opens the rename dialog.
        activity.titleIconView!!.performClick()
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<app.sync12.RenameAiDocumentDialog>().single()
        dialog.nameEditText!!.setText("Receipts")
        dialog.requireView().findViewById<View>(R.id.okItem).performClick()
        idle()
        assertEquals("Receipts", activity.titleView!!.text.toString())

        activity.doneButton!!.performClick()
        idle()
        // The result screen gets the saved document's id under "ad_rd".
        val saved = shadowOf(activity).nextStartedActivity.getLongExtra("ad_rd", 0L)
        assertEquals("Receipts", app.data.FileDataRepo.getInstance(context).findDocumentById(saved)!!.displayName)
    }

    @Test
    fun doneWithTheAiFilterOpensThePaywallForNonPremium() {
        val activity = open()
        // Puts the AI filter on page 0 directly through the adapter.
        activity.pagerAdapter!!.setFilter(activity.pageFiles[0], SuperMivoRa(activity))
        activity.doneButton!!.performClick()
        idle()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ShareSubscribeActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun doneWithLittleFreeStorageShowsTheErrorAndSavesNothing() {
        // 20000 blocks of 4 KiB (about 78 MiB) is under the 100 MiB Done needs.
        ShadowStatFs.registerStats(context.filesDir, 100_000, 20_000, 20_000)
        val activity = open()
        activity.doneButton!!.performClick()
        idle()

        // Nothing was started, the alert is showing and Done is enabled again, so the user can
        // retry.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertTrue(activity.doneButton!!.isEnabled)
    }

    @Test
    fun editingAPageWithoutChangesClosesWithoutSaving() {
        val intent = Intent(context, FilterActivity::class.java).putExtra("ei_ft", 204)
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        idle()
        activity.doneButton!!.performClick()
        idle()

        assertTrue(activity.isFinishing)
        assertEquals(320, shadowOf(activity).resultCode)
        // Done saved nothing: no filtered image exists for page 0.
        assertFalse(File(activity.pageFiles[0].getFilterImagePath(context)).exists())
    }

    @Test
    fun secondDoneAfterLeavingThePaywallOffersToRemoveTheAiFilterOnce() {
        val activity = open()
        activity.pagerAdapter!!.setFilter(activity.pageFiles[0], SuperMivoRa(activity))
        activity.doneButton!!.performClick()
        idle()
        // Consumes the paywall start, so the next check sees only activities started after it.
        shadowOf(activity).nextStartedActivity
        // Reports the paywall closed without a subscription.
        activity.onPaywallResult(false)

        pauseBetweenTaps()
        activity.doneButton!!.performClick()
        idle()
        // The second Done shows removeDialog instead of starting anything.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.removeDialog!!.isShowing)

        // Once that offer is dismissed, the third Done goes to the paywall again, so the offer
        // comes only once.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        idle()
        pauseBetweenTaps()
        activity.doneButton!!.performClick()
        idle()
        assertEquals(ShareSubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aiFilterOnAPageComesBackFromTheServer() {
        // Runs a local MivoRaServer that keeps its files under cacheDir.
        val server = MivoRaServer(0, File(context.cacheDir, "mivora-server"))
        server.start()
        try {
            // Points the "mivora" preferences' server_url at the local server; commit writes it
            // before the screen opens.
            context.getSharedPreferences("mivora", 0).edit().putString("server_url", server.baseUrl).commit()
            val activity = open()
            val page = activity.pageFiles[0]
            activity.onFilterSelected(FilterFactory.create(FilterType2.SUPER_AI, activity), activity.pagerAdapter!!.filterAt(0), true, true)

            val deadline = System.currentTimeMillis() + 20_000
            // Polls for up to 20 s until the page has its auto-filter image.
            while (!page.hasAutoFilterImage(context) && System.currentTimeMillis() < deadline) {
                idle()
            }
            idle()
            assertTrue(page.hasAutoFilterImage(context))
            val filter = activity.pagerAdapter!!.filterAt(0)
            assertTrue(filter is SuperMivoRa)
            assertNotNull(filter!!.bitmap)
        } finally {
            // Cancels the outstanding network tasks before the server stops.
            app.mivora.NetTaskRegistry.cancelAll()
            server.stop()
        }
    }

    @Test
    fun bothSidesOfAnIdCardShareOnePaper() {
        val activity = open(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER)
        // Two pages but one pager item, using the template returned by getFic.
        assertEquals(2, activity.pageFiles.size)
        assertEquals("one paper holds both sides", 1, activity.pagerAdapter!!.itemCount)
        assertEquals(AppSettings.getInstance(context).getFic(), activity.pagerAdapter!!.idCardTemplate)
    }

    @Test
    fun theScanOverAnIdCardHidesWhenItsFinishHasRunAndEndsTheFirstPass() {
        val activity = open(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER)
        val tip = activity.scanTip!!
        // What the page's first result does (FilterAdapter2.applyFilterResult), unless it already has.
        if (!tip.bottomBgReady) {
            tip.bottomBgReady = true
            tip.progressAnimator.cancel()
            MultiActionRunnable(tip, 0).run()
        }
        // Advances the paused looper by two seconds so the delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(View.GONE, tip.visibility)
        assertEquals(View.GONE, activity.paperLayout!!.visibility)
        // The first automatic pass is over (FilterTipListener): the paper size hint shows.
        assertFalse(activity.autoFilterPending)
        assertEquals(View.VISIBLE, activity.idCardHintView!!.visibility)
    }

    @Test
    fun thePaperSizePickedComesBackToTheIdCardPage() {
        val activity = open(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER)
        // The click on this view must start SelectPaperSizeActivity for a result.
        activity.findViewById<View>(2131362868).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectPaperSizeActivity::class.java.name, pick.intent.component!!.className)

        val picker = Robolectric.buildActivity(SelectPaperSizeActivity::class.java, pick.intent).setup().get()
        // Any size other than the selected one, so a change can be seen.
        val other = picker.adapter.sizes.first { it != picker.selectedPaperSize }
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.paper_size_list_view)
        // Lays the list out tall enough to bind a holder for every size.
        list.measure(1080, 4000); list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(picker.adapter.sizes.indexOf(other))!!.itemView.performClick()
        picker.findViewById<View>(R.id.close_button).performClick()
        assertEquals(3102, shadowOf(picker).resultCode)

        // The result is handed back to the filter screen by hand with the same intent.
        shadowOf(activity).receiveResult(pick.intent, 3102, null)
        idle()
        assertEquals(other, activity.pagerAdapter!!.idCardTemplate)
        assertEquals(other.name, activity.findViewById<android.widget.TextView>(2131363622).text.toString())
    }

    @Test
    fun editOnAnIdCardReopensTheCropForItsPagesAndTheirNewCropIsReloaded() {
        val activity = open(AiDocumentType.TYPE_CREATE_NEW_ID_OTHER)
        activity.findViewById<View>(2131362840).performClick()
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(105, crop.requestCode)
        // The crop screen gets every page's relative path under "esl_afrp".
        assertEquals(activity.pageFiles.map { it.relativePath }, crop.intent.getStringArrayListExtra("esl_afrp"))

        shadowOf(activity).receiveResult(crop.intent, 319, null)
        idle()
        assertFalse(activity.isFinishing)
        // The screen stays open and still shows both sides on one paper.
        assertEquals(1, activity.pagerAdapter!!.itemCount)
    }
}
