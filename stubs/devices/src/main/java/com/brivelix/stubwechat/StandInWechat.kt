// Stand-in for the WeChat app on the phone, an outside app: a sign-in, share and payment service. It installs the
// package com.tencent.mm in Robolectric's package manager with WeChat's signing certificate and the OpenSDK level that
// the real OpenSDK reads, and serves WeChat's SDK content provider, so the app's real OpenSDK finds WeChat installed
// and hands it its requests (an activity start of WeChat's SDK entry, or a query of the provider for mini programs).
// The person answers the pending request, and WeChat's answer goes back the way WeChat sends it: it starts the app's
// own .wxapi entry activity with the response bundle. Auth codes come from WeChat's sign-in (codeFor) for the WeChat
// account that agrees. It runs on Robolectric's shadows, so only the app's tests use it.
package com.brivelix.stubwechat

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StandInWechat(private val context: Context, private val codeFor: (openId: String) -> String) {
    /** A request an app sent to WeChat, waiting for the person's answer on WeChat's screen. */
    class Request(val appPackage: String, val req: BaseReq)

    var pending: Request? = null
        private set

    /** Puts WeChat on the phone; call before the app starts. */
    fun install() {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            versionName = "8.0.50"
            signatures = arrayOf(Signature(CERTIFICATE))
            applicationInfo = ApplicationInfo().apply {
                packageName = PACKAGE
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT) }
            }
        })
        val launcher = ComponentName(PACKAGE, "$PACKAGE.ui.LauncherUI")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val provider = Robolectric.buildContentProvider(SdkProvider::class.java)
            .create(ProviderInfo().apply { authority = "$PACKAGE.sdk.comm.provider"; packageName = PACKAGE }).get()
        provider.wechat = this
    }

    /** Takes an activity start aimed at WeChat: an SDK request becomes the pending one, anything else opens WeChat. */
    fun takes(intent: Intent): Boolean {
        if ((intent.component?.packageName ?: intent.`package`) != PACKAGE) return false
        val extras = intent.extras ?: return true
        val req = when (extras.getInt("_wxapi_command_type")) {
            ConstantsAPI.COMMAND_SENDAUTH -> SendAuth.Req(extras)
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> SendMessageToWX.Req(extras)
            else -> return true
        }
        pending = Request(extras.getString("_mmessage_appPackage") ?: context.packageName, req)
        return true
    }

    /** What WeChat's screen asks about the pending request, or null. */
    fun screen(): String? {
        val request = pending ?: return null
        val app = runCatching {
            context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(request.appPackage, 0))
        }.getOrDefault(request.appPackage)
        return when (val req = request.req) {
            is SendAuth.Req -> "微信登录：$app 申请获得你的公开信息（昵称、头像） scope=${req.scope}"
            is SendMessageToWX.Req -> {
                val to = when (req.scene) {
                    SendMessageToWX.Req.WXSceneTimeline -> "分享到朋友圈"
                    SendMessageToWX.Req.WXSceneFavorite -> "添加到收藏"
                    else -> "发送给朋友"
                }
                val what = (req.message?.mediaObject as? WXWebpageObject)?.webpageUrl ?: "图片"
                "$to：${req.message?.title.orEmpty()} $what（来自 $app）"
            }
            is WXLaunchMiniProgram.Req -> "小程序 ${req.userName} ${req.path.orEmpty()} ${req.extData.orEmpty()}（由 $app 打开）"
            else -> null
        }
    }

    /** The person agrees as WeChat account [openId]: sign-in gets a code, a share is sent, a mini program says ok. */
    fun agree(openId: String) = answer(BaseResp.ErrCode.ERR_OK, openId)

    fun cancel() = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null)

    fun deny() = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null)

    /** The payment mini program paid and goes back to the app that opened it. */
    fun payOk() {
        check(pending?.req is WXLaunchMiniProgram.Req) { "no payment is waiting in WeChat" }
        answer(BaseResp.ErrCode.ERR_OK, null, "status=success")
    }

    /** A mini program's "open app": back to the app that opened it with [extMsg], or else WeChat launches the app. */
    fun launch(extMsg: String) {
        if (pending?.req is WXLaunchMiniProgram.Req) {
            answer(BaseResp.ErrCode.ERR_OK, null, extMsg)
            return
        }
        val req = ShowMessageFromWX.Req().apply {
            message = WXMediaMessage(WXAppExtendObject().apply { extInfo = extMsg }).apply { messageExt = extMsg }
            lang = "zh_CN"
            country = "CN"
        }
        send(context.packageName, Bundle().also(req::toBundle))
    }

    private fun answer(errCode: Int, openId: String?, extMsg: String? = null) {
        val request = checkNotNull(pending) { "no request is waiting in WeChat" }
        pending = null
        val resp = when (val req = request.req) {
            is SendAuth.Req -> SendAuth.Resp().apply {
                state = req.state
                code = openId?.let(codeFor)
                lang = "zh_CN"
                country = "CN"
            }
            is WXLaunchMiniProgram.Req -> WXLaunchMiniProgram.Resp().apply { this.extMsg = extMsg }
            else -> SendMessageToWX.Resp()
        }
        resp.errCode = errCode
        resp.transaction = request.req.transaction
        resp.openId = openId
        send(request.appPackage, Bundle().also(resp::toBundle))
    }

    /** WeChat's channel: the app's <package>.wxapi.WXEntryActivity started with the bundle, from WeChat's package. */
    private fun send(appPackage: String, bundle: Bundle) {
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val wechat = object : ContextWrapper(context) {
            override fun getPackageName() = PACKAGE
        }
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = appPackage
            this.bundle = bundle
        })
    }

    /** WeChat's SDK provider: an app opens a mini program by querying it (appId, userName, path, type, extData). */
    class SdkProvider : ContentProvider() {
        var wechat: StandInWechat? = null

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
            val owner = wechat ?: return null
            if (uri.lastPathSegment == "launchWXMiniprogram" && args != null) {
                owner.pending = Request(owner.context.packageName, WXLaunchMiniProgram.Req().apply {
                    userName = args[1]
                    path = args[2]
                    miniprogramType = args[3].toIntOrNull() ?: 0
                    extData = args[4]
                })
            }
            return null
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    companion object {
        const val PACKAGE = "com.tencent.mm"

        /** WeChat's signing certificate, the one the OpenSDK compares when an app asks it to check the signature. */
        private const val CERTIFICATE =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010" +
                "060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74" +
                "20546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e6365" +
                "6e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403" +
                "130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b30090603550406" +
                "1302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a13" +
                "2c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a303806035504" +
                "0b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e74657231" +
                "10300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083" +
                "fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428" +
                "a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f" +
                "7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c37" +
                "7109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df01" +
                "8acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd77" +
                "32a13fff7b891499"
    }
}
