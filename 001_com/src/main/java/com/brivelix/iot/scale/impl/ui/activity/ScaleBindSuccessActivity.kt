package com.brivelix.iot.scale.impl.ui.activity

import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import com.brivelix.aster.runtime.Aster
import com.brivelix.iot.scale.impl.R
import com.brivelix.iot.scale.impl.databinding.IotScaleActBindSuccessBinding
import com.brivelix.iot.scale.impl.ui.ScaleVoicePlayer

/** 绑定成功页：播放绑定成功语音，「开始测量」进入测量首页并带上已连接的蓝牙设备。 */
class ScaleBindSuccessActivity : IotScaleRouteActivity<IotScaleActBindSuccessBinding>() {

    override fun inflateBinding(layoutInflater: LayoutInflater): IotScaleActBindSuccessBinding =
        IotScaleActBindSuccessBinding.inflate(layoutInflater)

    override fun onBindingCreated(binding: IotScaleActBindSuccessBinding, savedInstanceState: Bundle?) {
        setToolbarTitle(R.string.scale_bind_success_nav_title)
        binding.btnStart.setOnClickListener {
            Aster.build("/iot_scale/measure")
                .putParcelable(ScaleMeasureActivity.EXTRA_DEVICE, readBluetoothDevice())
                .navigate(this)
            finish()
        }
        if (savedInstanceState == null) ScaleVoicePlayer.play(this, ScaleVoicePlayer.Cue.BIND_SUCCESS)
    }

    private fun readBluetoothDevice(): BluetoothDevice? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(ScaleMeasureActivity.EXTRA_DEVICE, BluetoothDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(ScaleMeasureActivity.EXTRA_DEVICE)
        }
}
