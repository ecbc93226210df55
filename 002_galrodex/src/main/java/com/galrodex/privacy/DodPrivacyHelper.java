/*
 * Lazily creates one shared helper; each Init call builds a fresh PrivacyImpl, replacing any
 * earlier one, and passes it the activity and callback.
 */
package com.galrodex.privacy;

import android.app.Activity;

import com.galrodex.privacy.impl.PrivacyImpl;

/**
 * 隐私协议入口，创建具体实现并初始化
 */
public class DodPrivacyHelper {
    private static DodPrivacyHelper _instance;

    private IDodPrivacy mDodPrivacy;

    /**
     * 获取实例
     */
    public static DodPrivacyHelper getInstance() {
        if (_instance == null) {
            _instance = new DodPrivacyHelper();
        }

        return _instance;
    }


    /**
     * 初始化
     */
    public void Init(Activity activity, DodPrivacyCallback dodPrivacyCallback) {
        mDodPrivacy = new PrivacyImpl();
        mDodPrivacy.Init(activity, dodPrivacyCallback);
    }

}
