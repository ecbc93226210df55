/*
 * Turns the user's feedback endpoints into domain models: a paged list, one detail, a satisfaction
 * rating and new submissions. Every call goes to the remote data source and then through
 * requireSuccessDataOrThrow. That helper logs a warning and throws IllegalStateException on any
 * nonzero response code, so callers must handle failures. Image lists travel as comma-joined
 * strings, capped at MAX_IMAGE_COUNT in both directions. Submission takes store and user fields
 * from the current tenant, falling back to UserInfoManager's cached user.
 */
package com.brivelix.user.impl.repository

import com.brivelix.aster.runtime.Aster
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.model.ITenantOverview
import com.brivelix.user.impl.data.remote.UserMineRemoteDataSource
import com.brivelix.user.impl.manager.UserInfoManager
import com.brivelix.user.impl.model.domain.UserMineFeedbackDetail
import com.brivelix.user.impl.model.domain.UserMineFeedbackPage
import com.brivelix.user.impl.model.domain.UserMineFeedbackRecord
import com.brivelix.user.impl.model.domain.UserMineFeedbackSatisfaction
import com.brivelix.user.impl.model.domain.UserMineFeedbackStatus
import com.brivelix.user.impl.model.transmit.req.UserMineFeedbackEvaluateReq
import com.brivelix.user.impl.model.transmit.req.UserMineSubmitFeedbackReq
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackDetailResp
import com.brivelix.user.impl.model.transmit.resp.UserMineFeedbackRecordResp
import com.brivelix.user.impl.model.transmit.resp.UserMinePagerResp

internal class UserMineFeedbackRepository(
    private val remoteDataSource: UserMineRemoteDataSource = UserMineRemoteDataSource()
) {

    suspend fun loadFeedbackPage(page: Int, pageSize: Int): UserMineFeedbackPage {
        val pager = requireSuccessDataOrThrow(
            response = remoteDataSource.feedbackPage(pageNo = page, pageSize = pageSize),
            defaultMessage = "Load feedback page failed."
        )
        // A null pager gives an empty list, and hasMore then rests only on the size check.
        val records = pager?.list.orEmpty().map { record -> record.toFeedbackRecord() }
        // Without a total, a full page means more records may follow.
        val hasMore = pager?.total?.let { total -> page * pageSize < total } ?: (records.size >= pageSize)
        // With a total, page is treated as 1-based: page 2 of size 20 with total 45 gives 40 < 45,
        // so true; page 3 gives 60 < 45, so false.
        return UserMineFeedbackPage(items = records, hasMore = hasMore)
    }

    suspend fun loadFeedbackDetail(id: Long): UserMineFeedbackDetail {
        // Unlike the page load, null data here is an error, thrown as IllegalStateException.
        val detail = requireSuccessDataOrThrow(
            response = remoteDataSource.feedbackDetail(id = id),
            defaultMessage = "Load feedback detail failed."
        ) ?: error("Feedback detail is empty.")
        return detail.toFeedbackDetail()
    }

    suspend fun evaluateFeedback(id: Long, satisfaction: UserMineFeedbackSatisfaction) {
        // Only the response code matters; any returned data is discarded.
        requireSuccessDataOrThrow(
            response = remoteDataSource.evaluateFeedback(
                UserMineFeedbackEvaluateReq(
                    id = id.toInt(),
                    satisfactionEvaluation = satisfaction.code
                )
            ),
            defaultMessage = "Evaluate feedback failed."
        )
    }

    suspend fun submitFeedback(
        description: String,
        phone: String,
        contact: String,
        acceptContact: Boolean,
        imageKeys: List<String> = emptyList()
    ) {
        // This is null when the capability is not registered or its lookup throws.
        val tenant = currentTenant()
        val userInfo = UserInfoManager.currentUserInfo
        val image = imageKeys.feedbackImageValue()
        // storeId prefers the tenant's value, then the user's storeId; storeName comes only from
        // the tenant.
        requireSuccessDataOrThrow(
            response = remoteDataSource.submitFeedback(
                UserMineSubmitFeedbackReq(
                    description = description,
                    image = image,
                    phone = phone,
                    contact = contact,
                    acceptContact = acceptContact,
                    storeId = tenant?.readStoreId() ?: userInfo?.storeId?.toString(),
                    storeName = tenant?.readName(),
                    userId = userInfo?.id?.toString(),
                    userName = userInfo?.nickname
                )
            ),
            defaultMessage = "Submit feedback failed."
        )
    }

    /**
     * Items are trimmed, blanks dropped and at most MAX_IMAGE_COUNT kept, then joined. For
     * example, [" a ", "", "b"] becomes "a,b", and an empty or all-blank list becomes null.
     */
    private fun List<String>.feedbackImageValue(): String? {
        return map { it.trim() }
            .filter { it.isNotBlank() }
            .take(MAX_IMAGE_COUNT)
            .joinToString(",")
            .ifBlank { null }
    }

    private fun UserMineFeedbackRecordResp.toFeedbackRecord(): UserMineFeedbackRecord {
        // A null id stays null. A status of true maps to PROCESSED, while null or false maps to
        // PENDING. A null allowEvaluation becomes false.
        return UserMineFeedbackRecord(
            id = id?.toLong(),
            createTime = createTime,
            description = description.orEmpty(),
            status = if (status == true) {
                UserMineFeedbackStatus.PROCESSED
            } else {
                UserMineFeedbackStatus.PENDING
            },
            allowEvaluation = allowEvaluation == true
        )
    }

    private fun UserMineFeedbackDetailResp.toFeedbackDetail(): UserMineFeedbackDetail {
        return UserMineFeedbackDetail(
            id = id,
            createTime = createTime,
            contact = contact.orEmpty(),
            phone = phone.orEmpty(),
            description = description.orEmpty(),
            images = image.feedbackImages(),
            remark = remark.orEmpty(),
            remarkImages = remarkImage.feedbackImages(),
            status = if (status == true) {
                UserMineFeedbackStatus.PROCESSED
            } else {
                UserMineFeedbackStatus.PENDING
            },
            satisfactionEvaluation = UserMineFeedbackSatisfaction.parse(satisfactionEvaluation)
        )
    }

    /**
     * This is the inverse of feedbackImageValue: "a, ,b" gives ["a", "b"], and null gives an empty
     * list.
     */
    private fun String?.feedbackImages(): List<String> {
        return orEmpty()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .take(MAX_IMAGE_COUNT)
    }

    private fun currentTenant(): ITenantOverview? {
        // runCatching turns any throwable from resolution into null, so submission still proceeds
        // without tenant data.
        return runCatching {
            Aster.resolve(TenantCapability::class.java)?.currentTenant()
        }.getOrNull()
    }

    private fun <T> requireSuccessDataOrThrow(
        response: ApiResponse<T>,
        defaultMessage: String
    ): T? {
        // Code 0 is the only success value, and data may still be null on success.
        if (response.code != 0) {
            // Writers are selected first so that no message is built when nothing would log at
            // WARN.
            val writers = Quill.selectWriters(QuillLevel.WARN, TAG)
            if (writers.isNotEmpty()) {
                // A failure while building the message is logged instead of the message itself.
                val message = try {
                    response.message ?: defaultMessage
                } catch (e: Throwable) {
                    Quill.publish(
                        writers = writers,
                        level = QuillLevel.WARN,
                        tag = TAG,
                        throwable = Quill.preserveOriginalThrowable(e, null),
                        message = Quill.messageSupplierFailureMessage(null)
                    )
                    null
                }
                if (message != null) {
                    Quill.publish(
                        writers = writers,
                        level = QuillLevel.WARN,
                        tag = TAG,
                        throwable = null,
                        message = message
                    )
                }
            }
            // The throw happens whether or not anything was logged.
            error(response.message ?: defaultMessage)
        }
        return response.data
    }

    private companion object {
        private const val TAG = "UserMineFeedbackRepository"
        /**
         * This cap is applied both when sending images and when parsing them back.
         */
        private const val MAX_IMAGE_COUNT = 9
    }
}
