/*
 * Uploads local image paths or content URIs to OSS object storage and returns the object keys it
 * wrote. upload drops blank paths, reads the current user id, fetches and checks a temporary
 * token, then builds one OSSClient for the whole batch. Each path becomes a Uri, gets an extension
 * from its display name, path or MIME type, and is stored under a per-user key with a random name.
 * Any missing data or failed call throws, so callers get either every key or an exception.
 */
package com.brivelix.user.impl.data.upload

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.transmit.resp.UserMineOssTokenResp
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserMineFeedbackImageUploader(
    private val appContext: Context,
    private val remoteDataSource: UserMineRemoteDataSource = UserMineRemoteDataSource()
) {

    /**
     * Runs on Dispatchers.IO because the token request, ContentResolver queries and putObject
     * calls block. Keys come back in the same order as the non-blank input paths.
     */
    suspend fun upload(paths: List<String>): List<String> = withContext(Dispatchers.IO) {
        val localPaths = paths.map { it.trim() }.filter { it.isNotBlank() }
        // An empty or all-blank list returns here, before the user id or token is needed, so no
        // network call is made.
        if (localPaths.isEmpty()) {
            return@withContext emptyList()
        }
        val userId = currentUserId()
        val token = loadOssToken()
        val bucket = token.bucket?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("OSS bucket is empty.")
        val endpoint = token.endpoint?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("OSS endpoint is empty.")

        val ossClient = OSSClient(
            appContext,
            endpoint,
            UserMineOssCredentialProvider(token),
            clientConfiguration()
        )
        // Uploads run one after another. If one throws, later paths are skipped and objects
        // already stored are not removed here.
        localPaths.map { localPath ->
            val uri = localPath.toUploadUri()
            val extension = resolveImageExtension(uri)
            // For user id 42 and a PNG this gives "user/42/", then 32 hex characters, then ".png".
            val objectKey =
                "${USER_DIR}${userId}/${newFileName()}.$extension"
            ossClient.putObject(PutObjectRequest(bucket, objectKey, uri))
            objectKey
        }
    }

    private suspend fun loadOssToken(): UserMineOssTokenResp {
        val response = remoteDataSource.getOssToken()
        if (response.code != 0) {
            throw IllegalStateException(response.message ?: "Get OSS token failed.")
        }
        val data = response.data ?: throw IllegalStateException("OSS token is empty.")
        // The token is rejected if any of the three credential fields is null or blank. Expiration
        // is not checked here.
        return data
            .takeIf { token ->
                !token.accessKeyId.isNullOrBlank() &&
                        !token.accessKeySecret.isNullOrBlank() &&
                        !token.securityToken.isNullOrBlank()
            }
            ?: throw IllegalStateException("OSS token credential is invalid.")
    }

    private fun currentUserId(): String {
        return UserInfoManager.currentUserInfo?.id?.toString()
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Current user info is empty.")
    }

    private fun String.toUploadUri(): Uri {
        return if (startsWith(CONTENT_SCHEME)) {
            Uri.parse(this)
        } else {
            Uri.fromFile(File(this))
        }
    }

    /**
     * Takes the first supported extension from three sources in turn: display name, then Uri path,
     * then MIME subtype with jpeg mapped to jpg. For example, type "image/png" gives "png", while
     * "application/octet-stream" fails every check and falls back to "jpg".
     */
    private fun resolveImageExtension(uri: Uri): String {
        return queryDisplayName(uri)
            ?.substringAfterLast('.', "")
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it.isSupportedImageExtension() }
            ?: uri.path
                ?.substringAfterLast('.', "")
                ?.lowercase(Locale.ROOT)
                ?.takeIf { it.isSupportedImageExtension() }
            ?: appContext.contentResolver.getType(uri)
                ?.substringAfter('/', "")
                ?.lowercase(Locale.ROOT)
                ?.let { extension ->
                    when (extension) {
                        "jpeg" -> "jpg"
                        else -> extension
                    }
                }
                ?.takeIf { it.isSupportedImageExtension() }
            ?: DEFAULT_IMAGE_EXTENSION
    }

    private fun queryDisplayName(uri: Uri): String? {
        // Only content URIs are queried for DISPLAY_NAME. A null cursor, an empty cursor or a
        // missing column all give null.
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        return appContext.contentResolver.query(uri, projection, null, null, null)
            ?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index < 0) null else cursor.getString(index)
            }
    }

    private fun String.isSupportedImageExtension(): Boolean {
        return this in IMAGE_FILE_EXTENSIONS
    }

    private fun newFileName(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    private fun clientConfiguration(): ClientConfiguration {
        return ClientConfiguration().apply {
            connectionTimeout = TIMEOUT_MILLIS
            socketTimeout = TIMEOUT_MILLIS
            maxConcurrentRequest = MAX_CONCURRENT_REQUEST
            maxErrorRetry = MAX_ERROR_RETRY
        }
    }

    private companion object {
        private const val USER_DIR = "user/"
        private const val CONTENT_SCHEME = "content://"
        private const val DEFAULT_IMAGE_EXTENSION = "jpg"
        private const val TIMEOUT_MILLIS = 15_000
        private const val MAX_CONCURRENT_REQUEST = 5
        private const val MAX_ERROR_RETRY = 2
        private val IMAGE_FILE_EXTENSIONS = setOf(
            "jpg",
            "jpeg",
            "png",
            "webp",
            "gif",
            "bmp",
            "heic",
            "heif"
        )
    }
}
