/*
 * Decrypts hex-encoded AES/CBC text whose key and IV are derived from a password. decrypt splits
 * the input into a salt prefix, the ciphertext and two 16-character index strings. It hashes the
 * salt plus the password with SHA-256, then picks the key and IV characters from that hash's hex
 * text by the index digits.
 */
package com.rentevio.app.brick.util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object SecurityUtil {

    private fun byteToHex(b: Byte): CharSequence {
        return String.format("%02x", b)
    }

    private fun toHexString(b: ByteArray): String {
        return b.joinToString("") { byteToHex(it) }
    }

    /**
     * 解密
     * @param data 输入的数据
     * @return 返回解密后数据
     */
    fun decrypt(password: String, data: String?): String {
        if (data.isNullOrEmpty()) {
            return ""
        }
        // The first hex digit gives the salt prefix length; the last 32 chars hold the key and IV index strings
        val len: Int = Math.max(1, Math.min(16, Character.digit(data[0], 16)))
        val sb: String = data.substring(0, len)
        val data1: String = data.substring(len)

        val subIV: String =
            data1.substring(data1.length - 4 * 4).substring(data1.substring(data1.length - 4 * 4).length - 4 * 4)
        val subKey: String =
            data1.substring(data1.length - 4 * 8, data1.length - 4 * 4)
        // The ciphertext is whatever lies between the prefix and the final 32 characters; input
        // shorter than the prefix plus 32 characters makes substring throw.
        val data2: String = data1.substring(0, data1.length - 4 * 8)

        val srcKey = sha256Key(sb + password)
        // For hex index digits (0..15) and a 16-character srcKey, the key and IV each come out as
        // 16 ASCII characters, which is 16 bytes and gives AES-128.
        val key = reorderByHex(srcKey, subKey)
        val iv = reorderByHex(srcKey, subIV)

        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, IvParameterSpec(iv.toByteArray()))

        val bytes = hexToBytes(data2)
        // A wrong key or altered data can fail the padding check here, and that exception is not
        // caught.
        val plain = cipher.doFinal(bytes)
        return String(plain, StandardCharsets.UTF_8)
    }

    // Picks the characters of srcKey at the positions given by each hex digit of subIV
    private fun reorderByHex(srcKey: String, subIV: String): String {
        val sb = StringBuilder()
        for (element in subIV.toCharArray()) {
            val index: Int = Character.digit(element, 16)
            sb.append(srcKey[index])
        }
        return sb.toString()
    }

    private fun hexToBytes(hex: String): ByteArray {
        // Each pair of hex digits becomes one byte, and toByte wraps values above 127, so "ff"
        // becomes -1.
        return hex.chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    private fun sha256Key(input: String): String {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
        val hash: ByteArray = digest.digest(input.toByteArray(StandardCharsets.UTF_8))
        // Only the first 16 hex characters (8 hash bytes) are kept; this is the pool that
        // reorderByHex picks from.
        return toHexString(hash).substring(0, 16).trim()
    }
}
