/*
 * Single-method callback receiving the clicked environment value and its view.
 */
package com.brivelix.common.ui.listener

import android.view.View

/**
 * 环境点击事件回调。
 */
fun interface OnEnvironmentClickListener<E> {

    fun onClick(
        env: E,
        view: View
    )
}
