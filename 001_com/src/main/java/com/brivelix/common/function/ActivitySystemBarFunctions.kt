package com.brivelix.common.function

import android.app.Activity
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 调用参数：
 * 1. [dark]：是否把状态栏文字与图标切换为深色。
 *
 * 逻辑处理：
 * 1. 读取当前 [Activity] 的 [android.view.Window]，为 decorView 创建系统栏控制器。
 * 2. 通过 [WindowInsetsControllerCompat.setAppearanceLightStatusBars] 更新浅色状态栏外观。
 *
 * 返回参数：
 * - 无返回值。该扩展直接修改系统栏外观。
 */
fun Activity.setStatusBarForegroundDark(dark: Boolean) {
    // A "light" status bar means dark text and icons, so dark maps straight onto this flag. The
    // setting lives on the window, so a new controller per call is enough.
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = dark
}

/**
 * 调用参数：
 * 1. [dark]：是否把导航栏图标切换为深色。
 *
 * 逻辑处理：
 * 1. 获取当前 [Activity] 对应的 [android.view.Window] 与 decorView。
 * 2. 通过 [WindowInsetsControllerCompat.setAppearanceLightNavigationBars] 设置导航栏外观。
 *
 * 返回参数：
 * - 无返回值。该扩展直接修改导航栏外观。
 */
fun Activity.setNavigationBarForegroundDark(dark: Boolean) {
    // Same mapping as the status bar: true gives dark navigation icons.
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = dark
}
