/*
 * Runs Robolectric tests of the document editing screens: the page note editor, the
 * single-document picker, the page grid, the batch editor, the rename sheet and the view-type
 * dialog. Each test starts from a repository rebuilt by freshRepo. It builds its own documents
 * with document(), which turns generated test pages into a document in the root folder. Screens
 * are launched with intents carrying the document or page id under the extra each activity reads.
 * settle() gives background work and main-looper tasks time to finish before any assertion.
 * restoreViewType runs after every test and puts the page order back to first-on-top.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.file

import app.data.testPage
import app.data.resetDocumentSingletons
import app.data.waitUntil
import android.widget.RadioButton
import app.data.AppSettings
import app.language.AppPreferences
import app.sync12.RenameAiDocumentDialog
import document.SortOrder
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.data.FileDataRepo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import imagefilter.CustomBw1Filter
import imagefilter.SuperMivoRa
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.data.db.AppDatabase
import pdf.scanner.scannerapp.free.pdfscanner.home.tools.ElleLorSingleSelectActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import java.io.File

/** The document editing screens, opened on a library the test builds itself. */
@RunWith(RobolectricTestRunner::class)
class DocumentEditScreensTest {
    /**
     * Taken from Robolectric's application in setUp, before any test body runs.
     */
    private lateinit var app: Application
    /**
     * Reassigned in setUp to a repository built after a reset; document() writes into this
     * instance.
     */
    private lateinit var repo: FileDataRepo

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        repo = freshRepo()
    }

    @Test
    fun noteEditorSavesThePageNote() {
        // The only page of a one-page document; its fileId is what the note screen is told to load
        // under "e_fi".
        val page = document("Receipt", 1).aiFileList[0]
        val intent = Intent(app, AiDocumentNoteActivity::class.java).putExtra("e_fi", page.fileId)
        val activity = Robolectric.buildActivity(AiDocumentNoteActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.edit_text).setText("paid in cash")
        activity.findViewById<View>(R.id.flt_done).performClick()
        // Lets the work started by the Done click run before the checks below.
        settle()
        assertTrue(activity.isFinishing)
        // A second freshRepo rebuilds the repository, so the note is checked as it comes back
        // after a reset rather than on the page object held in memory.
        assertEquals("paid in cash", freshRepo().findFileById(page.fileId)?.note)
    }

    @Test
    fun singleDocumentPickReturnsTheChosenDocument() {
        val chosen = document("Contract", 2)
        val activity = Robolectric.buildActivity(ElleLorSingleSelectActivity::class.java).setup().get()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_selected)
        // Measuring and laying the list out at 1080x1920 makes it bind its view holders, so
        // position 0 can be found and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The test created only one document, so the item at position 0 is `chosen`.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val json = shadowOf(activity).resultIntent.getStringExtra("selectDocId")
        // The picked document comes back as its JSON string, so comparing with chosen.json checks
        // the whole returned document.
        assertEquals(chosen.json, json)
    }

    @Test
    fun pageGridSavesTheSelectedPagesToTheGallery() {
        val doc = document("Invoice", 2)
        val intent = Intent(app, AiDocumentActivity::class.java).putExtra("el_adi", doc.docId)
        val activity = Robolectric.buildActivity(AiDocumentActivity::class.java, intent).setup().get()
        settle()
        // Marks every page selected through the adapter instead of tapping each one, then calls
        // the save path directly.
        activity.adapter.items.forEach { it.selected = true }
        activity.saveSelectedFiles()
        settle()
        val inserts = shadowOf(app.contentResolver).insertStatements
        // Each page gives one MediaStore insert: two pages, two inserts, all under external images
        // and all named .jpg.
        assertEquals(2, inserts.size)
        assertTrue(inserts.all { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        assertTrue(inserts.all { it.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".jpg") })
    }

    @Test
    fun batchEditAppliesAFreeFilterToAllPagesAndKeepsPremiumBehindTheSubscription() {
        val doc = document("Letter", 2)
        val intent = Intent(app, BatchEditAiDocumentActivity::class.java).putExtra("el_dadi", doc.docId)
        val activity = Robolectric.buildActivity(BatchEditAiDocumentActivity::class.java, intent).setup().get()
        settle()
        val free = CustomBw1Filter(activity)
        // The null second argument means no filter was selected before; afterwards both pages must
        // carry filterData.
        activity.onSelectionChanged(free, null)
        assertEquals(2, activity.currentDocument!!.aiFileList.count { it.filterData != null })
        var freeRan = false
        // With only a free filter chosen, runIfSubscribed must run its block at once.
        activity.runIfSubscribed { freeRan = true }
        assertTrue(freeRan)

        // Switches to the premium SuperMivoRa filter, passing the free one as the previous choice.
        activity.onSelectionChanged(SuperMivoRa(activity), free)
        var premiumRan = false
        activity.runIfSubscribed { premiumRan = true }
        settle()
        // The block is held back and the subscription screen is started instead.
        assertFalse(premiumRan)
        assertEquals(ShareSubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }

    @Test
    fun batchEditRotateLeftTurnsThePagesOfPhotosTaggedZero() {
        val doc = document("Letter", 1)
        // the page's photo as the camera saves it: portrait, orientation tag 0
        val raw = doc.aiFileList[0].getRawImagePath(app)
        // Writes a 60x80 portrait JPEG as the page's raw photo.
        java.io.FileOutputStream(raw).use { android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        androidx.exifinterface.media.ExifInterface(raw).apply { setAttribute("Orientation", "0"); saveAttributes() }
        val intent = Intent(app, BatchEditAiDocumentActivity::class.java).putExtra("el_dadi", doc.docId)
        val activity = Robolectric.buildActivity(BatchEditAiDocumentActivity::class.java, intent).setup().get()
        settle()
        activity.findViewById<View>(2131362701).performClick()
        settle()
        val shown = activity.fileAdapter.thumbnails[0]!!
        // A quarter turn of 60x80 gives 80x60, so a width above the height shows the rotation
        // reached the thumbnail.
        assertTrue("turned to landscape: ${shown.width}x${shown.height}", shown.width > shown.height)
    }

    @Test
    fun batchEditBrightnessSliderRedrawsThePages() {
        val doc = document("Letter", 1)
        val raw = doc.aiFileList[0].getRawImagePath(app)
        java.io.FileOutputStream(raw).use {
            // A uniform grey of 100 means any sampled pixel gives the same baseline.
            android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888)
                .apply { eraseColor(android.graphics.Color.rgb(100, 100, 100)) }
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
        }
        val intent = Intent(app, BatchEditAiDocumentActivity::class.java).putExtra("el_dadi", doc.docId)
        val activity = Robolectric.buildActivity(BatchEditAiDocumentActivity::class.java, intent).setup().get()
        settle()
        // Choosing RAW first makes the thumbnail show the unfiltered grey, which gives the
        // brightness comparison its starting value.
        activity.onSelectionChanged(filtertype.FilterFactory.create(filtertype.FilterType2.RAW, activity), null)
        settle()
        val before = android.graphics.Color.red(activity.fileAdapter.thumbnails[0]!!.getPixel(30, 40))

        activity.showAdjustFilter()
        // Drives the adjust panel's listener directly with a brightness of 1f.
        activity.adjustFilterBottomView.listener!!.onValueChanged(filtertype.FilterType.BRIGHTNESS, 1f)
        settle()
        val after = android.graphics.Color.red(activity.fileAdapter.thumbnails[0]!!.getPixel(30, 40))
        // The red channel starts near 100, so it must rise by more than 60 to pass.
        assertTrue("brighter: $before -> $after", after > before + 60)
    }

    @Test
    fun renameADocumentFromItsMenu() {
        val doc = document("Receipt", 1)
        val activity = openGrid(doc)
        activity.findViewById<View>(R.id.iv_more).performClick()
        // The more menu is a dialog; its rename entry opens the rename sheet.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rename).performClick()
        settle()
        // single() fails if no rename sheet is attached or if more than one is.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<RenameAiDocumentDialog>().single()
        sheet.nameEditText!!.setText("Invoice/March")
        // The name filter refuses text holding a forbidden character, so the field is left empty.
        assertEquals("", sheet.nameEditText!!.text.toString())
        sheet.requireView().findViewById<View>(R.id.okItem).performClick()
        // OK on the empty field shows the id_480 string, and the sheet stays open.
        assertEquals(app.getString(R.string.id_480), sheet.errorText!!.text.toString())
        assertTrue(sheet.isAdded)
        // The refused name left the document's name unchanged.
        assertEquals("Receipt", doc.displayName)
        sheet.nameEditText!!.setText("Taxi receipt")
        sheet.requireView().findViewById<View>(R.id.okItem).performClick()
        // waitUntil keeps checking the stored row until it shows the new name, instead of
        // asserting once.
        waitUntil { AppDatabase.getInstance(app).getDocDao().getAll().single().displayName == "Taxi receipt" }
        assertEquals("Taxi receipt", activity.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun viewTypeDialogPutsTheLastPageOnTopAndKeepsTheChoice() {
        val doc = document("Letter", 2)
        val activity = openGrid(doc)
        // Remembers the document behind the second, last page item before the order changes.
        val last = activity.adapter.items[1].document
        activity.findViewById<View>(R.id.ll_view_type).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.rb_last_on_top).performClick()
        dialog.findViewById<View>(R.id.btn_apply).performClick()
        settle()
        // The choice is stored as the enum's name under "ps_afvbt".
        assertEquals(SortOrder.LAST_ON_TOP.name, AppPreferences.getInstance(app).getString("ps_afvbt", ""))
        // After the change, the former last page sits at position 0.
        assertEquals(last, activity.adapter.items[0].document)
    }

    @Test
    fun batchSheetOfThePageGridOpensBatchEdit() {
        val doc = document("Bill", 1)
        val activity = openGrid(doc)
        activity.findViewById<View>(R.id.ll_batch).performClick()
        settle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<app.details.menu.AiDocumentSheet>().single()
        // Confirming the sheet must start batch edit for a result, with the document id under
        // "el_dadi".
        sheet.requireView().findViewById<View>(R.id.btn_yes).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BatchEditAiDocumentActivity::class.java.name, started.intent.component?.className)
        assertEquals(doc.docId, started.intent.getLongExtra("el_dadi", -1))
        assertEquals(114, started.requestCode)
    }

    @After
    fun restoreViewType() {
        // The view-type test stores LAST_ON_TOP, so every test ends by setting FIRST_ON_TOP again.
        AppSettings.getInstance(app).setFirstOnTopType(SortOrder.FIRST_ON_TOP)
    }

    private fun openGrid(doc: AiDocument): AiDocumentActivity {
        val intent = Intent(app, AiDocumentActivity::class.java).putExtra("el_adi", doc.docId)
        // Settles once after setup so the grid has its pages before the test touches it.
        return Robolectric.buildActivity(AiDocumentActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun settle() {
        // Five rounds of a 200 ms sleep followed by draining the main looper, about one second in
        // all, so results posted from other threads get run by the next drain.
        repeat(5) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun freshRepo(): FileDataRepo {
        // Clears the singletons so the repository built next starts anew.
        resetDocumentSingletons()
        // Blocks until awaitInitialized returns, so tests never read rootFolder before it is
        // ready.
        return FileDataRepo.getInstance(app).also { runBlocking { it.awaitInitialized() } }
    }

    private fun document(name: String, pages: Int): AiDocument = runBlocking {
        val files = ArrayList<AiFile>()
        // Pages are named after the document and their index, for example Receipt-0 and Receipt-1.
        repeat(pages) { files.add(testPage(app, "$name-$it")) }
        // The AiDocument returned by addFilesToFolder is this helper's result.
        repo.addFilesToFolder(app, repo.rootFolder, files, name)
    }
}
