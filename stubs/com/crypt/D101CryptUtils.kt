// Stand-in for com.crypt.D101CryptUtils (the maker's crypto library). A small replacement of its own:
// AES-GCM under a key of its own, and an app fingerprint from the package signatures. It is no
// decoder of the maker's encrypted assets: data it did not encrypt itself fails to decrypt.
package com.crypt

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object D101CryptUtils {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    /** The key: SHA-256 of this stand-in's own constant (AES-256). */
    private val key by lazy {
        SecretKeySpec(sha256("com.crypt.D101CryptUtils stand-in key v1".toByteArray()), "AES")
    }
    private val random = SecureRandom()

    /** Random 12-byte IV, then the AES-GCM cipher text with its tag. */
    fun encryptData(data: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return iv + cipher.doFinal(data)
    }

    /** The inverse of encryptData; throws (javax.crypto.AEADBadTagException etc.) on anything else. */
    fun decryptData(data: ByteArray): ByteArray {
        require(data.size >= IV_SIZE + TAG_BITS / 8) { "not encrypted by D101CryptUtils" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
    }

    /**
     * SHA-256 (hex) of the app package's signatures; with none, of the package name.
     */
    @Suppress("DEPRECATION")
    fun init(context: Context): String {
        val pkg = context.packageName
        val signatures = try {
            context.packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val digest = MessageDigest.getInstance("SHA-256")
        if (signatures.isNullOrEmpty()) {
            digest.update(pkg.toByteArray())
        } else {
            signatures.forEach { digest.update(it.toByteArray()) }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)
}
