/*
 * Holds one shared album-picker state (loaded photos, albums and the ordered list of picked
 * photos), obtained through Holder.getInstance, which creates it lazily under a lock with an empty
 * selection. Selection methods match photos by id, not reference, and keep each photo's selected
 * flag in step with whether it is in selectedPhotos.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.album

import app.ads2.BaseStatusBarActivity
import app.log.ErrorLogger
import media.Album
import media.PhotoItem
import pdf.scanner.scannerapp.free.pdfscanner.R

// 相册选择器共享状态缓存，多个界面之间共享相册数据、已选照片
class AlbumCache {

    // 所有照片集合
    var photos: ArrayList<PhotoItem>? = null

    // 相册列表
    var albums: ArrayList<Album>? = null

    // 已选中的照片集合，初始为空
    lateinit var selectedPhotos: ArrayList<PhotoItem>

    companion object {

        @Volatile
        var instance: AlbumCache? = null

        val holder = Holder()

        @JvmStatic
        @JvmName("getHeldInstance")
        fun getInstance(): AlbumCache = holder.getInstance()
    }


    class Holder {
        fun getInstance(): AlbumCache {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a cache.
            return instance ?: synchronized(this) {
                instance ?: AlbumCache().also {
                    it.selectedPhotos = ArrayList()
                    instance = it
                }
            }
        }
    }

    // 获取指定相册中的所有照片，albumName为指定名称，或传入"最近"获取所有
    fun getPhotosInAlbum(activity: BaseStatusBarActivity, albumName: String): ArrayList<PhotoItem> {
        // A fresh list is built on each call, so callers may change it freely; a null photos list
        // yields an empty result.
        val result = ArrayList<PhotoItem>()

        // "最近"相册返回全部照片
        if (albumName == activity.getString(R.string.recent)) {
            result.addAll(photos ?: ArrayList())
            return result
        }

        // 按名称过滤
        photos?.forEach { photo ->
            if (photo.albumName == albumName) {
                result.add(photo)
            }
        }
        return result
    }

    // 在已选列表中查找与目标ID匹配的项
    fun findSelectedPhoto(target: PhotoItem): PhotoItem? {
        selectedPhotos.forEach { photo ->
            if (photo.id == target.id) {
                return photo
            }
        }
        return null
    }

    // 返回已选列表的副本
    fun snapshotSelectedPhotos(): ArrayList<PhotoItem> {
        return ArrayList(selectedPhotos)
    }

    // 选中指定照片并加入已选列表
    fun selectPhoto(photo: PhotoItem) {
        // 空路径不允许选中
        if (photo.path.isEmpty()) {
            return
        }

        photo.selected = true

        // 避免重复添加
        var alreadySelected = false
        // Duplicates are detected by id, so a different object for an already picked photo is not
        // added again.
        selectedPhotos.forEach { it ->
            if (it.id == photo.id) {
                alreadySelected = true
                return@forEach
            }
        }
        if (!alreadySelected) {
            selectedPhotos.add(photo)
        }
    }

    /** The preview's check mark: a selected photo is taken out of the selection, another one put in. */
    fun toggleSelection(photo: PhotoItem) {
        if (findSelectedPhoto(photo) != null) {
            removeSelectedPhoto(photo)
            photo.selected = false
        } else {
            selectPhoto(photo)
        }
    }

    // 取消选中指定照片，重置路径与选中状态
    fun clearPhotoSelection(photo: PhotoItem) {
        try {
            // An empty path makes the photo unselectable from then on, since selectPhoto rejects
            // it; selectedPhotos is left alone, so callers must also remove it.
            photo.path = ""
            photo.selected = false

            // 同步更新所有照片列表中第一个对应条目的状态
            photos?.firstOrNull { it.id == photo.id }?.let {
                it.path = ""
                it.selected = false
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("ashup", e)
        }
    }


    // 从已选列表中移除指定照片，同时重置选中状态
    fun removeSelectedPhoto(target: PhotoItem) {
        try {
            target.selected = false

            for (index in selectedPhotos.indices) {
                if (selectedPhotos[index].id != target.id) {
                    continue
                }
                // Breaking right after removeAt keeps the loop from indexing past the shortened
                // list; only the first id match is removed.
                selectedPhotos.removeAt(index)
                break
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("ashup", e)
        }
    }
}
