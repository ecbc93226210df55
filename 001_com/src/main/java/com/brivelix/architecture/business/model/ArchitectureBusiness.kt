/*
 * Models one state of a business flow as a sealed hierarchy: the shared Loading object, or an
 * Outcome that is either Success or Error, each with optional data and metadata. The type
 * parameters are covariant, so Loading, typed with Nothing, fits any ArchitectureBusiness<T, M>.
 */
package com.brivelix.architecture.business.model

/**
 * 业务流中的一个状态：加载中，或带数据与元数据的结果（成功/失败）。
 */
sealed class ArchitectureBusiness<out T, out M> {

    data object Loading : ArchitectureBusiness<Nothing, Nothing>()

    sealed class Outcome<out T, out M> : ArchitectureBusiness<T, M>() {
        abstract val data: T?
        abstract val metadata: M?
    }

    data class Success<out T, out M>(
        override val data: T?,
        override val metadata: M?,
    ) : Outcome<T, M>()

    data class Error<out T, out M>(
        val exception: Throwable,
        override val data: T?,
        override val metadata: M?,
    ) : Outcome<T, M>()

    companion object {
        fun <T, M> success(data: T?, metadata: M?): Outcome<T, M> = Success(data, metadata)

        /**
         * Data and metadata default to null, so a failure can be reported with only its throwable.
         */
        fun <T, M> error(throwable: Throwable, data: T? = null, metadata: M? = null): Outcome<T, M> =
            Error(throwable, data, metadata)
    }
}
