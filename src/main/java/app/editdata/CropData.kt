/*
 * Stores an image's crop quadrilateral as two optional lists of eight normalized coordinates, one
 * automatic and one manual, and converts them to and from a JSON string. CropDataUtils puts lists
 * onto an AiFile and reads them back with a fallback order: the manual list, then the automatic
 * list, then the full-image default. It can scale the chosen points to pixel Points and rotate
 * both lists a quarter turn in place. The comparison helpers treat coordinates within 0.0001 of
 * each other as equal.
 */
package app.editdata

import ai.file.model.AiFile
import android.graphics.Point
import app.log.ErrorLogger
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.absoluteValue

/**
 * Both lists use the corner order of defaultPoints. The helpers below treat a list as usable only
 * when it holds exactly eight values.
 */
data class CropData(
    //归一化的裁切点，可直接存数据库
    //左上X,左上Y,右上X,右上Y,左下X,左下Y,右下X,右下Y
    var autoCropPointList: ArrayList<Float>? = null,
    var manualCropPointList: ArrayList<Float>? = null
) {

    object CropDataUtils {
        /**
         * Each list that is present is written under its own key and absent ones are left out, so
         * parse leaves them null again. A null CropData gives an empty string, which parse turns
         * back into null.
         */
        fun toJson(cropData: CropData?): String {
            cropData ?: return ""
            val jsonObject = JSONObject()
            cropData.autoCropPointList?.let {
                val jsonArray = JSONArray()
                it.forEach { it2 ->
                    jsonArray.put(it2)
                }
                jsonObject.put("ja_a", jsonArray)
            }
            cropData.manualCropPointList?.let {
                val jsonArray = JSONArray()
                it.forEach { it2 ->
                    jsonArray.put(it2)
                }
                jsonObject.put("ja_m", jsonArray)
            }
            return jsonObject.toString()
        }

        /**
         * If the JSON fails partway, the error is logged and the CropData is still returned with
         * whatever lists were read before the failure. A malformed string therefore gives a
         * non-null result whose lists may be null.
         */
        fun parse(cropJson: String): CropData? {
            if (cropJson.isEmpty()) {
                return null
            }
            val cropData = CropData()
            try {
                val jobj = JSONObject(cropJson)
                if (jobj.has("ja_a")) {
                    val ja = jobj.getJSONArray("ja_a")
                    val cropDataList = ArrayList<Float>()
                    for (i in 0 until ja.length()) {
                        // getDouble accepts any stored number, which is then narrowed back to
                        // Float.
                        cropDataList.add(ja.getDouble(i).toFloat())
                    }
                    cropData.autoCropPointList = cropDataList
                }
                if (jobj.has("ja_m")) {
                    val ja = jobj.getJSONArray("ja_m")
                    val cropDataList = ArrayList<Float>()
                    for (i in 0 until ja.length()) {
                        cropDataList.add(ja.getDouble(i).toFloat())
                    }
                    cropData.manualCropPointList = cropDataList
                }
            } catch (e: Exception) {
                ErrorLogger.logError(TAG, e)
            }
            return cropData
        }

        /**
         * Creates the CropData on first use so points can be set on a file that had none. The list
         * is stored by reference, not copied.
         */
        fun setManualCropPoints(file: AiFile, list: ArrayList<Float>) {
            if (file.cropData == null) {
                file.cropData = CropData()
            }
            file.cropData?.manualCropPointList = list
        }

        fun setAutoCropPoints(file: AiFile, cropPoints: ArrayList<Float>) {
            if (file.cropData == null) {
                file.cropData = CropData()
            }
            file.cropData?.autoCropPointList = cropPoints
        }

        /**
         * Skips any list that does not hold exactly eight values. A stored list is returned
         * itself, not a copy, so changing the result changes the file's crop data.
         */
        fun getCropPoints(file: AiFile): ArrayList<Float> {
            file.cropData?.manualCropPointList?.let {
                if (it.size == 8) {
                    return it
                }
            }
            file.cropData?.autoCropPointList?.let {
                if (it.size == 8) {
                    return it
                }
            }
            //默认的裁切点
            return arrayListOf(
                0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f
            )
        }

        /**
         * Multiplies each normalized x by width and each y by height, then truncates toward zero.
         * The result is four Points in top-left, top-right, bottom-left, bottom-right order; for
         * example 0.5, 0.25 on a 1000 by 800 image gives Point(500, 200).
         */
        fun getScaledCropPoints(file: AiFile, width: Int, height: Int): ArrayList<Point> {
            val cropPoints = getCropPoints(file)
            val pointList = ArrayList<Point>()
            val widthFloat = width.toFloat()
            val heightFloat = height.toFloat()
            var index = 0
            while (index < 8) {
                val x = (cropPoints[index] * widthFloat).toInt()
                val y = (cropPoints[index + 1] * heightFloat).toInt()
                pointList.add(Point(x, y))
                index += 2
            }
            return pointList
        }

        /**
         * Rewrites both lists in place for a quarter turn of the image. Lists without exactly
         * eight values are left unchanged.
         */
        fun rotatePoints(file: AiFile, isClockwise: Boolean) {
            if (isClockwise) {
                file.cropData?.autoCropPointList?.let {
                    if (it.size == 8) {
                        // The copy is needed because later assignments read indices that earlier
                        // assignments have already overwritten.
                        val cpClone = ArrayList(it)
                        //左上
                        it[0] = 1f - cpClone[5]
                        it[1] = cpClone[4]
                        //右上
                        it[2] = 1f - cpClone[1]
                        it[3] = cpClone[0]
                        //左下
                        it[4] = 1f - cpClone[7]
                        it[5] = cpClone[6]
                        //右下
                        it[6] = 1f - cpClone[3]
                        it[7] = cpClone[2]
                    }
                }
                file.cropData?.manualCropPointList?.let {
                    if (it.size == 8) {
                        val cpClone = ArrayList(it)
                        //左上
                        it[0] = 1f - cpClone[5]
                        it[1] = cpClone[4]
                        //右上
                        it[2] = 1f - cpClone[1]
                        it[3] = cpClone[0]
                        //左下
                        it[4] = 1f - cpClone[7]
                        it[5] = cpClone[6]
                        //右下
                        it[6] = 1f - cpClone[3]
                        it[7] = cpClone[2]
                    }
                }
            } else {
                file.cropData?.autoCropPointList?.let {
                    if (it.size == 8) {
                        val cpClone = ArrayList(it)
                        //左上
                        it[0] = cpClone[3]
                        it[1] = 1f - cpClone[2]
                        //右上
                        it[2] = cpClone[7]
                        it[3] = 1f - cpClone[6]
                        //左下
                        it[4] = cpClone[1]
                        it[5] = 1f - cpClone[0]
                        //右下
                        it[6] = cpClone[5]
                        it[7] = 1f - cpClone[4]
                    }
                }
                file.cropData?.manualCropPointList?.let {
                    if (it.size == 8) {
                        val cpClone = ArrayList(it)
                        //左上
                        it[0] = cpClone[3]
                        it[1] = 1f - cpClone[2]
                        //右上
                        it[2] = cpClone[7]
                        it[3] = 1f - cpClone[6]
                        //左下
                        it[4] = cpClone[1]
                        it[5] = 1f - cpClone[0]
                        //右下
                        it[6] = cpClone[5]
                        it[7] = 1f - cpClone[4]
                    }
                }
            }
            // After rotation, each value in the automatic list is clamped into the 0 to 1 range.
            file.cropData?.autoCropPointList?.let {
                for (index in it.indices) {
                    if (it[index] < 0) {
                        it[index] = 0f
                    }
                    if (it[index] > 1) {
                        it[index] = 1f
                    }
                }
            }
        }

        /**
         * Returns true only when the manual list holds eight values matching the default corners
         * within 0.0001. A missing or short manual list gives false.
         */
        fun isFullImage(file: AiFile): Boolean {
            val cpList = file.cropData?.manualCropPointList
            if (cpList == null || cpList.size != 8) {
                return false
            }
            //左上
            if (cpList[0] > 0.0001f || cpList[1] > 0.0001f) {
                return false
            }
            //右上
            if ((cpList[2] - 1).absoluteValue > 0.0001f
                || cpList[3] > 0.0001f
            ) {
                return false
            }
            //左下
            if (cpList[4] > 0.0001f
                || (cpList[5] - 1).absoluteValue > 0.0001f
            ) {
                return false
            }
            //右下
            if ((cpList[6] - 1).absoluteValue > 0.0001f
                || (cpList[7] - 1).absoluteValue > 0.0001f
            ) {
                return false
            }
            return true
        }

        /**
         * Checks only that a list is present, so an empty or short list still counts as a crop.
         */
        fun hasCrop(file: AiFile): Boolean {
            val cd = file.cropData
            return cd != null && (cd.autoCropPointList != null || cd.manualCropPointList != null)
        }

        /**
         * A missing or short manual list counts as matching, while a usable manual list with no
         * usable automatic list does not. Otherwise every pair of values must differ by at most
         * 0.0001.
         */
        fun isManualSameAsAuto(file: AiFile): Boolean {
            val manual = file.cropData?.manualCropPointList
            if (manual == null || manual.size != 8) {
                return true
            }
            val auto = file.cropData?.autoCropPointList
            if (auto == null || auto.size != 8) {
                return false
            }
            for (index in manual.indices) {
                if ((manual[index] - auto[index]).absoluteValue > 0.0001f) {
                    return false
                }
            }
            return true
        }
    }

    companion object {
        private const val TAG = "cdjt"

        //四角点按成对的x，y归一化后的比例，可直接乘实际宽/高拿到实际的裁切框，
        //顺序按左上，右上，左下，右下
        @JvmField
        val defaultPoints = arrayListOf(
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
        )
    }
}
