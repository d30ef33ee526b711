/*
 * Checks and requests storage, media and camera permissions across Android versions and remembers
 * denials. handlePermissionResult writes a denial time under pl_prf_ct for camera or pl_prf_rst
 * for storage, and the request methods read those keys. With no stored time they launch the system
 * request; otherwise they report whether a rationale should be shown. The return codes 1, 2 and 3
 * mean request launched, rationale due and no rationale due.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.language.AppPreferences
import app.time.MonotonicClock
import app.ui2.BaseActivity

/**
 * 权限处理器
 * 支持存储空间和相机权限
 */
object MediaPermissions {

    /**
     * Chosen once when the object is initialised; TIRAMISU is tested first since API 33+ also
     * passes the Q test. API 33+ reads images only, 29 to 32 reads storage, and older versions
     * also write.
     */
    val storagePermissions = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES
        )
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        else -> arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * 检查是否应向用户说明相机权限的用途
     * @return true 如果应显示相机权限说明
     */
    fun hasCameraPermission(activity: BaseActivity): Boolean {
        // The result is the rationale flag for CAMERA, taken through hasAnyPermission.
        return hasAnyPermission(activity, cameraPermissions)
    }

    /**
     * 检查是否有存储空间访问权限
     *
     * @param context Context
     * @return true 如果有权限，false 如果没有权限
     */
    fun hasStorageAccess(context: Context): Boolean {
        // Android 10+ (API 29+) 不检查存储权限
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29+ this never consults grants; getStoragePermissionLevel gives the actual
            // state there.
            true
        } else {
            // 低于 Android 10 需要读取权限
            hasAllPermissions(context, storagePermissions)
        }
    }

    /**
     * 获取当前存储权限级别
     * @return 0=无权限, 1=有限访问(部分媒体), 2=完全访问
     */
    fun getStoragePermissionLevel(context: Context): Int {
        // 1. 完全访问
        if (hasAllPermissions(context, storagePermissions)) {
            // Full access means every entry of storagePermissions, so on API 28 and below both
            // read and write must be granted.
            return 2
        }

        // 2. 有限访问 (Android 14+ 部分媒体权限)
        // READ_MEDIA_VISUAL_USER_SELECTED 是 Android 14 专属
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            hasAllPermissions(context, arrayOf(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
        ) {
            // Reached only when full access failed: on API 34 with just user-selected photos
            // granted, the level is 1.
            return 1
        }

        return 0
    }

    /**
     * 检查是否已授予所有权限
     *
     * @param context Context
     * @return true 如果有所有权限，false 如果有任何权限未被授予
     */
    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean {
        // Stops at the first permission not granted; an empty array returns true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * 检查权限列表中是否有任何一个权限应向用户显示权限说明
     *
     * @param activity Activity实例，用于权限说明检查
     * @param permissions 权限数组
     * @return 如果任何一个权限应显示说明则返回true，否则返回false
     */
    fun hasAnyPermission(activity: Activity, permissions: Array<String>): Boolean {
        // any stops at the first permission needing a rationale; an empty array returns false.
        return permissions.any {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }
    }

    /**
     * 检查两组权限是否相同
     *
     * @param array1 第一组权限数组
     * @param array2 第二组权限数组
     * @return 如果两组权限包含相同的元素（不考虑顺序）则返回true，否则返回false
     */
    private fun isSamePermissionSet(array1: Array<out String>, array2: Array<String>): Boolean {
        // Sizes must match and each element of array1 must appear in array2, so duplicates are not
        // counted: [A, A] matches [A, B].
        return array1.size == array2.size && array1.all { it in array2 }
    }

    /**
     * Returns 1 after launching the camera request, 2 when a denial is recorded and a rationale
     * should show, and 3 when a denial is recorded but no rationale is due.
     */
    fun requestCameraPermission(
        activity: BaseActivity,
        requestCode: Int,
        isPermissionRationale: Boolean,
    ): Int {
        val permissions = cameraPermissions
        // Without the rationale flag the request is always launched, ignoring any recorded denial.
        if (!isPermissionRationale) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            return 1
        }
        // Camera denial time written by handlePermissionResult; 0 means none recorded yet.
        val value =
            AppPreferences.getInstance(activity).prefs.getLong("pl_prf_ct", 0L)
        return if (value > 0L) {
            if (hasAnyPermission(activity, permissions)) {
                2
            } else {
                3
            }
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            1
        }
    }

    /**
     * 请求存储权限并进行检查
     *
     * @param activity Activity实例，用于权限请求
     * @param requestCode 权限请求码，用于标识权限请求
     * @param isPermissionRationale
     * 为true时根据已记录的拒绝时间判断权限状态
     * @return int权限请求结果状态：1表示已发起权限请求，2表示应显示权限说明，3表示不应显示权限说明
     */
    fun requestStoragePermission(
        activity: Activity,
        requestCode: Int,
        isPermissionRationale: Boolean,
    ): Int {
        val permissions = storagePermissions
        if (!isPermissionRationale) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            return 1
        }

        // Storage denial time, written by handlePermissionResult for the storage set or for the
        // API 34 media pair.
        val value = AppPreferences.getInstance(activity)
            .prefs.getLong("pl_prf_rst", 0L)
        return if (value > 0L) {
            if (hasAnyPermission(activity, permissions)) {
                2
            } else {
                3
            }
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            1
        }
    }

    /**
     * On API 34+ both image permissions are asked for, so partial photo access can be granted.
     * Below that, the storage request is always launched and its return code is dropped.
     */
    fun requestMediaPermission(act: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14+
            ActivityCompat.requestPermissions(
                act,
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED // 允许选择部分照片
                ),
                requestCode
            )
        } else {
            requestStoragePermission(act, requestCode, false)
        }
    }

    /**
     * Delegates unchanged, with the same return codes as requestStoragePermission.
     */
    fun requestStorageAndCheck(act: Activity, requestCode: Int, isPermissionRationale: Boolean): Int {
        return requestStoragePermission(act, requestCode, isPermissionRationale)
    }

    /**
     * 处理权限请求结果，未全部授予时记录拒绝时间
     *
     * @param context 上下文，用于读写偏好设置
     * @param p 权限字符串数组，表示请求的权限列表
     * @param r 整型数组，表示每个权限的授权结果，PackageManager.PERMISSION_GRANTED表示授权
     * @return Boolean 是否所有权限都被授权
     */
    fun handlePermissionResult(context: Context, p: Array<out String>, r: IntArray): Boolean {
        // No results count as not granted and record no denial.
        if (r.isEmpty()) return false

        val allGranted = r.all {
            it == PackageManager.PERMISSION_GRANTED
        }
        if (!allGranted) {
            // 记录被拒绝的时间
            if (isSamePermissionSet(p, cameraPermissions)) {
                // Request methods treat any stored value above 0 as a recorded camera denial.
                AppPreferences.getInstance(context).putLong(
                    "pl_prf_ct",
                    MonotonicClock.nowMillis()
                )// 防止时间回跳
            } else if (isSamePermissionSet(p, storagePermissions) ||
                isSamePermissionSet(
                    p,
                    arrayOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    )
                ) && r.none { it == PackageManager.PERMISSION_GRANTED }
            ) {
                // Reached for a denied storagePermissions set, or for the media pair only when
                // none is granted, since && binds tighter than ||. On API 34, r = [DENIED,
                // GRANTED] for that pair writes nothing.
                AppPreferences.getInstance(context).putLong(
                    "pl_prf_rst",
                    MonotonicClock.nowMillis()
                )// 防止时间回跳
            }
        }
        return allGranted
    }

    /**
     * 打开应用设置页面，用于权限管理
     *
     * @param activity 当前Activity实例，用于启动设置页面
     * @param requestCode 请求码，用于标识该Activity的返回结果
     */
    fun openAppSettings(activity: Activity, requestCode: Int) {
        // A failure to start settings is only printed; the caller gets no signal.
        try {
            // 创建一个Intent用于跳转到系统应用详情设置页面
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // 设置Intent的数据，包含当前应用包名从而跳转到指定应用的设置页面
                data = Uri.fromParts("package", activity.packageName, null)
            }
            // 启动设置页面并等待用户操作结果
            activity.startActivityForResult(intent, requestCode)
        } catch (err: Exception) {
            // 捕获可能发生的异常，避免应用崩溃，并打印异常堆栈信息用于调试
            err.printStackTrace()
        }
    }

}
