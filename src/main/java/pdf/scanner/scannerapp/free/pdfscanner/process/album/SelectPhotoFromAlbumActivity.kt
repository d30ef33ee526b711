/*
 * Lets the user pick photos from device albums for import, and drives the storage-permission flow
 * around that picker. A runtime request goes out under code 1002. A denial opens one of two
 * dialogs, and the one under code 1003 comes back through onActivityResult, while onResume
 * re-reads the permission level. Each path ends in refreshPermissionState, which starts loading
 * photo data and hides or shows the hint view. Selection state lives in the shared AlbumCache
 * holder, which PhotoGridAdapter, updateBottomBar and the preview screen (request 111) all read.
 * onDestroy clears that cache.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import actions.DialogActionListener
import app.ellelor.MultiActionListener
import analytics.EventLogger
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.album.AlbumCaptureState
import app.album.RecyclerSpacingDecoration
import app.click.ActionClickHandler
import app.click.ActionDispatcher
import app.click.ClickActions
import app.click.DispatchAction
import app.click.MultiActionHandler
import app.click.ViewClickHandler
import app.time.MonotonicClock
import net.rentarex.TabletUtils
import app.ui.dialog.StorageImportDialog
import app.ui.dialog.StorageSetDialog
import app.ui.dragselect.DragSelectScroller
import app.ui.dragselect.ScrollerConfig
import app.ui.dragselect.AutoScrollRunnable
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.ErrorLogger
import media.Album
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import app.permission.MediaPermissions
import app.language.AppPreferences
import selection.DragSelectHelper
import app.data.AppSettings
import app.ui.motion.StyledTypefaceSpan
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener

class SelectPhotoFromAlbumActivity : BaseStatusBarActivity(),
    AlbumListAdapter.OnAlbumSelectedListener {
    
    var currentAlbum: Album? = null
    lateinit var photoRCV: RecyclerView
    lateinit var albumNameTV: TextView
    lateinit var albumSelectedStateIV: ImageView
    lateinit var selectAllIV: ImageView
    lateinit var selectAllTV: TextView
    lateinit var selectedBottomView: View
    lateinit var bottomViewPreviewIV: ImageView
    lateinit var bottomViewCountTV: TextView
    lateinit var importTVBT: AppCompatTextView
    var permissionHintView: View? = null
    lateinit var toolbarView: View
    var extraView: View? = null
    var photoAdapter: PhotoGridAdapter? = null
    var selectAllEnabled = true
    var importDialog: StorageSetDialog? = null
    var permissionDialog: StorageImportDialog? = null
    /**
     * Holds the last storage-permission level read, so onResume can tell whether the level changed
     * while the activity was paused.
     */
    var storagePermissionState = 0
    var albumPopupWindow: PopupWindow? = null
    lateinit var thisLogic: AlbumCaptureState
    /**
     * True while a runtime permission request is in flight. onActivityResult checks it so it does
     * not stack the import dialog over the system prompt.
     */
    var permissionRequested = false
    var fastScroller: DragSelectScroller? = null

    /**
     * Polls the permission level every 500 ms with message 123. Once the level reaches 2, it
     * restarts this activity with NEW_TASK and CLEAR_TOP. Removing all messages in
     * onActivityResult (request 1003) and in onDestroy stops the polling.
     */
    @SuppressLint("HandlerLeak")
    val messageHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (MediaPermissions.getStoragePermissionLevel(this@SelectPhotoFromAlbumActivity) == 2) {
                val intent = Intent(
                    this@SelectPhotoFromAlbumActivity,
                    SelectPhotoFromAlbumActivity::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                sendEmptyMessageDelayed(123, 500)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequested = false
        // Results for other request codes are ignored. So is an empty permissions array, which
        // Android delivers when a request is interrupted.
        if (REQUEST_CODE_RESTORE_STORAGE != requestCode || permissions.isEmpty()) {
            return
        }

        val isGranted = storagePermissionGranted(permissions, grantResults)
        if (isGranted) {
            storagePermissionState = MediaPermissions.getStoragePermissionLevel(this)
            refreshPermissionState()
            return
        }
        // On denial, the code checks whether any storage permission is still held. If one is, the
        // StorageImportDialog is created only once and shown only when it is not already visible.
        // If none is held, the StorageSetDialog is shown instead.
        val permissions2 = MediaPermissions.storagePermissions
        if (MediaPermissions.hasAnyPermission(this, permissions2)) {
            if (permissionDialog == null) {
                permissionDialog = StorageImportDialog.Factory.show(
                    this, REQUEST_CODE_RESTORE_STORAGE, DialogActionListener(
                        this, 2
                    )
                )
            }
            if (permissionDialog == null || !permissionDialog!!.isShowing()) {
                permissionDialog?.show()
            }
        } else {
            showImportDialog()
        }
    }

    /**
     * From API 34 on, the result counts as granted when any single entry is granted, so partial
     * media access also passes. Below API 34, MediaPermissions decides.
     */
    private fun storagePermissionGranted(permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            var granted = false
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true
                    break
                }
            }
            // After a full denial, the code stores a timestamp that is strictly greater than any
            // earlier one. For example, if the clock reads 1000 and the last stored value was
            // 1000, then 1001 is stored and kept as the new last value.
            if (!granted) {
                val prefs = AppPreferences.factory.getInstance(this)
                // Keep the stored timestamp strictly increasing
                var currentTimeMillis = System.currentTimeMillis()
                val lastTimestamp = MonotonicClock.lastTimestamp
                if (currentTimeMillis > lastTimestamp) {
                    MonotonicClock.lastTimestamp = currentTimeMillis
                } else {
                    currentTimeMillis = lastTimestamp + 1L
                    MonotonicClock.lastTimestamp = currentTimeMillis
                }
                AppPreferences.putLong2(prefs, "pl_prf_rst", currentTimeMillis)
            }
            return granted
        }
        val granted = MediaPermissions.handlePermissionResult(this, permissions, grantResults)
        return granted
    }

    override fun onResume() {
        super.onResume()
        importTVBT.setEnabled(true)

        // The state is refreshed only when the level changed and is now non-zero. This picks up
        // permission granted in system settings while the activity was in the background.
        val previousState = storagePermissionState
        if (previousState != MediaPermissions.getStoragePermissionLevel(this)) {
            storagePermissionState = MediaPermissions.getStoragePermissionLevel(this)
            if (storagePermissionState != 0) {
                refreshPermissionState()
            }
        }
    }

    override fun initViews() {
        // The capture state has to exist before the adapter, because PhotoGridAdapter receives it
        // at construction.
        thisLogic = AlbumCaptureState(this)
        photoAdapter = PhotoGridAdapter(this, thisLogic, this)
        AppSettings.FACTORY.getInstance(this).spBitmapTarget = 0
    }

    override fun initData() {
        this.albumNameTV = findViewById<TextView>(R.id.album_name_text_view)
        this.albumSelectedStateIV = findViewById<ImageView>(R.id.album_selected_state_icon)
        this.selectAllIV = findViewById(R.id.iv_select_all)
        this.selectAllTV = findViewById(R.id.tv_select_all)
        this.photoRCV = findViewById<RecyclerView>(R.id.photo_recycler_view)
        this.selectedBottomView = findViewById<View>(R.id.selected_preview_view)

        this.bottomViewPreviewIV = findViewById<ImageView>(R.id.bottom_preview)
        this.bottomViewCountTV = findViewById<TextView>(R.id.bottom_selected_count_text_view)

        this.importTVBT = findViewById<AppCompatTextView>(R.id.import_button)
        importTVBT.setThrottledClickListener(600L, MultiActionListener(this, 11))

        this.permissionHintView = findViewById<View>(R.id.permission_hint_view)
        this.extraView = findViewById<View>(R.id.storage_manage_icon)
        this.toolbarView = findViewById<View>(R.id.view_import_pfg_bar)

        // The string marks its bold part with <b> and </b>. The tags are removed, and the span end
        // is shifted back by the three characters of the removed "<b>". For example,
        // "ab<b>cd</b>e" gives boldStart 2 and boldEnd 7, so the span 2..4 covers "cd" in "abcde".
        // If the tags are missing, indexOf returns -1 and setSpan throws. The error is logged and
        // the text stays as the layout set it.
        run {
            val permissionTv = findViewById<AppCompatTextView>(R.id.permission_tv)
            try {
                val text = resources.getString(R.string.clix_limit_player_rv)
                val boldStart = text.indexOf("<b>", 0, false)
                val boldEnd = text.indexOf("</b>", 0, false)
                val plainText = text.replace("<b>", "", false).replace("</b>", "", false)
                val spannableString = SpannableString(plainText)
                val fontId = R.font.app_bold
                val typeface = ResourcesCompat.getFont(this, fontId)!!
                val styledSpan = StyledTypefaceSpan(typeface)
                spannableString.setSpan(styledSpan, boldStart, boldEnd - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                permissionTv.setText(spannableString)
            } catch (e: Exception) {
                ErrorLogger.logError("pcaftat", e)
            }
        }

        // With no permission, the hint stays hidden while the system prompt is up, and
        // permissionRequested blocks the import dialog until the result arrives.
        storagePermissionState = MediaPermissions.getStoragePermissionLevel(this)
        if (storagePermissionState != 0) {
            refreshPermissionState()
        } else {
            if (permissionHintView != null) {
                permissionHintView!!.setVisibility(View.GONE)
            }
            MediaPermissions.requestMediaPermission(this, SelectPhotoFromAlbumActivity.Companion.REQUEST_CODE_RESTORE_STORAGE)
            permissionRequested = true
        }

        if (permissionHintView != null) {
            permissionHintView!!.setThrottledClickListener(600L, DispatchAction(this, 11))
        }

        findViewById<View>(R.id.bottom_preview_view).setDefaultThrottledClickListener(MultiActionHandler(this, 9))
        
        val manageView = findViewById<View>(R.id.storage_manage_view)
        if (manageView != null) {
            manageView.setThrottledClickListener(600L, ActionDispatcher(this, 10))
        }
        selectAllIV.setThrottledClickListener(600L, ViewClickHandler(this, 10))
        selectAllTV.setThrottledClickListener(600L, ActionClickHandler(this, 8))
        findViewById<View>(R.id.view_import_pbbv).setDefaultThrottledClickListener(ClickActions(this, 10))

        // Tablets get 5 columns and other devices 3. With the item animator removed,
        // notifyDataSetChanged and selection changes redraw without item animations.
        val isTablet = TabletUtils.isTablet(this)
        val spanCount = if (isTablet) 5 else 3
        photoRCV.layoutManager = GridLayoutManager(this, spanCount)
        photoRCV.addItemDecoration(
            RecyclerSpacingDecoration(this))
        photoRCV.itemAnimator = null
        photoRCV.adapter = photoAdapter

        val config = ScrollerConfig()
        val helper = DragSelectHelper(this)
        config.helper = helper;

        val style = ScrollerConfig.ScrollerStyle.Simple
        config.style = style

        val scroller = DragSelectScroller()
        scroller.scrollTask = AutoScrollRunnable(scroller)
        // The auto-scroll edge zone is 56 dp converted with the system density, so a density of
        // 3.0 gives 168 px. reset() clears the scroller's state before it is attached as a touch
        // listener.
        scroller.edgeSize = (Resources.getSystem().getDisplayMetrics().density * 56.0f).toInt()
        scroller.allowAboveTop = true
        scroller.allowBelowBottom = true
        scroller.reset()
        scroller.selectionListener = config
        this.fastScroller = scroller
        photoRCV.addOnItemTouchListener(scroller)

        EventLogger.logEvent("import", "import_show")
    }

    fun loadPhotosAsync() {
        launch(Dispatchers.Main) { finishResultCoroutine() }
    }

    /**
     * Loading starts on the main dispatcher in the activity's coroutine scope. Level 2 is treated
     * as full access: it is recorded and the hint is hidden. Any other level keeps the hint
     * visible.
     */
    fun refreshPermissionState() {
        launch(Dispatchers.Main) { loadAllPhotoData() }

        if (storagePermissionState == 2) {
            DebugPrefs.recordFullAccess(this)
            if (permissionHintView != null) {
                permissionHintView!!.setVisibility(View.GONE)
            }
        } else {
            if (permissionHintView != null) {
                permissionHintView!!.setVisibility(View.VISIBLE)
            }
        }

        // Both dialogs are dismissed and set to null, so a later denial builds fresh instances.
        if (permissionDialog != null && permissionDialog!!.isShowing()) {
            permissionDialog?.dismiss()
        }
        permissionDialog = null
        if (importDialog != null && importDialog!!.isShowing()) {
            importDialog?.dismiss()
        }
        importDialog = null
    }

    /**
     * The dialog is created lazily with request code 1003, which onActivityResult answers. show()
     * is skipped while the dialog is already visible.
     */
    fun showImportDialog() {
        if (importDialog == null) {
            importDialog = StorageSetDialog(this, 1003, AlbumPermissionCallback(this))
            importDialog!!.initContent()
        }
        if (importDialog == null || !importDialog!!.isShowing()) {
            importDialog?.show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import
    }

    fun canImportMore(): Boolean {
        if (!thisLogic.isMultiPage()) return true
        val size = AlbumCache.holder.getInstance().selectedPhotos.size
        return size >= thisLogic.captureType.maxCount
    }

    /**
     * Selection flips as a whole: if every photo is checked, all are cleared, and otherwise all
     * are checked. The bottom bar then reflects the new count.
     */
    fun toggleSelectAll() {
        photoAdapter?.let {
            if (it.isAllChecked()) {
                it.selectAll(false)
            } else {
                it.selectAll(true)
            }
        }
        updateBottomBar()
        EventLogger.logEvent("import", "import_all_click")
    }

    /**
     * Sets up a drag-selection anchor at pos, with the range start, last index and lowest and
     * highest selected all equal to pos. The listener is then told about the change. This does
     * nothing when the capture state is both single-sided and multi-page.
     */
    fun highlightPosition(pos: Int) {
        if (thisLogic.isSingleSided() && thisLogic.isMultiPage()) return
        fastScroller?.let { selector ->
            selector.active = true
            selector.rangeStart = pos
            selector.lastIndex = pos
            selector.lowestSelected = pos
            selector.highestSelected = pos
            selector.selectionListener?.onSelectionChanged(pos)
        }
    }

    /**
     * A photo with an empty path is ignored. In single-sided mode one pick is enough, so the
     * photos are loaded and processed right away. Other modes only refresh the bottom bar.
     */
    fun onPhotoSelected(photo: PhotoItem) {
        if (photo.path.length == 0) {
            return
        }
        if (thisLogic.isSingleSided()) {
            loadPhotosAsync()
        } else {
            updateBottomBar()
        }
    }

    /**
     * The grid is reloaded only when the album name changes. The adapter's own list is cleared and
     * refilled in place, then fully rebound.
     */
    override fun onAlbumChanged(album: Album) {
        val currentName = currentAlbum?.name
        val newName = album.name
        if (newName != currentName) {
            albumNameTV.setText(newName)
            currentAlbum = album
            photoAdapter?.let { 
                val newPhotos = AlbumCache.holder.getInstance().getPhotosInAlbum(this, newName)
                val photosList = it.photos
                photosList.clear()
                photosList.addAll(newPhotos)
                it.notifyDataSetChanged()
            }

            EventLogger.logEvent("import", "import_album_change")
        }

        // Select-all is hidden for the album named by that string resource. The check below then
        // hides it for single-sided or multi-page modes, whatever the album.
        if (newName == getString(R.string.myphotosend_motion_import)) {
            selectAllTV.setVisibility(View.GONE)
            selectAllIV.setVisibility(View.GONE)
        } else {
            selectAllTV.setVisibility(View.VISIBLE)
            selectAllIV.setVisibility(View.VISIBLE)
        }

        if (thisLogic.isSingleSided() || thisLogic.isMultiPage()) {
            selectAllTV.setVisibility(View.GONE)
            selectAllIV.setVisibility(View.GONE)
        }

        // Picking an album also closes the album popup and resets the selector icon.
        if (albumPopupWindow != null) {
            albumPopupWindow?.dismiss()
            albumPopupWindow = null
            albumSelectedStateIV.setSelected(false)
        }
    }

    /**
     * The preview shows the most recently selected photo, loaded by Glide at 30% of the view size,
     * and the bar is hidden when nothing is selected. The import button text and its compound
     * drawables get the same color. The color is opaque white when canImportMore() is true, and
     * white at alpha 0x88 (about 53%) otherwise. Empty drawable slots are skipped.
     */
    fun updateBottomBar() {
        val selected = AlbumCache.holder.getInstance().selectedPhotos
        val base = selected.lastOrNull()
        if (base == null) {
            selectedBottomView.setVisibility(View.GONE)
        } else {
            selectedBottomView.setVisibility(View.VISIBLE)

            try {
                val mgr = com.bumptech.glide.Glide.with(this)
                val target = mgr
                    .load(base.path)
                    .centerCrop()
                target.sizeMultiplier(0.3f)
                target.into(bottomViewPreviewIV)
            } catch (e: Throwable) {
                ErrorLogger.logError("spfaa", e)
            }

            bottomViewCountTV.setText(selected.size.toString())
        }
        photoAdapter?.let {
            selectAllIV.setSelected(it.isAllChecked())
        }
        val enabledColor = Color.parseColor(if (canImportMore()) "#FFFFFFFF" else "#88FFFFFF")
        importTVBT.setTextColor(enabledColor)
        val drawables = importTVBT.compoundDrawables
        for (drawable: Drawable? in drawables) {
            drawable?.setTint(enabledColor)
        }
    }

    /**
     * The method does nothing when no album is current. In single-sided mode, tapping a photo goes
     * straight to processing instead of opening the preview. Otherwise the preview gets the album
     * name, position and capture type code, and replies under request 111.
     */
    fun openPhotoPreview(allPhotoModelList: ArrayList<PhotoItem>, position: Int) {
        val albumName = currentAlbum?.name ?: return
        if (thisLogic.isSingleSided()) {
            loadPhotosAsync()
            return
        }
        val captureType = thisLogic.captureType
        val intent = Intent(this, AlbumPhotoPreviewActivity::class.java)
        intent.putExtra("es_an", albumName)
        intent.putExtra("ei_cp", position)
        intent.putExtra("ei_cadt", captureType.code)

        startActivityForResult(intent, 111)

        EventLogger.logEvent("import", "imgdetails_click")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the import dialog, polling stops and the level is re-read. If the level
        // is still zero and no runtime request is pending, the dialog is shown again.
        if (1003 == requestCode) {
            messageHandler.removeCallbacksAndMessages(null as Any?)
            storagePermissionState = MediaPermissions.getStoragePermissionLevel(this)
            if (storagePermissionState != 0) {
                refreshPermissionState()
            } else if (!permissionRequested) {
                showImportDialog()
            }
        } else if (requestCode == 111) {
            // PhotoPreview result
            when (resultCode) {
                // Both preview results rebind the grid and bottom bar, because the preview may
                // have changed the shared selection. Codes 1003 and 2103 also start photo loading.
                1002, 2102 -> {
                    photoAdapter?.notifyDataSetChanged()
                    updateBottomBar()
                }

                1003, 2103 -> {
                    photoAdapter?.notifyDataSetChanged()
                    updateBottomBar()
                    loadPhotosAsync()
                }
            }
        }
    }

    override fun onBackPressed() {
        // An open album popup takes the first back press, so the activity closes only on a later
        // one.
        if (albumPopupWindow != null) {
            albumPopupWindow!!.dismiss()
            albumPopupWindow = null
            albumSelectedStateIV.setSelected(false)
            return
        }
        super.onBackPressed()

    }

    override fun onDestroy() {
        super.onDestroy()
        messageHandler.removeCallbacksAndMessages(null)
        // Clears the shared AlbumCache instance, so the next picker starts with a fresh one.
        AlbumCache.instance = null
    }

    companion object {
        /**
         * This code is for the runtime permission request. It differs from 1003, which is used for
         * the import dialog, and 111, which is used for the preview.
         */
        private const val REQUEST_CODE_RESTORE_STORAGE = 1002
        const val DEFAULT_MODE: Int = 0
    }
}
