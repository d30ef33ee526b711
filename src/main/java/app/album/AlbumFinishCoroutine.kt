/*
 * Finishes an album pick. For each chosen photo it gets a cache page from CacheFileHelper
 * according to the capture type's action and records the photo path on that page. Then, on the
 * main thread, it either sets a result code for the caller or opens the crop screen, and finally
 * closes the picking activity. It reads the activity and captureType from AlbumCaptureState.
 * Before adding pages it may create the CacheFileHelper singleton's current document, or load it
 * from ids in the intent. The page loop runs on the caller's dispatcher; only the navigation block
 * is switched to Main.
 */
package app.album

import ai.file.model.AiFile
import app.cachefile.CacheFileHelper
import app.data.AppSettings
import app.data.FileDataRepo
import document.ActionType
import document.AiDocumentType
import document.DocTypeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class AlbumFinishCoroutine(
    private val selectedPaths: ArrayList<String>,
    private val helper: AlbumCaptureState

) {

    suspend fun finishSelected() {
        // Multi-page crop needs both more than one photo and the isBiscpEnabled setting, so a
        // single photo always gives false.
        val isMulti: Boolean = selectedPaths.size > 1 && AppSettings.getInstance(helper.activity).isBiscpEnabled()

        for (i in selectedPaths.indices) {

            var curTempPicFile: AiFile? = null
            var pictureFilePath = selectedPaths[i]

            when (helper.captureType.actionType) {

                ActionType.CREATE_NEW -> {
                    // Once a current document exists, later photos skip this lookup; if no folder
                    // matches the id (0 when the extra is absent), no document is created here.
                    if (CacheFileHelper.getInstance(helper.activity).currentDocument == null) {
                        val folderId = helper.activity.intent.getLongExtra("el_pfi", 0)
                        val parentFolder = FileDataRepo.getInstance(helper.activity).findFolderById(folderId)
                        if (parentFolder != null) {
                            CacheFileHelper.getInstance(helper.activity).createDocument(helper.activity, parentFolder, false)
                        }
                    }
                    // Each photo gets its own new cache page, of the document kind mapped from the
                    // capture type.
                    curTempPicFile = CacheFileHelper.createCacheDoc(CacheFileHelper.getInstance(helper.activity), DocTypeMapper.toDocKind(helper.captureType))
                }

                ActionType.ADD_NEW -> {
                    if (CacheFileHelper.getInstance(helper.activity).currentDocument == null) {
                        val docId = helper.activity.intent.getLongExtra("el_adi", 0)
                        val curDoc = FileDataRepo.getInstance(helper.activity).findDocumentById(docId)
                        if (curDoc != null) {
                            CacheFileHelper.getInstance(helper.activity).setAiDocument(helper.activity, curDoc)
                        }
                    }
                    curTempPicFile = CacheFileHelper.createCacheDoc(CacheFileHelper.getInstance(helper.activity), DocTypeMapper.toDocKind(helper.captureType))
                }

                ActionType.RETAKE_FROM_RESULT -> {
                    if (CacheFileHelper.getInstance(helper.activity).currentDocument == null) {
                        val docId = helper.activity.intent.getLongExtra("el_adi", 0)
                        val curDoc = FileDataRepo.getInstance(helper.activity).findDocumentById(docId)
                        if (curDoc != null) {
                            CacheFileHelper.getInstance(helper.activity).setAiDocument(helper.activity, curDoc)
                        }
                    }
                    // A retake targets an existing page: if the file id resolves, a clone of that
                    // file receives the photo, otherwise a fresh cache page does.
                    val fileId = helper.activity.intent.getLongExtra("el_afi", 0)
                    val curFile = FileDataRepo.getInstance(helper.activity).findFileById(fileId)
                    if (curFile != null) {
                        curTempPicFile = CacheFileHelper.getInstance(helper.activity).cloneAiFile(curFile)
                    } else {
                        curTempPicFile = CacheFileHelper.createCacheDoc(CacheFileHelper.getInstance(helper.activity), DocTypeMapper.toDocKind(helper.captureType))
                    }
                }

                ActionType.RETAKE_FROM_PROCESSING -> {
                    // When this returns the same file on each pass, only the last photo's path is
                    // kept.
                    curTempPicFile = CacheFileHelper.getInstance(helper.activity).getOrCreateRetakeFile()
                }
            }

            // If no page was obtained, this photo's path is not recorded.
            curTempPicFile?.processingPicPath = pictureFilePath
        }


        // setResult, launching crop and finish all run on Main.
        withContext(Dispatchers.Main) {
            val requestCode = helper.activity.intent.getIntExtra("ei_rc", -1)
            // Request code 101 sends the pages back to the caller with result 236 instead of
            // opening crop; with no extra, the default -1 takes the crop path.
            if (requestCode == 101) {
                when(helper.captureType){
                    AiDocumentType.TYPE_RETAKE_CACHE_FROM_CROP -> {
                        val sourcePath = helper.activity.intent.getStringExtra("es_afrp")
                        if (sourcePath != null) {
                            val sourceFile = CacheFileHelper.getInstance(helper.activity).findAiFileByPath(sourcePath)
                            val targetFile = CacheFileHelper.getInstance(helper.activity).getOrCreateRetakeFile()
                            // moveFile is called only when the retake file actually holds a raw
                            // image or a processing picture.
                            if (sourceFile != null && (targetFile.hasRawImage(helper.activity) || targetFile.hasProcessingPic(helper.activity))) {
                                FileDataRepo.getInstance(helper.activity).moveFile(helper.activity, sourceFile, targetFile)
                            }

                        }
                    }
                    else -> {}
                }
                helper.activity.setResult(236)
            } else {
                if (helper.captureType.actionType == ActionType.CREATE_NEW) {
                    val folderId = helper.activity.intent.getLongExtra("el_pfi", 0)
                    CropActivity.Launcher.startWithType(helper.activity, 111, folderId, isMulti, helper.captureType, 208)
                } else if (helper.captureType.actionType == ActionType.ADD_NEW) {
                    val docId = helper.activity.intent.getLongExtra("el_adi", 0)
                    // ADD_NEW opens crop on the existing document id rather than on a folder.
                    CropActivity.Launcher.startEditFromCache(helper.activity, 111, docId, isMulti, null, helper.captureType)
                } else if (helper.captureType.actionType == ActionType.RETAKE_FROM_RESULT) {
                    val docId = helper.activity.intent.getLongExtra("el_adi", 0)
                    val fileId = helper.activity.intent.getLongExtra("el_afi", 0)
                    CropActivity.Launcher.startWithIds(helper.activity, 111, docId, fileId, helper.captureType)
                } else if (helper.captureType.actionType == ActionType.RETAKE_FROM_PROCESSING) {
                    // Only these two retake types are handled; any other type just finishes with
                    // no result and no crop.
                    when(helper.captureType) {
                        AiDocumentType.TYPE_RETAKE_FROM_REMOVEAL_PAGE -> {
                            val sourcePath = helper.activity.intent.getStringExtra("es_afrp")
                            if (sourcePath != null) {
                                val sourceFile = CacheFileHelper.getInstance(helper.activity).findAiFileByPath(sourcePath)
                                val targetFile = CacheFileHelper.getInstance(helper.activity).getOrCreateRetakeFile()
                                if (sourceFile != null) {
                                    if (targetFile.hasRawImage(helper.activity) || targetFile.hasProcessingPic(helper.activity)) {
                                        FileDataRepo.getInstance(helper.activity).moveFile(helper.activity, sourceFile, targetFile)
                                    }
                                }
                            }
                           // Result 316 is set even when no move happened, for example when the
                           // source path extra is missing.
                           helper.activity.setResult(316)
                        }
                        AiDocumentType.TYPE_RETAKE_FROM_INSTANT -> {
                            val sourcePath = helper.activity.intent.getStringExtra("es_afrp")
                            if (sourcePath != null) {
                                val sourceFile = CacheFileHelper.getInstance(helper.activity).findAiFileByPath(sourcePath)
                                if (sourceFile != null) {
                                    // If the source page can't be found, no crop screen opens and
                                    // the picker simply finishes.
                                    CropActivity.Launcher.startWithPage(helper.activity, 111, sourceFile)
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }

            // Every branch ends here, so the picker closes whether or not crop was launched.
            helper.activity.finish()
        }
    }
}
