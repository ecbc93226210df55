/*
 * Builds, initialises and tears down a list of platform managers, and exposes helper calls that
 * other code uses through one object. Create first initialises DodLibConfig, then constructs the
 * managers in a fixed order, some only when config flags allow. It then calls Create(activity) on
 * each in list order and stops at the first failure. Most getters delegate to a manager and return
 * a fallback value when that manager was never built.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galrodex.utils.DodLog;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.ArrayList;
import java.util.Locale;

public class DodLib {

    public static boolean isFinish = false;
    private Activity mActivity = null;
    private Context mAppContext = null;
    private DodNative mNative = null;
    private BatteryMgr mBatteryMgr = null;
    private DodRestartMgr mRestartMgr = null;
    private DodDeviceMgr mDevicedMgr = null;
    private DodPermission mPermission = null;
    private DodWitch m_hotIl2cpp = null;
    private DodImgMgr ImgMgr = null;

    /**
     * The order of this list is the order in which managers are created and destroyed.
     */
    private ArrayList<DodLibBaseMgr> mListMgr = new ArrayList<>();
    private String mDataDir;

    public boolean Create(Activity activity, String dataDir) {
        DodLog.i(DodLog.TAG, "-------------------DodLib start create, dataDir:" + dataDir);
        mAppContext = activity.getApplicationContext();
        mActivity = activity;
        mDataDir = dataDir;
        // Config has to be ready first because CreateAllMgr reads its flags to decide which
        // managers exist.
        if (!DodLibConfig.Init())
        {
            DodLog.e(DodLog.TAG, "DodLibConfig init failed");
            return false;
        }

        if (!CreateAllMgr(activity, dataDir))
            return false;

        if (!InitAllMgr())
            return false;
        return true;
    }

    /**
     * Managers are destroyed in creation order, not reverse. If Create stopped early, managers
     * whose Create was never reached are included too.
     */
    public void Destroy() {
        int k, size = mListMgr.size();
        for (k = 0; k < size; k++) {
            mListMgr.get(k).Destroy();
        }
    }

    private boolean CreateAllMgr(Activity activity, String dataDir) {
        DodLibBaseMgr baseMgr = null;

        // DodNative and DodWitch are added only when the config enables them; the other managers
        // are always added.
        if (DodLibConfig.IsHaveDodNative())
        {
            baseMgr = mNative = new DodNative(dataDir);
            AddMgr(baseMgr);
        }

        if(DodLibConfig.HaveHotIl2cpp()){
            baseMgr = m_hotIl2cpp = new DodWitch(dataDir);
            AddMgr(baseMgr);
        }

        DodLibConfig.IsHaveLbs();

        if(true)
        {
            baseMgr = mBatteryMgr = new BatteryMgr();
            AddMgr(baseMgr);
        }

        if(true)
        {
            baseMgr = ImgMgr = new DodImgMgr();
            AddMgr(baseMgr);
        }

        baseMgr = mRestartMgr = new DodRestartMgr();
        AddMgr(baseMgr);

        baseMgr = mDevicedMgr = new DodDeviceMgr(dataDir);
        AddMgr(baseMgr);

        baseMgr = mPermission = new DodPermission();
        AddMgr(baseMgr);

        DodLog.i(DodLog.TAG, "DodLib init success");
        return true;
    }

    /* 初始化所有管理器 */
    private boolean InitAllMgr() {
        int k, size = mListMgr.size();
        DodLibBaseMgr mgr;

        // For example, if the third manager's Create returns false, the first two stay created,
        // the rest are never created, and DodLib.Create returns false.
        for (k = 0; k < size; k++) {
            mgr = mListMgr.get(k);

            if (!mgr.Create(mActivity)) {
                DodLog.e(DodLog.TAG, "DodLib create " + mgr.toString() + " failed");
                return false;
            }
        }
        return true;
    }

    private void AddMgr(DodLibBaseMgr baseMgr)
    {
        mListMgr.add(baseMgr);
    }

    /**
     * Permission results are forwarded only to DodPermission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(mPermission != null)
            mPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) //回调
    {
    }

    public DodDeviceMgr GetDeviceMgr() {
        return mDevicedMgr;
    }

    public String GetDataDir() {
        return mDataDir;
    }

    /**
     * A return of 0 is used both for a real zero level and for a missing battery manager, which
     * only happens before Create has built the managers.
     */
    public int GetBatteryLevel() {
        if (mBatteryMgr != null)
            return mBatteryMgr.GetBatteryLevel();
        else
            DodLog.e(DodLog.TAG, "not support get battery info");
        return 0;
    }

    public void RestartApp(int deplyTimeMs) {
        // ProcessPhoenix restarts the app process immediately.
        ProcessPhoenix.triggerRebirth(mAppContext);
    }

    public boolean IsSDKVersion()
    {
        return DodLibConfig.IsSDKVersion();
    }

    public boolean CheckMicroPhone()
    {
        if (mPermission != null)
            return mPermission.CheckAndRequesetMicroPhonePermission();
        return false;
    }

    public void SaveStringToClipboard(String txt) {
        ClipboardManager clipboardManager = (ClipboardManager) mAppContext.getSystemService(mAppContext.CLIPBOARD_SERVICE);
        // "qq" is only the clip's label; txt is the text that is copied.
        ClipData clipData = ClipData.newPlainText("qq", txt);
        clipboardManager.setPrimaryClip(clipData);
    }

    public byte[] LoadStreamAssetFile(String path) {
        return DodLibUtil.LoadStreamAssetFile(mAppContext, path);
    }



    public void addMedia(String path, String type) {
        // The scanner is created with the path and type given and started right away.
        MediaScannerWrapper scanner = new MediaScannerWrapper(mAppContext, path, type);
        scanner.scan();
    }

    public int GetPackageID(){
        return DodLibConfig.GetPackageID();
    }

    public int GetPackageADID(){
        return DodLibConfig.GetPackageadID();
    }

    public int GetChannelId(){
        return DodLibConfig.GetChannelId();
    }



    public String GetDefaultLanguage() {
        // Returns the default locale's language code, such as "en", and GetDefaultRegion returns
        // its country code, such as "US".
        return Locale.getDefault().getLanguage();
    }

    public String GetDefaultRegion(){
        return Locale.getDefault().getCountry();
    }

    /**
     * This overload goes through DodPermission with a toast description. The single-argument
     * overload below only checks the grant with ContextCompat and never requests it.
     */
    public boolean checkPermission(String perssionName, String toastDesc) {
        if (mPermission != null)
            return mPermission.IsPermissionGranted(perssionName, toastDesc);
        else
            DodLog.e(DodLog.TAG, "not support permmision mgr");
        return false;
    }

    public boolean checkPermission(String permission){
        if (ContextCompat.checkSelfPermission(mAppContext, permission) != PackageManager.PERMISSION_GRANTED) {
            Log.e(DodLog.TAG, "没有权限");
            return false;
        } else {
            Log.e(DodLog.TAG, "有权限");
            return true;
        }
    }

    public String GetArchName(){
        // The empty string stands for an absent hot-il2cpp manager, since DodWitch exists only
        // when the config enables it.
        if (m_hotIl2cpp != null){
            return m_hotIl2cpp.getArchName();
        }
        return "";
    }

}
