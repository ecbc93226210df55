/*
 * Shares one local image file through the Facebook share dialog and reports the outcome to a Unity
 * game object as JSON. Init stores the activity and the callback object name, then builds the
 * callback manager and dialog on the UI thread and binds facebookCallback to SHARE_REQUEST_CODE.
 * ShowShare parses the request and opens the dialog. The dialog's result comes back through the
 * host's OnActivityResult, which hands it to the callback manager, and facebookCallback turns it
 * into a NotifyGame message.
 */
package com.galrodex.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galrodex.share.IDodShare;
import com.galrodex.utilities.DodBaseContext;
import com.galrodex.utils.DodLog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

public class FaceBookShareImpl implements IDodShare {
    /**
     * These are the ret codes sent to the game: 0 for success, and negative values for bad input,
     * a dialog error or a cancel.
     */
    private static final int BuildShareInfoErr = -1;
    private static final int ShareError        = -2;
    private static final int ShareCancle       = -3;
    private static final int ShareSuccess      = 0;
    /**
     * Passed to registerCallback and checked in OnActivityResult, so only results with this code
     * (273) reach the callback manager.
     */
    public static final int SHARE_REQUEST_CODE = 0x111;
    private String mCallbackGoName;
    private Activity mActity;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private String TAG = "FaceBookShareImpl";

    /** 初始化 */
    @Override
    public void Init(Activity context, String gameObjectName) {
        mActity = context;
        mCallbackGoName = gameObjectName;
        DodLog.i(DodLog.TAG, " ShareImpl Init");
        // The SDK setup runs later on the UI thread, so shareDialog and callbackManager stay null
        // until this runnable has run.
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FacebookSdk.sdkInitialize(mActity);
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog(mActity);
                shareDialog.registerCallback(callbackManager, facebookCallback, SHARE_REQUEST_CODE);
            }
        });
    }

    /** 调用分享 */
    @Override
    public void ShowShare(String data) {
        DodLog.i(DodLog.TAG, " ShareImpl ShowShare  " + data);
        try {
            // Both keys are required; bad JSON or a missing key throws and is reported as
            // BuildShareInfoErr, for example {"ShareType":"FB"} with no ImgPath.
            JSONObject json = new JSONObject(data);
            String shareType = json.getString("ShareType");
            String imgPatch = json.getString("ImgPath");
            // Only the value FB starts a share; any other type is reported as a build error and no
            // dialog is opened.
            if (shareType.equals("FB")) {
                FBShare(imgPatch);
            } else {
                NotifyGame(BuildShareInfoErr, "build Share info failed : " + data);
            }
        } catch (Exception e) {
            NotifyGame(BuildShareInfoErr, "build Share info failed : " + data);
        }
    }

    /** 通知game 分享结果消息 */
    private void NotifyGame(int ret, String msg) {
        try {
            Log.e("Unity", "on share failed ret:" + ret + " msg " + msg);
            JSONObject json = new JSONObject();
            // ret is sent as a string, so a cancel arrives as {"ret":"-3","msg":"share canceled"}.
            json.put("ret", String.valueOf(ret));
            json.put("msg", msg);
            // Delivered to the method OnMessage on the game object named at Init.
            DodBaseContext.UnitySendMessage(mCallbackGoName, "OnMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void FBShare(String imgPath) {
        // The path is read from local storage, and the decoded bitmap becomes the only photo in
        // the post.
        Bitmap image = BitmapFactory.decodeFile(imgPath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // AUTOMATIC mode lets the Facebook SDK choose how the dialog is shown.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }


    private FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onSuccess(Object o) {
            Log.e("HelloFacebook", "Success!");
            // The SDK's result object is sent to the game as its toString text.
            NotifyGame(ShareSuccess, o.toString());
        }

        @Override
        public void onCancel() {
            Log.e("Facebook", "Canceled");
            NotifyGame(ShareCancle, "share canceled");
        }

        @Override
        public void onError(FacebookException e) {
            Log.e("Facebook", String.format("Error: %s", e.toString()));
            NotifyGame(ShareError, e.toString());
        }
    };

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("unity", "FB onActivityResult requestCode" + requestCode + " resultCode:" + resultCode);
        if (SHARE_REQUEST_CODE == requestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
