/*
 * Picks one share backend from the app meta-data key DodShareType and forwards the game's init,
 * share and activity-result calls to it. Init must run first, because it creates the backend.
 * Until then ShowShare and onActivityResult do nothing, since mDodShare is null. Each later Init
 * call replaces the backend with a new one.
 */
package com.galrodex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.share.impl.FaceBookShareImpl;
import com.galrodex.share.impl.PrimordialImpl;
import com.galrodex.share.impl.WxShareImpl;

public class DodShareHelper {
    /**
     * Created on the first getInstance call and kept afterwards, so all callers of getInstance
     * share one backend.
     */
    private static DodShareHelper _instance;
    /**
     * Set only by InitShareChannel and stays null until Init has run.
     */
    private IDodShare mDodShare;

    public static DodShareHelper getInstance()
    {
        if(_instance==null)
        {
            _instance = new DodShareHelper();
        }
        return _instance;
    }

    public interface IConstants {
        /**
         * 使用Facebook分享
         */
        String DodFBShareType = "DodFBShareType";
        /**
         * 使用微信进行分享
         */
        String DodWX_QQ_ShareType = "DodWX_QQ_ShareType";
        /**
         * 使用系统原生的分享 */
        String DodAndroid = "DodAndroidType";
    }

    /**
     * The backend is chosen before it is initialised, so the meta-data is read again on every
     * Init.
     */
    public void Init(Activity context, String gameObjectName) {
        InitShareChannel();
        if (mDodShare != null) {
            mDodShare.Init(context, gameObjectName);
        }
    }

    public void ShowShare(String data) {
        if (mDodShare != null) {
            mDodShare.ShowShare(data);
        }
    }

    private void InitShareChannel() {
        Bundle bundle = PlatformConfig.GetMetaData();
        // The value is compared with the IConstants strings; for example, DodAndroidType selects
        // the system chooser backend.
        String channel = PlatformInterface.readMetaString(bundle, "DodShareType");
        // Any DodShareType value not listed here falls back to WxShareImpl, the same as the WX/QQ
        // type.
        switch (channel) {
            case IConstants.DodAndroid:
                mDodShare = new PrimordialImpl();
                break;
            case IConstants.DodFBShareType:
                mDodShare = new FaceBookShareImpl();
                break;
            case IConstants.DodWX_QQ_ShareType:
                mDodShare = new WxShareImpl();
                break;
            default:
                mDodShare = new WxShareImpl();
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDodShare != null) {
            mDodShare.OnActivityResult(requestCode, resultCode, data);
        }
    }
}
