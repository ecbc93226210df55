package com.brivelix.iot.scale.impl.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.brivelix.aster.runtime.Aster
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.iot.scale.impl.R

/**
 * 体脂秤各页面的基类：创建页面的 ViewBinding，设置其 toolbar（返回、标题、右侧文字），
 * 提供路由跳转、请求中的加载框与设置行（tv_title / tv_value）的填写。
 */
abstract class IotScaleRouteActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB
        private set

    private var loadingDialog: CommonLoadingDialog? = null
    private var toolbarRightText: TextView? = null

    abstract fun inflateBinding(layoutInflater: LayoutInflater): VB

    abstract fun onBindingCreated(binding: VB, savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding(layoutInflater)
        setContentView(binding.root)
        toolbar()?.apply {
            setNavigationIcon(R.drawable.iot_scale_ic_nav_back)
            setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
        onBindingCreated(binding, savedInstanceState)
    }

    override fun onDestroy() {
        dismissRequestLoading()
        super.onDestroy()
    }

    private fun toolbar(): Toolbar? = binding.root.findViewById(R.id.toolbar)

    fun setToolbarTitle(@StringRes titleRes: Int) {
        toolbar()?.setTitle(titleRes)
    }

    fun setToolbarRightText(@StringRes textRes: Int, @ColorRes colorRes: Int, onClick: () -> Unit) {
        val toolbar = toolbar() ?: return
        val textView = toolbarRightText ?: TextView(this).also {
            toolbar.addView(
                it,
                Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END),
            )
            toolbarRightText = it
        }
        textView.setText(textRes)
        textView.setTextColor(ContextCompat.getColor(this, colorRes))
        textView.setOnClickListener { onClick() }
    }

    fun setToolbarRightTextVisible(visible: Boolean) {
        toolbarRightText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun navigate(path: String): Boolean = Aster.build(path).navigate(this)

    fun isActivityAlive(): Boolean = !isFinishing && !isDestroyed

    fun showRequestLoading() {
        if (!isActivityAlive() || loadingDialog?.isShowing == true) return
        loadingDialog = CommonLoadingDialog(this).also { it.show() }
    }

    fun dismissRequestLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun setRowTitle(row: View, @StringRes titleRes: Int) {
        row.findViewById<TextView>(R.id.tv_title)?.setText(titleRes)
    }

    fun setRowValue(row: View, value: String) {
        row.findViewById<TextView>(R.id.tv_value)?.text = value
    }
}
