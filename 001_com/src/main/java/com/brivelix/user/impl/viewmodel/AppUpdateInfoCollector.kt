package com.brivelix.user.impl.viewmodel

import com.brivelix.common.appupdate.AppUpdateInfo
import com.brivelix.user.impl.model.ui.UserMineUiState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 将最新的应用版本信息映射到 UI 状态，决定个人中心是否展示更新提醒。
 *
 * 版本信息为空或 shouldShowUpdate() 返回 false 时关闭提示。
 */
internal class AppUpdateInfoCollector(
    private val viewModel: UserMineViewModel
) : FlowCollector<AppUpdateInfo?> {

    override suspend fun emit(value: AppUpdateInfo?) {
        // update applies the change atomically, so concurrent edits to other UI fields are not
        // lost; only hasNewVersion changes.
        viewModel.mutableUiState.update { state: UserMineUiState ->
            state.copy(hasNewVersion = value?.shouldShowUpdate() == true)
        }
    }
}
