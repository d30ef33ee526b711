package app.util4

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the AI-filter request payload ("data" form field) and decrypts the reply: AES/CBC/PKCS5
 * with a key from SHA-256 of the package name sent as "pkg" (dots as underscores); the random IV
 * is written before the cipher text, and the whole is Base64 (no wrap).
 */
object CryptoUtil {
    private fun key(context: Context): SecretKeySpec {
        val pkg = context.packageName.replace(".", "_")
        val digest = MessageDigest.getInstance("SHA-256").digest(pkg.toByteArray(Charsets.UTF_8))
        return SecretKeySpec(digest.copyOf(16), "AES")
    }

    /** Null when encryption fails. */
    fun encrypt(context: Context, plain: String): String? {
        return try {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key(context), IvParameterSpec(iv))
            val body = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
            Base64.encodeToString(iv + body, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Throws when the text is not a payload of [encrypt]'s form. */
    fun decrypt(context: Context, encrypted: String): String {
        val all = Base64.decode(encrypted.trim(), Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key(context), IvParameterSpec(all, 0, 16))
        return String(cipher.doFinal(all, 16, all.size - 16), Charsets.UTF_8)
    }
}
