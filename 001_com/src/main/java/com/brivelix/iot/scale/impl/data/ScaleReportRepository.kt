/*
 * Turns report threshold items from a suspend loader into a config for one user's attributes, and
 * keeps the last successful result in a single-entry cache; the cache fields have no
 * synchronization.
 */
package com.brivelix.iot.scale.impl.data

import com.brivelix.common.model.transmit.ApiResponse
import com.brivelix.iot.scale.impl.data.remote.IotScaleRemoteDataSource
import com.brivelix.iot.scale.impl.model.transmit.resp.IotIndicatorConfigResp
import com.brivelix.iot.scale.impl.report.ScaleReportThresholdConfig
import com.brivelix.iot.scale.impl.report.ScaleReportThresholdMapper

/**
 * 数据层自行拉取报告阈值接口并缓存结果。
 */
class ScaleReportRepository(
    private val indicatorConfigLoader: suspend (Int) -> ApiResponse<List<IotIndicatorConfigResp>>
) {

    /**
     * The no-argument form reads from one lazily created remote data source that every such
     * instance shares.
     */
    constructor() : this({ indicatorType ->
        defaultRemoteDataSource.indicatorConfig(indicatorType)
    })

    private var cachedThresholdKey: ThresholdCacheKey? = null
    private var cachedThresholdConfig: ScaleReportThresholdConfig? = null

    // 阈值按用户属性变化，缓存只用于避免相同属性下重复请求；请求失败时不缓存。
    suspend fun loadThresholdConfig(
        genderMale: Boolean,
        age: Int? = null,
        weightKg: Double? = null,
        bmrStandard: Double? = null,
        forceRefresh: Boolean = false
    ): ScaleReportThresholdConfig {
        val key = ThresholdCacheKey(genderMale, age, weightKg, bmrStandard)
        val cached = cachedThresholdConfig
        // A hit needs all four attributes to be equal, so weight 70.0 versus 70.5 fetches again.
        if (!forceRefresh && cachedThresholdKey == key && cached != null) {
            return cached
        }

        val response = indicatorConfigLoader(REPORT_INDICATOR_TYPE)
        // Failure leaves the previous cache entry intact and returns an empty config.
        if (response.code != 0) {
            return ScaleReportThresholdConfig.empty()
        }
        // Null data is mapped as an empty list, and the result is still cached.
        val config = ScaleReportThresholdMapper.fromApiItems(
            response.data.orEmpty(),
            genderMale = genderMale,
            age = age,
            weightKg = weightKg,
            bmrStandard = bmrStandard
        )
        // Key and config are written together, so a hit always returns the config built for that
        // key.
        cachedThresholdKey = key
        cachedThresholdConfig = config
        return config
    }

    fun clearThresholdCache() {
        cachedThresholdKey = null
        cachedThresholdConfig = null
    }

    private data class ThresholdCacheKey(
        val genderMale: Boolean,
        val age: Int?,
        val weightKg: Double?,
        val bmrStandard: Double?
    )

    private companion object {
        private val defaultRemoteDataSource: IotScaleRemoteDataSource by lazy {
            IotScaleRemoteDataSource()
        }
        private const val REPORT_INDICATOR_TYPE = 7
    }
}
