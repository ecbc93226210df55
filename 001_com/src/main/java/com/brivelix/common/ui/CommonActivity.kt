/*
 * Base activity that pairs a view model of type VM with one UI component built over the activity
 * itself, and sets up the system bars right after creation. onCreate runs the base setup first and
 * then configureDefaultSystemBars. That method reads the three open hooks and, when edge-to-edge
 * is on, enables it with bar styles that match each bar's foreground. It then applies the
 * foreground darkness to both bars. Subclasses change bar behavior only by overriding these hooks.
 */
package com.brivelix.common.ui

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import com.brivelix.architecture.ui.activity.ArchitectureActivity
import com.brivelix.architecture.ui.component.ArchitectureUiComponent
import com.brivelix.common.component.CommonArchitectureUiComponent
import com.brivelix.common.function.setNavigationBarForegroundDark
import com.brivelix.common.function.setStatusBarForegroundDark
import com.brivelix.common.viewmodel.CommonViewModel

abstract class CommonActivity<VM : CommonViewModel> : ArchitectureActivity<VM>() {

    /**
     * Created once at construction with the activity as context, so every call to
     * getArchitectureUiComponent returns the same instance.
     */
    private val architectureUiComponent: ArchitectureUiComponent =
        CommonArchitectureUiComponent(context = this)

    override fun getArchitectureUiComponent(): ArchitectureUiComponent = architectureUiComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureDefaultSystemBars()
    }

    protected open fun isStatusBarForegroundDark(): Boolean = true

    /**
     * Follows the status bar choice unless overridden, so overriding only
     * isStatusBarForegroundDark changes both bars.
     */
    protected open fun isNavigationBarForegroundDark(): Boolean = isStatusBarForegroundDark()

    protected open fun isEdgeToEdgeEnabled(): Boolean = true

    protected open fun configureDefaultSystemBars() {
        val statusBarForegroundDark = isStatusBarForegroundDark()
        val navigationBarForegroundDark = isNavigationBarForegroundDark()

        if (isEdgeToEdgeEnabled()) {
            enableEdgeToEdge(
                statusBarStyle = createSystemBarStyle(statusBarForegroundDark),
                navigationBarStyle = createSystemBarStyle(navigationBarForegroundDark)
            )
        }

        // Runs whether or not edge-to-edge was enabled, so the foreground setting applies in both
        // modes.
        setStatusBarForegroundDark(statusBarForegroundDark)
        setNavigationBarForegroundDark(navigationBarForegroundDark)
    }

    /**
     * A dark foreground needs a light style, built with a transparent scrim and
     * SYSTEM_BAR_DARK_SCRIM as its dark scrim. A light foreground gets a dark style with a
     * transparent scrim.
     */
    private fun createSystemBarStyle(foregroundDark: Boolean): SystemBarStyle {
        return if (foregroundDark) {
            SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = SYSTEM_BAR_DARK_SCRIM
            )
        } else {
            SystemBarStyle.dark(scrim = Color.TRANSPARENT)
        }
    }
}
