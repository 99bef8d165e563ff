/*
 * Encrypts strings into single-line Base64 and back with AES in CBC mode with PKCS5 padding, using
 * the same fixed key and IV in both directions so that decrypt reverses encrypt.
 */
package unnamed

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    fun encrypt(data: String): String {
        // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV, so changing either
        // string must keep these lengths.
        val keySpec = SecretKeySpec("AES_KEY_16_BYTES".toByteArray(charset = Charset.forName("UTF-8")), "AES")
        val ivSpec = IvParameterSpec("coredata20210220".toByteArray(charset = Charset.forName("UTF-8")))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        }
        return cipher.doFinal(data.toByteArray(charset = Charset.forName("UTF-8"))).let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }

    fun decrypt(data: String): String {
        val keySpec = SecretKeySpec("AES_KEY_16_BYTES".toByteArray(charset = Charset.forName("UTF-8")), "AES")
        val ivSpec = IvParameterSpec("coredata20210220".toByteArray(charset = Charset.forName("UTF-8")))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        }
        // Input from another key, another IV or corrupted Base64 can make doFinal throw rather
        // than return text.
        return String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), Charset.forName("UTF-8"))
    }
}
