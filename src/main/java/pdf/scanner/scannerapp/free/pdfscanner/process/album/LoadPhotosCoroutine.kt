/*
 * Loads photos and albums into the shared cache, copies the photos into the grid adapter, then
 * shows either the gesture guide or a debug hint and refreshes the bottom bar.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import android.view.View
import guide.GestureGuideDialog
import app.album.AlbumLoadCoroutine
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugTools
import app.data.AppSettings

// 加载全部照片与相册数据，刷新界面并按条件展示引导弹窗
suspend fun SelectPhotoFromAlbumActivity.loadAllPhotoData() {
    val cache = AlbumCache.holder.getInstance()

    AlbumLoadCoroutine(this, cache).loadAllPhoto()

    val photoList = cache.photos ?: ArrayList()
    photoAdapter?.let { adapter ->
        val adapterPhotos = adapter.photos
        adapterPhotos.clear()
        adapterPhotos.addAll(photoList)
        adapter.notifyDataSetChanged()
    }

    val albumList = cache.albums ?: ArrayList()
    // Null albums or an empty album list leaves currentAlbum null.
    currentAlbum = albumList.firstOrNull()

    extraView?.visibility = if (photoList.isNotEmpty()) View.VISIBLE else View.GONE

    // 最大选择数大于2、引导尚未显示过且照片不少于6张时展示引导弹窗
    if (thisLogic.captureType.maxCount > 2 && !AppSettings.getInstance(this).isPbShowed() && photoList.size >= 6) {
        val guideDialog = GestureGuideDialog()
        guideDialog.maxItems = photoList.size
        guideDialog.showDialog(supportFragmentManager)
    } else {
        DebugTools.showHint(this)
    }

    updateBottomBar()
}
