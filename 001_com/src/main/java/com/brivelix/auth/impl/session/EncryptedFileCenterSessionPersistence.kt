/*
 * Stores one center token session as AES-GCM-encrypted JSON in a file under the app's no-backup
 * directory, with the key held in Android Keystore. Writing serializes the session, encrypts it,
 * wraps the IV and ciphertext in a versioned payload, and swaps the file in through a synced
 * temporary file; null deletes the file instead. Reading reverses these steps and returns null
 * only when the file is absent. Failures are logged through Quill and thrown.
 */
package com.brivelix.auth.impl.session

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.brivelix.auth.impl.model.domain.CenterTokenSession
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * 基于应用私有加密文件实现认证中心会话持久化。
 *
 * @param context 用于解析应用私有文件目录的上下文。
 * @property gson 用于序列化令牌载荷与会话对象的 Gson 实例。
 */
class EncryptedFileCenterSessionPersistence(
  context: Context,
  private val gson: Gson = Gson(),
) : CenterSessionPersistence {

  /**
   * Files under noBackupFilesDir are left out of automatic backup; a restored copy could not be
   * decrypted anyway, since Keystore keys stay on the device.
   */
  private val tokenDirectory: File = File(
    context.applicationContext.noBackupFilesDir,
    TOKEN_DIRECTORY_NAME,
  )

  private val tokenFile: File = File(tokenDirectory, TOKEN_FILE_NAME)

  /**
   * 读取当前持久化的加密中心令牌。
   *
   * @return 解密并反序列化后的中心令牌；不存在时返回 `null`。
   */
  override fun read(): CenterTokenSession? {
    if (!tokenFile.exists()) {
      return null
    }
    return try {
      val payload = gson.fromJson(
        tokenFile.readText(UTF_8),
        EncryptedTokenPayload::class.java,
      ) ?: error("Center token payload is empty.")
      check(payload.version == ENCRYPTED_TOKEN_VERSION) {
        "Unsupported center token payload version."
      }
      val plainTextBytes = decrypt(payload)
      gson.fromJson(
        String(plainTextBytes, UTF_8),
        CenterTokenSession::class.java,
      ) ?: error("Center token session is empty.")
    } catch (cause: Exception) {
      Quill.error(TAG, cause) {
        "Read center token failed."
      }
      // A corrupt file, an unknown version, a missing key or a GCM tag mismatch all end here as
      // IllegalStateException, and the file is left in place.
      throw IllegalStateException("Read center token failed.", cause)
    }
  }

  /**
   * 写入或删除当前持久化的中心令牌。
   *
   * @param session 需要持久化的中心令牌；传入 `null` 表示删除当前持久化令牌。
   * @throws Exception 底层存储或加解密过程失败时抛出异常。
   */
  override fun write(session: CenterTokenSession?) {
    try {
      if (session == null) {
        deleteTokenFile()
      } else {
        writeTokenFile(session)
      }
    } catch (cause: Exception) {
      Quill.error(TAG, cause) {
        "${if (session == null) "Delete" else "Write"} center token failed."
      }
      // The original exception is rethrown unchanged, whereas read wraps its failures.
      throw cause
    }
  }

  /**
   * 将中心令牌加密后写入持久化文件。
   *
   * @param session 需要落盘保存的中心令牌。
   */
  private fun writeTokenFile(session: CenterTokenSession) {
    // The final isDirectory check counts a directory created by someone else after the exists
    // check as success.
    if (!tokenDirectory.exists() && !tokenDirectory.mkdirs() && !tokenDirectory.isDirectory) {
      throw IOException("Create center token directory failed.")
    }
    val sessionJson = gson.toJson(session).toByteArray(UTF_8)
    val payloadText = gson.toJson(encrypt(sessionJson)).toByteArray(UTF_8)
    val temporaryFile = File(tokenDirectory, "center_token.json.tmp")
    try {
      FileOutputStream(temporaryFile).use { output ->
        output.write(payloadText)
        output.flush()
        // Syncing before the rename means the file only takes the target name once its full
        // payload is on disk.
        output.fd.sync()
      }
      if (!temporaryFile.renameTo(tokenFile)) {
        throw IOException("Replace center token file failed.")
      }
    } finally {
      // After a successful rename the temporary file is gone, so this only cleans up after a
      // failure; a failed cleanup is only logged.
      if (temporaryFile.exists() && !temporaryFile.delete()) {
        Quill.warn(TAG) {
          "Delete temporary center token file failed."
        }
      }
    }
  }

  /**
   * 使用 Android Keystore 密钥加密令牌明文。
   *
   * @param plainText 需要加密的令牌序列化后的字节数组。
   * @return 包含初始化向量和密文的持久化载荷。
   */
  private fun encrypt(plainText: ByteArray): EncryptedTokenPayload {
    val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
    // No IV is passed, because the key requires randomized encryption; the cipher makes a fresh IV
    // per write, which is read back from cipher.iv.
    cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
    val cipherText = cipher.doFinal(plainText)
    return EncryptedTokenPayload(
      version = ENCRYPTED_TOKEN_VERSION,
      iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP),
      cipherText = Base64.encodeToString(cipherText, Base64.NO_WRAP),
    )
  }

  /**
   * 使用 Android Keystore 密钥解密令牌载荷。
   *
   * @param payload 需要解密的持久化令牌载荷。
   * @return 解密后的令牌明文字节数组。
   */
  private fun decrypt(payload: EncryptedTokenPayload): ByteArray {
    val iv = Base64.decode(payload.iv, Base64.NO_WRAP)
    val cipherText = Base64.decode(payload.cipherText, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
    // doFinal checks the 128-bit tag and throws if the IV or ciphertext was altered.
    cipher.init(
      Cipher.DECRYPT_MODE,
      getOrCreateSecretKey(),
      GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv),
    )
    return cipher.doFinal(cipherText)
  }

  /**
   * 获取或创建中心令牌持久化加密所需的 Android Keystore 密钥。
   *
   * @return 当前持久化链路使用的 AES-GCM 密钥。
   */
  private fun getOrCreateSecretKey(): SecretKey {
    val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }
    (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { entry ->
      return entry.secretKey
    }
    // This is reached when no key exists under the alias; a new key cannot decrypt a file written
    // with an earlier one, so read then fails.
    val keyGenerator = KeyGenerator.getInstance(
      KeyProperties.KEY_ALGORITHM_AES,
      KEYSTORE_PROVIDER,
    )
    val keySpec = KeyGenParameterSpec.Builder(
      KEY_ALIAS,
      KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
    )
      .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
      .setRandomizedEncryptionRequired(true)
      .build()
    keyGenerator.init(keySpec)
    return keyGenerator.generateKey()
  }

  /** 删除当前持久化令牌文件。 */
  private fun deleteTokenFile() {
    // The second exists check treats a file that is gone even though delete returned false as
    // deleted.
    if (tokenFile.exists() && !tokenFile.delete() && tokenFile.exists()) {
      throw IOException("Delete center token file failed.")
    }
  }

  /**
   * SerializedName fixes the JSON keys, so renaming these properties does not change the stored
   * format.
   */
  private data class EncryptedTokenPayload(
    @SerializedName("version")
    val version: Int,
    @SerializedName("iv")
    val iv: String,
    @SerializedName("cipherText")
    val cipherText: String,
  )

  companion object {
    private const val TAG = "CenterSessionPersistence"
    private const val TOKEN_DIRECTORY_NAME = "auth"
    private const val TOKEN_FILE_NAME = "center_token.json"
    private const val ENCRYPTED_TOKEN_VERSION = 1
    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    private const val KEY_ALIAS = "brivelix.auth.center.token"
    private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val GCM_TAG_LENGTH_BITS = 128
    private val UTF_8: Charset = Charsets.UTF_8
  }
}
