/*
 * Wraps each home-screen remote call in one shared retry loop that logs the outcome and backs off
 * between failed attempts. Two clients are used: api is built when the object is created, while
 * tenantApi is resolved on first use from the injected instance or the factory. Endpoints that
 * take a query first build an ordered string map and then call the client inside executeWithRetry.
 * That loop returns the raw ApiResponse unchanged or rethrows the last failure.
 */
package com.brivelix.home.impl.data.remote

import com.brivelix.architecture.network.ApiFactory
import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.home.impl.api.HomeApi
import com.brivelix.home.impl.api.HomeTenantApi
import com.brivelix.home.impl.model.transmit.req.HomeLivePageReq
import com.brivelix.home.impl.model.transmit.resp.FeedTabContentResp
import com.brivelix.home.impl.model.transmit.resp.HomeLivePageContentResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationBannerResp
import com.brivelix.home.impl.model.transmit.resp.HomeOperationConfigResp
import com.brivelix.home.impl.model.transmit.resp.HomeProductResp
import com.brivelix.home.impl.model.transmit.resp.HomeTabResp
import com.brivelix.home.impl.model.transmit.resp.PagerResp
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.time.Duration.Companion.milliseconds

internal class HomeRemoteDataSource(
    private val api: HomeApi = ApiFactory.create(HomeApi::class),
    tenantApi: HomeTenantApi? = null,
) {
    /**
     * Resolved lazily, so the factory is only called once a tenant endpoint is actually used. An
     * injected instance takes precedence over the factory.
     */
    private val tenantApi: HomeTenantApi by lazy {
        tenantApi ?: ApiFactory.create(HomeTenantApi::class)
    }

    suspend fun getHomeOperationConfig(): ApiResponse<HomeOperationConfigResp> {
        return executeWithRetry(apiName = "getHomeOperationConfig") {
            api.getHomeOperationConfig()
        }
    }

    // 首页轮播位默认 position=101。
    suspend fun getTenantBanners(
        position: Int = 101,
        channelId: Long? = null,
    ): ApiResponse<List<HomeOperationBannerResp>> {
        return executeWithRetry(apiName = "getTenantBanners") {
            tenantApi.getTenantBanners(position = position, channelId = channelId)
        }
    }

    suspend fun getHomeFeedTabs(): ApiResponse<List<HomeTabResp>> {
        return executeWithRetry(apiName = "getHomeFeedTabs") {
            api.getHomeFeedTabs()
        }
    }

    suspend fun getHomeFeedTabContents(
        tabId: Long,
        pageNo: Int,
        pageSize: Int,
        fillOffset: Int? = null,
        tenantId: String? = null,
    ): ApiResponse<PagerResp<FeedTabContentResp>> {
        // linkedMapOf keeps insertion order, so the required keys come first and the optional ones
        // follow in the order they are added.
        val query = linkedMapOf(
            "tabId" to tabId.toString(),
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
        )
        // A null or blank tenantId leaves the key out rather than sending an empty value.
        tenantId?.takeIf { it.isNotBlank() }?.let { ensureValue ->
            query["tenantId"] = ensureValue
        }
        // Added only when non-null, so a zero offset is still sent as "0".
        fillOffset?.let { offset ->
            query["fillOffset"] = offset.toString()
        }
        return executeWithRetry(apiName = "getHomeFeedTabContents") {
            api.getHomeFeedTabContents(query)
        }
    }

    suspend fun getHomeProductPage(
        pageNo: Int,
        pageSize: Int,
        userType: Int = DEFAULT_PRODUCT_USER_TYPE,
    ): ApiResponse<PagerResp<HomeProductResp>> {
        // userType is always sent; callers that omit it get DEFAULT_PRODUCT_USER_TYPE, which is 0.
        val query = linkedMapOf(
            "pageNo" to pageNo.toString(),
            "pageSize" to pageSize.toString(),
            "userType" to userType.toString(),
        )
        return executeWithRetry(apiName = "getHomeProductPage") {
            tenantApi.getHomeProductPage(query)
        }
    }

    suspend fun getHomeLivePage(
        req: HomeLivePageReq = HomeLivePageReq(),
    ): ApiResponse<PagerResp<HomeLivePageContentResp>> {
        return executeWithRetry(apiName = "getHomeLivePage") {
            api.getHomeLivePage(req.toQueryMap())
        }
    }

    /**
     * Runs block until it returns or has thrown MAX_ATTEMPTS times. Only thrown errors count as
     * failures. The response code is not inspected, so an error code inside a returned response
     * comes back to the caller without a retry.
     */
    private suspend fun <T> executeWithRetry(
        apiName: String,
        block: suspend () -> ApiResponse<T>,
    ): ApiResponse<T> {
        var attempt = 0
        while (true) {
            // Checked before every attempt, so a cancelled caller does not start another request
            // after a backoff.
            currentCoroutineContext().ensureActive()
            try {
                // 业务层只返回原始 ApiResponse。
                val response = block()
                val logger = Quill.selectWriters(QuillLevel.INFO, TAG)
                // The log message is only built when at least one INFO writer is selected for TAG.
                if (logger.isNotEmpty()) {
                    val message = try {
                        val hasData = response.data != null
                        "Home API response. " +
                            "api=$apiName " +
                            "code=${response.code} " +
                            "message=${response.message} " +
                            "hasData=$hasData"
                    } catch (logFailure: Throwable) {
                        Quill.publish(
                            logger,
                            QuillLevel.INFO,
                            TAG,
                            Quill.preserveOriginalThrowable(logFailure, null),
                            Quill.messageSupplierFailureMessage(null),
                        )
                        // If building the message throws, that failure is published in its place
                        // and the response is still returned, so logging never turns a success
                        // into a retry.
                        return response
                    }
                    Quill.publish(logger, QuillLevel.INFO, TAG, null, message)
                }
                return response
            } catch (cause: CancellationException) {
                // Cancellation is rethrown at once instead of being counted as a retryable
                // failure.
                throw cause
            } catch (cause: Throwable) {
                attempt += 1
                // With MAX_ATTEMPTS = 3, the third failure is rethrown, so there are at most two
                // backoffs.
                if (attempt >= MAX_ATTEMPTS) {
                    throw cause
                }
                // The delay doubles on each retry: attempt 1 waits 300 ms (300 shl 0) and attempt
                // 2 waits 600 ms (300 shl 1).
                val backoffMillis = INITIAL_BACKOFF_MILLIS shl (attempt - 1)
                val logger = Quill.selectWriters(QuillLevel.WARN, TAG)
                if (logger.isNotEmpty()) {
                    val message = try {
                        "Home API will retry. " +
                            "api=$apiName " +
                            "attempt=$attempt/$MAX_ATTEMPTS " +
                            "backoffMs=$backoffMillis"
                    } catch (logFailure: Throwable) {
                        Quill.publish(
                            logger,
                            QuillLevel.WARN,
                            TAG,
                            Quill.preserveOriginalThrowable(logFailure, null),
                            Quill.messageSupplierFailureMessage(null),
                        )
                        // A null message skips the normal WARN publish below, since the failure
                        // was already published.
                        null
                    }
                    if (message != null) {
                        Quill.publish(logger, QuillLevel.WARN, TAG, null, message)
                    }
                }
                // delay suspends and responds to cancellation, so cancelling during a backoff ends
                // the loop with CancellationException.
                delay(backoffMillis.milliseconds)
            }
        }
    }

    private companion object {
        /**
         * The same tag is used both to select writers and to publish, for INFO and WARN alike.
         */
        const val TAG = "X-HTTP"
        const val DEFAULT_PRODUCT_USER_TYPE = 0
        const val MAX_ATTEMPTS = 3
        const val INITIAL_BACKOFF_MILLIS = 300L
    }
}
