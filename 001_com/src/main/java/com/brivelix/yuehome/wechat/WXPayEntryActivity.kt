/*
 * Receives WeChat pay callbacks: each delivered intent, whether at creation or redelivery, is
 * passed to CommonWechat.handleIntent with this activity as the event handler. Responses are
 * forwarded to CommonWechat.dispatchResp and requests are only logged, each followed by finish().
 * Logging goes through Quill writers selected per level and tag.
 */
package com.brivelix.yuehome.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWechatIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the redelivered one instead of
        // the launch intent.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    override fun onReq(req: BaseReq?) {
        val level = QuillLevel.INFO
        // Writers are selected first, so the message string is built only if some writer accepts
        // INFO for this tag.
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            // A failure while building the message is logged in place of the message itself
            val message = try {
                "Wechat pay request received. type=${req?.type}"
            } catch (e: Throwable) {
                Quill.publish(
                    writers,
                    level,
                    TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                finish()
                return
            }
            Quill.publish(writers, level, TAG, null, message)
        }
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // The activity finishes right after forwarding.
        CommonWechat.dispatchResp(resp)
        finish()
    }

    private fun handleWechatIntent(intent: Intent) {
        val handled = CommonWechat.handleIntent(intent, this)
        // Only an unhandled intent is warned about and finished here.
        if (handled) return
        val level = QuillLevel.WARN
        val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, "Wechat pay intent was not handled.")
        }
        finish()
    }

    companion object {
        private const val TAG = "WXPayEntryActivity"
    }
}
