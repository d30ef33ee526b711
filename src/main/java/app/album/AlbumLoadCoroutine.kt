/*
 * Queries device images, groups them by bucket id into albums, and stores both photos and albums
 * on the AlbumCache, with an all-photos album first. Any Throwable is logged and leaves the
 * cache's earlier lists and selection untouched.
 */
package app.album

import android.content.Context
import app.log.ErrorLogger
import media.images.ImageLister
import media.Album
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache

class AlbumLoadCoroutine(private val context: Context, private val helper: AlbumCache) {

    suspend fun loadAllPhoto() {
        try {
            val allPhotos = ArrayList(ImageLister.queryImages(context))
            // Build albums from photos
            val albumMap = HashMap<String, Album>()
            for (photo in allPhotos) {
                // The first photo seen in a bucket sets its cover path; three photos in bucket A
                // give one album with count 3 and the first photo's path.
                if (albumMap.containsKey(photo.bucketId)) {
                    albumMap[photo.bucketId]?.let { it.count++ }
                } else {
                    albumMap[photo.bucketId] = Album(
                        photo.bucketId, photo.path, 1
                    )
                }
            }
            val allPhotosAlbum = Album(
                context.getString(R.string.all_photos), allPhotos.firstOrNull()?.path ?: "", allPhotos.size
            )
            val allAlbums = ArrayList<Album>()
            allAlbums.add(allPhotosAlbum)
            // Bucket albums come from a HashMap, so their order after the all-photos entry is not
            // fixed.
            allAlbums.addAll(albumMap.values)
            helper.photos = allPhotos
            helper.albums = allAlbums
            // Old selections are cleared because they refer to the lists just replaced.
            helper.selectedPhotos.clear()

        }catch (e: Throwable){
            ErrorLogger.logError("ashla" , e)
        }

    }
}
