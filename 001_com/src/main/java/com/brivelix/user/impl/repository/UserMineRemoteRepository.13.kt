package com.brivelix.user.impl.repository

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.model.ITenantDetail
import com.brivelix.user.impl.model.domain.UserMineContent
import com.brivelix.user.impl.model.domain.UserMineContentTarget
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.domain.UserMineScannedTenantDetail
import com.brivelix.user.impl.model.transmit.resp.UserMineArticleResp
import com.brivelix.user.impl.model.transmit.resp.UserMineBrowsingHistoryResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp
import com.brivelix.user.impl.model.transmit.resp.UserMineStoreInfoResp
import com.brivelix.user.impl.model.transmit.resp.UserMineTenantInfoResp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.HttpException

internal class UserMineRemoteRepository(
        private val api: UserMineApi
) : UserMineRepository {
    private data class StoreInfoKey(
            val tenantId: String,
            val storeId: Long
    )

    data class TenantOrderCodeIdentity(
            val userId: Long,
            val storeId: Long?
    )

    private companion object {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
         */
        private val REGISTER_TIME_FORMATTER = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        }

        private val WATCH_HISTORY_DATE_TIME_FORMATTER = ThreadLocal.withInitial {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        }
    }

    private fun UserMineBrowsingHistoryResp.toContentTarget(): UserMineContentTarget? {
        val contentType = type
        val targetType = when (contentType) {
            1 -> UserMineContentTargetType.COURSE
            2 -> UserMineContentTargetType.ARTICLE
            3 -> UserMineContentTargetType.VIDEO
            else -> return null
        }
        val targetId = when (contentType) {
            // An explicit contentId takes priority over the nested object's id. A missing or
            // non-positive id drops the whole entry.
            1 -> contentId ?: course?.id
            2 -> contentId ?: article?.id
            3 -> contentId ?: video?.id
            else -> null
        } ?.takeIf { it.isValidContentId() } ?: return null

        return UserMineContentTarget(
            type = targetType,
            id = targetId,
            videoArticle = contentType == 2 && article.isVideoArticle()
        )
    }

    private fun UserMineContent.toWatchHistoryPreviewContent(): UserMineContent {
        return when {
            target?.type == UserMineContentTargetType.ARTICLE && target.videoArticle -> {
                copy(tag = "文章")
            }
            else -> this
        }
    }

    private fun UserMineArticleResp?.isVideoArticle(): Boolean {
        return this?.typeSecondary == 2 || this?.contentTypeSecondary == 2
    }

    private fun UserMinePagerResp<*>?.hasMore(page: Int, pageSize: Int, currentSize: Int): Boolean {
        // With a known total, page is read as 1-based: page 2, size 20, total 45 gives 40 < 45, so
        // more. Without a total, a full page is taken to mean more may follow.
        return this?.total ?.let { total ->
            page * pageSize < total
        } ?: (currentSize >= pageSize)
    }

    private fun buildStoreInfo(name: String, id: String?): String {
        return "$name (ID: ${id.orEmpty().ifBlank { "---" }})"
    }

    private fun buildSwitchTenantStoreInfo(storeInfo: UserMineStoreInfoResp?): String {
        val name = storeInfo?.name.orNull().orEmpty()
        val storeId = storeInfo?.id?.let { "（ID：$it）" }.orEmpty()
        return name + storeId
    }

    private fun buildAddress(
            tenantDetail: ITenantDetail?,
            storeInfo: UserMineStoreInfoResp? = null,
            remoteStoreAddress: String? = null
    ): String {
        val address = firstNotBlank(
            storeInfo?.detailAddress,
            remoteStoreAddress
        ) ?: tenantDetail?.readTenantCompanyName().orDefault("---")

        return "地址: $address"
    }

    private fun buildTenantAddress(storeAddress: String?): String {
        return "地址：${storeAddress ?: "-"}"
    }

    private fun buildManagerName(remoteManagerName: String?): String {
        return "店长微信：${remoteManagerName ?: "-"}"
    }

    private fun Int?.toRoleText(): String {
        return when (this) {
            1 -> "店长"
            2 -> "店员"
            3 -> "副店长"
            else -> ""
        }
    }

    private fun Int?.hasStoreManagePermission(): Boolean {
        // Every known role code, including the deputy, grants manage permission.
        return this == 1 || this == 2 || this == 3
    }

    private fun String?.maskMobile(): String? {
        // "12345678901" becomes "123****8901". Input shorter than 7 characters after trimming is
        // returned as given, untrimmed.
        return this ?.trim() ?.takeIf { it.length >= 7 } ?.replaceRange(3, 7, "****") ?: this
    }

    private fun <T> ApiResponse<T>.successDataOrNull(): T? {
        // Data is dropped unless code is 0, so a failed response reads the same as an empty one.
        return data.takeIf { code == 0 }
    }

    private fun <T> ApiResponse<T>.requireSuccessDataOrThrow(defaultMessage: String): T? {
        if (code != 0) {
            val level = QuillLevel.WARN
            val writers = Quill.selectWriters(level, "UserMineRepository")
            if (writers.isNotEmpty()) {
                // A failing message supplier is reported in place of the message.
                try {
                    message ?: defaultMessage
                } catch (e: Throwable) {
                    Quill.publish(
                        writers,
                        level,
                        "UserMineRepository",
                        Quill.preserveOriginalThrowable(e, null),
                        Quill.messageSupplierFailureMessage(null)
                    )
                    null
                } ?.let { Quill.publish(writers, level, "UserMineRepository", null, it) }
            }
            // Throws even when no log writer is selected, so callers always see a non-zero code as
            // an exception.
            throw IllegalStateException(message ?: defaultMessage)
        }
        return data
    }

    private fun String?.orDefault(defaultValue: String): String {
        return this ?.takeIf { it.isNotBlank() } ?: defaultValue
    }

    private fun String?.orNull(): String? {
        return takeIf { !it.isNullOrBlank() }
    }

    private fun firstNotBlank(vararg values: String?): String? {
        // Argument order sets priority, and the chosen value is returned trimmed.
        return values.firstOrNull { !it.isNullOrBlank() } ?.trim()
    }

    private fun UserMineTenantInfoResp.matchesTenantId(targetTenantId: String): Boolean {
        val target = targetTenantId.trim().takeIf { it.isNotBlank() } ?: return false
        // Matches either the trimmed tenantId text or the numeric id as text. A blank target never
        // matches.
        return tenantId ?.trim() == target || id ?.toString() == target
    }

    private fun UserMineTenantInfoResp.toScannedTenantDetail(
            targetTenantId: String
    ): UserMineScannedTenantDetail {
        return UserMineScannedTenantDetail(
            tenantId = targetTenantId.trim(),
            tenantName = appClientName ?: tenantName,
            tenantLogo = tenantLogo,
            tenantType = tenantType,
            tenantCompanyName = tenantCompanyName,
            readTenantSalesPhone = customerServiceHotlineInfo ?.takeIf { it.enabled == true } ?.phone
        )
    }

    private fun Long?.formatViewCount(): String {
        return when {
            this == null || this <= 0L -> "0次观看"
            this < 10_000L -> "${this}次观看"
            else -> {
                // 12345 gives "1.23万次观看" and 20000 gives "2万次观看". Only an exact ".00" is stripped,
                // so 15000 stays "1.50万次观看".
                String.format("%.2f万次观看", this / 10_000.0).replace(".00", "")
            }
        }
    }

    private fun String?.toBrowseDateTimeText(): String {
        val rawText = this ?.trim().orNull() ?: return ""
        rawText.toLongOrNull() ?.let { timestamp ->
            // Values below 100_000_000_000 are taken as seconds.
            val milliseconds = if (timestamp < 100_000_000_000L) {
                timestamp * 1000L
            } else {
                timestamp
            }
            return WATCH_HISTORY_DATE_TIME_FORMATTER.get() ?.format(Date(milliseconds)).orEmpty()
        }
        // Only text shaped like "yyyy-MM-dd" followed by a time gets here; replacing the ISO 'T'
        // and keeping 16 characters gives the formatter's "yyyy-MM-dd HH:mm" shape. Anything else
        // becomes an empty string.
        if (
            rawText.length >= 16 &&
            rawText[4] == '-' &&
            rawText[7] == '-'
        ) {
            return rawText
                .replace('T', ' ')
                .take(16)
        }
        return ""
    }

    private fun Throwable.httpSummary(): String {
        val http = this as? HttpException ?: return message.orEmpty()
        val path = http.response() ?.raw() ?.request() ?.url() ?.encodedPath().orEmpty()
        // Reading the error body can fail. It is joined onto one line and capped at 500 characters
        // to keep logs short.
        val body = runCatching {
            http.response() ?.errorBody() ?.string().orEmpty()
        }.getOrDefault("").lineSequence().joinToString(" ") { it.trim() }.take(500)
        return "code=${http.code()} path=$path body=$body"
    }

    private fun Long.isValidContentId(): Boolean {
        return this > 0L
    }
}
