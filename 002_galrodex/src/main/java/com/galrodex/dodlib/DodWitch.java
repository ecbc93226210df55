/*
 * Loads the native libraries and decides at startup whether staged il2cpp libraries and metadata
 * under the data directory's StreamingAssets/ab folder are used. It first compares the asset_time
 * text packed in the app's assets with the copy in that folder. On a mismatch it deletes the
 * staged files and stops. Otherwise, when staged metadata exists, it compares the "ver" field of
 * the staged root.bytes with the one in the app's files directory, copies libraries, root and
 * metadata if they differ, and passes library names and paths to native DoWitchMulti. Create
 * always returns true, so nothing here makes DodLib initialisation fail.
 */
package com.galrodex.dodlib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galrodex.platform.PlatformConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class DodWitch extends DodLibBaseMgr {
    private String mDataDir;

    public DodWitch(String abDataDir) {
        mDataDir = abDataDir;
    }


    @Override
    public boolean Create(Activity activity) {
        // These libraries are loaded before any native method below is called, starting with
        // GetArchAbi two lines down.
        System.loadLibrary("main");
        System.loadLibrary("unity");
        
        System.loadLibrary("dod_witch");
        String arch = GetArchAbi();
        Log.e("Unity", "cur archi abi is " + arch);
        Bundle bundle = PlatformConfig.GetMetaData();
        boolean use_magic = false;
        // Without DodUseMagic in the app meta-data, the native side is told false.
        if(bundle.containsKey("DodUseMagic")) {
            use_magic = bundle.getBoolean("DodUseMagic");
        }
        EnableUseMagic(use_magic);
        // For example, a data dir of "/x" gives "/x/StreamingAssets/ab/global-metadata.dat" for
        // metadata.
        String abBaseFile = mDataDir +"/StreamingAssets/ab/";
        String metadata = abBaseFile + "global-metadata.dat";
        String time = abBaseFile + "asset_time.bytes";
        String root = abBaseFile + "root.bytes";
        
        Context context = activity.getApplicationContext();
        String dataDir = context.getFilesDir().getPath() + "/";
        String pm = abBaseFile + "patch-global-metadata.dat";
        // The local root copy lives in the app's private files directory, not in the ab folder.
        String pr = dataDir + "root.bytes";

        ArrayList<String> libs = new ArrayList<String>();
        libs.add("libil2cpp.so");
        // libNames holds one or two entries, and libFiles is built index-for-index from it, so the
        // two arrays stay parallel.
        if(DodLibConfig.HaveDots())
            libs.add("lib_burst_generated.so");
        String[] libNames = libs.toArray(new String[libs.size()]);

        String[] libFiles = new String[libNames.length];
        for (int i = 0; i < libFiles.length; i++) {
            String libFile = libNames[i];
            // For example, libFiles[0] becomes "<filesDir>/libil2cpp.so".
            libFiles[i] = dataDir + libFile;
        }
        File mf = new File(metadata);
        String assetTime;
        try {
            InputStream isf = activity.getResources().getAssets().open("ab/asset_time.bytes");
            assetTime = DodLibUtil.ReadText(isf);
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable bundled file falls back to "", which is then compared with the staged
            // copy.
            assetTime = "";
        }
        // A missing staged file leaves "", so when neither file exists both sides are "" and
        // patching continues.
        String sf = "";
        try {
            File of1 = new File(time);
            InputStream is = new FileInputStream(of1);
            sf = DodLibUtil.ReadText(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A mismatch deletes each "<arch>_<lib>" file in the ab folder along with both metadata
        // files and the local root copy. DoWitchMulti is skipped on this start, and the library
        // copies in the files directory are left in place.
        if (!assetTime.equals(sf) ) {
            try {
                for (int i = 0; i < libNames.length; i++) {
                    String libFile = libNames[i];
                    String oFile = abBaseFile + arch + "_" + libFile;
                    File of = new File(oFile);
                    of.delete();
                }
                mf.delete();
                mf = new File(pm);
                mf.delete();
                mf = new File(pr);
                mf.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  true;
        }
        // Staged metadata must exist for any patch to be applied.
        if (mf.exists()) {
            String rab = root;
            String lab = pr;
            String mv = readVerFromRoot(rab);
            String lv = readVerFromRoot(lab);
            // Versions are compared as plain strings. For example, a staged "ver" of "5" against a
            // local "4" triggers copying, while two missing files both read "" and skip it.
            if (!mv.equals(lv)) {
                try {
                    for (int i = 0; i < libNames.length; i++) {
                        String libName = libNames[i];
                        String oFile = abBaseFile + arch + "_" + libName;
                        File of = new File(oFile);
                        // A staged library is copied only if present; a missing one leaves
                        // whatever copy is already in the files directory.
                        if (of.exists()) {
                            String sFile = libFiles[i];
                            File of1 = new File(sFile);
                            copy(of, of1);
                        }
                    }
                    // Root is copied after the libraries, so the next start sees equal versions
                    // and skips copying.
                    File of = new File(rab);
                    File of1 = new File(lab);
                    copy(of, of1);
                    
                    // The metadata copy goes to patch-global-metadata.dat in the same ab folder.
                    of = new File(metadata);
                    of1 = new File(pm);
                    copy(of, of1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy returns before DoWitchMulti, so nothing is handed to native
                    // code on this start.
                    return true;
                }
            }
            // Runs whenever metadata exists, unless copying threw.
            DoWitchMulti(libNames, libFiles);
        }
        return true;
    }

    private String readVerFromRoot(String fileName) {
        // Returns "" when the file is missing, unreadable, not valid JSON, or has no "ver" string.
        String ver = "";
        try {
            File of = new File(fileName);
            if (!of.exists()) {
                return ver;
            }
            InputStream is = new FileInputStream(of);
            String json = DodLibUtil.ReadText(is);
            JSONObject m = new JSONObject(json);
            ver = m.getString("ver");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ver;
    }


    public String getArchName(){
        return GetArchAbi();
    }

    private void copy(File src, File dst) throws IOException {
        // The destination is overwritten, and try-with-resources closes both streams even when a
        // read or write throws.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }


    /**
     * These are native methods, so getArchName works only after Create has loaded the libraries.
     */
    private native String GetArchAbi();
    private native void EnableUseMagic(boolean enable);
    private native void DoWitchMulti(String[] libName, String[] libFile);
}
