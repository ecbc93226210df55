/*
 * Shares a local image through the Android system chooser and reports to a Unity game object.
 * ShowShare reads the request fields and registers this object with ActivityLifeCirleMgr. It then
 * wraps the file as a FileProvider content URI under the authority package name plus .provider and
 * starts the chooser with SHARE_REQUEST_CODE. The result arrives through the lifecycle method
 * onActivityResult, not OnActivityResult, which is empty here. Init must run before ShowShare,
 * because it sets the activity used to build the URI and start the chooser.
 */
package com.galrodex.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galrodex.platform.ActivityLifeCirleMgr;
import com.galrodex.platform.IActivityLifeCircle;
import com.galrodex.share.IDodShare;
import com.galrodex.utilities.DodBaseContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用系统原生的分享能力
 */
public class PrimordialImpl implements IDodShare, IActivityLifeCircle {
    private Activity mContext;
    private String goName;

    private String strType;
    private String strImagePath;
    private String strDescription;

    private static final int SHARE_REQUEST_CODE = 100;

    /**
     * Set true by Init and cleared after the first share result, so at most one success message is
     * sent per Init.
     */
    private boolean isShareSuccess = false;

    @Override
    public void Init(Activity context, String gameObjectName) {
        Log.d("DodShare", "Init ");
        goName = gameObjectName;
        mContext = context;
        isShareSuccess = true;
    }

    @Override
    public void ShowShare(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // Each key is optional, and a missing key keeps the value from the previous call.
            // ShareType and ShareDescription are stored but not used when building the intent.
            if (obj.has("ShareType")) {
                strType = obj.getString("ShareType");
            }
            if (obj.has("ShareImagePath")) {
                strImagePath = obj.getString("ShareImagePath");
            }
            if (obj.has("ShareDescription")) {
                strDescription = obj.getString("ShareDescription");
            }

            // Registering here lets the lifecycle manager deliver the chooser's result to
            // onActivityResult below.
            ActivityLifeCirleMgr.getInstance().AddLifeCircle(this);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            // Grants the receiving app read access to the content URI, which a FileProvider URI
            // needs.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If ShareImagePath was never given, strImagePath is null and the File constructor
            // throws, which the catch reports as ret -1.
            File file = new File(strImagePath);
            // getUriForFile throws if the file lies outside the paths configured for this
            // authority, which also ends in NotifyGame(-1, ...).
            Uri uri = getPathUri(mContext, mContext.getPackageName() + ".provider", file);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            Intent shareIntent = Intent.createChooser(share, "分享到");
            mContext.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            NotifyGame(-1, e.toString());
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void attachBaseContext(Context newBase) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with code 100 are handled here; results with other codes are ignored.
        if (requestCode == SHARE_REQUEST_CODE) {
            //去执行分享成功的逻辑
            if(isShareSuccess) {
                NotifyGame(0, "Success");
                isShareSuccess = false;
                Log.d("DodShare", "share success");
            }
            if (resultCode == Activity.RESULT_OK) {
                //分享成功
                onShareSuccess();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //分享取消
                onShareCanceled();
            } else {
                //分享失败
                onShareFailure();
            }
        }
    }

    public Uri getPathUri(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Sends string-valued JSON with ret and msg to OnMessage on the game object. A failure to
     * build or send the message is only printed.
     */
    private void NotifyGame(int ret, String msg) {
        try {
            Log.e("Unity", "on share failed ret:" + ret + " msg " + msg);
            JSONObject json = new JSONObject();
            json.put("ret", String.valueOf(ret));
            json.put("msg", msg);
            DodBaseContext.UnitySendMessage(goName, "OnMessage", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onShareSuccess() {
        Log.e("DodShare", "onShareSuccess");
    }

    private void onShareCanceled() {
        Log.e("DodShare", "onShareCanceled");
    }

    private void onShareFailure() {
        Log.e("DodShare", "onShareFailure");
    }
}
