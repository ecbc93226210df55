/*
 * Builds a ViewModelProvider.Factory that makes one ViewModel type by passing the given
 * Application to creator.
 */
package com.brivelix.common.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 创建以 Application 构造 ViewModel 的工厂。
 */
inline fun <reified VM : ViewModel> applicationViewModelFactory(
    application: Application,
    noinline creator: (Application) -> VM,
): ViewModelProvider.Factory {
    return object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Rejects any requested class that VM is not a subtype of.
            check(modelClass.isAssignableFrom(VM::class.java)) {
                "Unsupported ViewModel class ${modelClass.name}."
            }
            // cast checks the instance at runtime and throws if it is not a T.
            return modelClass.cast(creator(application)) as? T
                ?: error("Create ViewModel failed.")
        }
    }
}
