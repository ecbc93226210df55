/*
 * Shares an image with WeChat, either into a chat or to the friends feed, and reports input
 * failures to a Unity game object. Init reads the WeChat app id and share app name from the app
 * meta-data, then creates and registers the WeChat API object on the UI thread. ShowShare parses
 * the JSON request. OnWxShare decodes the Base64 image, builds a message with the full image and a
 * 150 by 150 PNG thumbnail, and sends it through the API. This class sends no message about the
 * outcome of the send itself.
 */
package com.galrodex.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.share.IDodShare;
import com.galrodex.utilities.DodBaseContext;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/** 使用微信进行分享 */
public class WxShareImpl implements IDodShare {
    /**
     * These are the ret codes for NotifyGame; only BuildShareInfoErr is sent by the code here.
     */
    private static final int BuildShareInfoErr = -1;
    private static final int ShareError        = -2;
    private static final int ShareCancle       = -3;
    private static final int ShareSuccess      = 0;
    String appName;
    private IWXAPI api;
    private Activity mActivity;
    /**
     * Passed as req.scene: 0 for the chat target and 1 for the friends feed.
     */
    private static final int WECHAT_SHARE_TYPE_TALK = 0x00;
    private static final int WECHAT_SHARE_TYPE_FRIENDS = 0x01;
    private String mCallbackGoName;
    private static final int THUMB_SIZE = 150;
    private Tencent m_tencent;

    /** 初始化 */
    @Override
    public void Init(Activity context, String gameObjectName) {
        mActivity = context;
        mCallbackGoName = gameObjectName;
        Log.i("WxShare", " ShareImpl Init");
        // api is set only once this runnable runs. A share sent before then finds api null and
        // ends in OnWxShare's catch as BuildShareInfoErr.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String wxAppId;
                {
                    Bundle bundle = PlatformConfig.GetMetaData();
                    wxAppId = PlatformInterface.readMetaString(bundle, "WxAppID");
                    // appName is stored here but is not used anywhere in the sharing path.
                    appName = PlatformInterface.readMetaString(bundle, "WxShareAPPName");
                }
                api = WXAPIFactory.createWXAPI(mActivity, wxAppId, true);
                api.registerApp(wxAppId);
            }
        });
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /** 调用分享
     * data:分享信息 json 格式，如下：
     *  {
     *      'ShareType': "WechatTalk",
     *      'ImgPath': "<Base64 编码的图片数据>",
     *  }
     *  ShareType 分享类型，"WechatTalk":聊天模块微信分享，"WechatFriends":朋友圈微信分享
     *  ImgPath 所有的分享都是图片的， 这里的 ImgPath 是 Base64 编码的图片数据
     * */
    @Override
    public void ShowShare(String data) {
        Log.i("WxShare", " ShareImpl ShowShare  " + data);
        String shareType;
        String imgPatch;
        try {
            JSONObject json = new JSONObject(data);
            shareType = json.getString("ShareType");
            imgPatch = json.getString("ImgPath");
            // Any ShareType other than the two listed sends nothing and reports nothing to the
            // game.
            if (shareType.equals("WechatTalk"))
                OnWxShare(WECHAT_SHARE_TYPE_TALK, imgPatch);
            else if (shareType.equals("WechatFriends"))
                OnWxShare(WECHAT_SHARE_TYPE_FRIENDS, imgPatch);
        } catch (Exception e) {
            NotifyGame(BuildShareInfoErr, "build Share info failed : " + data);
        }
    }

    /**  微信分享 */
    private void OnWxShare(int shareType, String imgPatch) {
        Log.i("WxShare", " shareType OnWxShare  " + shareType);
        Log.i("WxShare", " ImgPath OnWxShare  " + imgPatch);
        try {
            // Invalid Base64 throws IllegalArgumentException, and bytes that are not an image give
            // a null bitmap that makes the scaling step throw; both end in the catch as
            // BuildShareInfoErr.
            byte[] decodedString = Base64.decode(imgPatch, Base64.NO_WRAP);
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            WXImageObject wxImageObject = new WXImageObject(bmp);
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;

            // The thumbnail is always 150 by 150, so non-square images are stretched. The original
            // bitmap is recycled once the thumbnail exists.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            // Passing true recycles the thumbnail after it has been compressed to PNG bytes.
            wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives a transaction id of img followed by the current time in milliseconds.
            req.transaction = buildTransaction("img");
            req.message = wxMediaMessage;
            req.scene = shareType;
            // 调用api接口，发送数据到微信
            api.sendReq(req);
        } catch (Exception e) {
            NotifyGame(BuildShareInfoErr, "OnWxShare failed");
        }
    }

    /**
     * Compresses the bitmap to PNG and returns the bytes. PNG is lossless, so the quality value of
     * 100 has no effect. With needRecycle set, the caller must not use the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type gives only the millisecond count, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** 通知game 分享结果消息 */
    private void NotifyGame(int ret,String msg)
    {
        try{
            Log.i("WxShare","on share ret:"+ret+" msg "+msg);

            JSONObject json = new JSONObject();
            json.put("ret", String.valueOf(ret));
            json.put("msg", msg);
            DodBaseContext.UnitySendMessage(mCallbackGoName,"OnMessage",json.toString());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
