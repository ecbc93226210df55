/*
 * Holds a JSON server reply of code, msg and data and turns it into a business outcome whose
 * metadata keeps code and msg.
 */
package com.brivelix.common.model.transmit

import com.brivelix.architecture.business.exception.BusinessException
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.common.model.business.BusinessMetadata
import com.google.gson.annotations.SerializedName

/** 网络请求层泛型响应载体。 */
data class ApiResponse<T>(
    @SerializedName("code")
    val code: Int?,
    @SerializedName("msg")
    val message: String?,
    @SerializedName("data")
    val data: T?
) {
    /** 转换为业务层模型，并保留接口码与 msg。 */
    fun <R> toBusiness(transformer: (T?) -> R?): ArchitectureBusiness.Outcome<R, BusinessMetadata> {
        val metadata = BusinessMetadata(code = code, message = message)
        // Runs before the code check, so the transformer must also handle null data on failed
        // replies.
        val mapped = transformer(data)
        // Only code 0 is success; a null or other code, e.g. 500, becomes an error still carrying
        // the mapped data.
        return if (code == CODE_SUCCESS) {
            ArchitectureBusiness.success(mapped, metadata)
        } else {
            ArchitectureBusiness.error(
                throwable = BusinessException(message),
                data = mapped,
                metadata = metadata
            )
        }
    }

    /** data 已与业务实体一致时直接转换。 */
    fun toBusiness(): ArchitectureBusiness.Outcome<T, BusinessMetadata> =
        toBusiness { it }

    companion object {
        const val CODE_SUCCESS = 0
    }
}
