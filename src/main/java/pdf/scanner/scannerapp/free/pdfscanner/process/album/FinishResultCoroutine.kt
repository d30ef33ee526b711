/*
 * Hands the picked photo paths, in pick order, to thisLogic.returnSelectedPaths, or finishes the
 * activity when nothing is picked; the multi-page event is logged only for two or more paths.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import analytics.EventLogger

// 照片选择完成，收集已选照片路径交给处理逻辑，多选时记录埋点
suspend fun SelectPhotoFromAlbumActivity.finishResultCoroutine() {
    val snapshot = ArrayList(AlbumCache.holder.getInstance().selectedPhotos)

    if (snapshot.isEmpty()) {
        finish()
        return
    }

    // 提取所有选中照片的路径
    val pathList = ArrayList<String>()
    for (item in snapshot) {
        pathList.add(item.path)
    }

    thisLogic.returnSelectedPaths(pathList)

    // 多选超过一张时记录多页完成埋点
    if (pathList.size > 1) {
        EventLogger.logEvent("multicrop_ask", "multi_page_ok")
    }
}
