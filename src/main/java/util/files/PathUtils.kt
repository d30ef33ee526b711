package util.files

import java.util.UUID

/** 路径处理工具类. */
object PathUtils {

    /**
     * 根据 kind + relativePath 生成稳定的 UUID 字符串（MD5风格）
     *
     * @param kind 类型.
     * @param relativePath 相对路径.
     *
     * @return UUID.
     */
    fun toUuid(kind: String, relativePath: String): String {
        // The NUL separator keeps pairs such as ("ab", "c") and ("a", "bc") from building the same
        // key.
        val key = "$kind\u0000$relativePath"
        val bytes = key.toByteArray(Charsets.UTF_8)
        // The MD5-based name UUID maps equal inputs to the same string every time.
        return UUID.nameUUIDFromBytes(bytes).toString()
    }

    /**
     * 拼接目录和文件名，目录为空时直接返回文件名.
     *
     * @param dirPath 目录.
     * @param fileName 文件名.
     *
     * @return 拼接后的路径.
     */
    fun joinPath(
        dirPath: String,
        fileName: String
    ): String {
        if (dirPath.isEmpty()) {
            return fileName
        }
        return "$dirPath/$fileName"
    }
}
