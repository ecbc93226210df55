/*
 * Saves encoded image bytes as PNG files in the device gallery under DCIM and reports each result
 * back through PlatformInterface. Create stores the activity and its application context in static
 * fields that both screenShotToGallery and the background save read, so Create must run before any
 * save. screenShotToGallery fills in defaults and, below Android 10, checks write permission and
 * asks for it if missing. It then queues saveImageInBackground on a single worker thread. That
 * worker decodes the bytes, writes through MediaStore on Android 10 and later or through the file
 * API before it, and posts a success or failure message on the UI thread.
 */
package com.galrodex.dodlib;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrodex.platform.PlatformInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DodImgMgr extends DodLibBaseMgr {
    public static final String TAG = "DodImgMgr";
    private static Context mContext;
    private static Activity mActivity;
    /**
     * A single static worker thread runs saves one at a time, in the order they were submitted,
     * for all instances.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    @Override
    public boolean Create(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        return true;
    }

    /**
     * The return value only says whether the save was queued. It is false only when permission is
     * missing below Android 10, and the real outcome arrives later as a message. For example, a
     * null dstPath and empty fileName give DCIM/MyImages/<current millis>.png.
     */
    public static boolean screenShotToGallery(byte[] bytes, String dstPath, String fileName) {
        Log.d(TAG, "savePhotoToGallery: ");
        if (dstPath == null || dstPath.isEmpty()) {
            dstPath = "MyImages";
        }

        if (fileName == null || fileName.isEmpty()) {
            // Two calls within the same millisecond get the same name; the pre-Android 10 path
            // then deletes and replaces the earlier file.
            fileName = String.valueOf(System.currentTimeMillis());
        }

        // 检查存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!checkStoragePermission(mContext)) {
                if (mActivity != null) {
                    // This call still returns false after requesting, so the caller has to repeat
                    // the save once permission is granted; with no activity the request is skipped
                    // entirely.
                    ActivityCompat.requestPermissions(
                            mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            STORAGE_PERMISSION_REQUEST_CODE
                    );
                }
                return false;
            }
        }

        final String finalDstPath = dstPath;
        final String finalFileName = fileName;
        // The lambda keeps a reference to the caller's array rather than a copy, so the bytes
        // should not be changed until the save has run.
        sExecutor.execute(() -> saveImageInBackground(bytes, finalDstPath, finalFileName));
        return true;
    }


    private static void saveImageInBackground(byte[] bytes, String dstPath, String fileName) {
        Bitmap finalBitmap = null;
        boolean saveSuccess = false;
        try {
            // The bytes must be an encoded image format that BitmapFactory understands, not raw
            // pixels. Undecodable data yields null and is turned into a failure here.
            finalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (finalBitmap == null) {
                throw new IOException("Bitmap 解码失败");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveWithMediaStore(mContext, finalBitmap, dstPath, fileName);
            } else {
                saveWithFileApi(mContext, finalBitmap, dstPath, fileName);
            }
            saveSuccess = true;
            Log.d(TAG, "保存成功：" + fileName);

        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, "保存失败：" + message, e);
        } finally {
            // 只在Bitmap创建成功后才回收
            if (finalBitmap != null && !finalBitmap.isRecycled()) {
                // Pixel memory is released once the PNG has been written or the save has failed.
                finalBitmap.recycle();
            }
        }

        // 在主线程发送结果消息
        if (mActivity != null) {
            final boolean finalSaveSuccess = saveSuccess;
            // The result message is sent only when an activity was stored by Create.
            mActivity.runOnUiThread(() -> {
                if (finalSaveSuccess) {
                    PlatformInterface.sendU3dMessage("saveToGallerySuccess", null);
                }
                else {
                    PlatformInterface.sendU3dMessage("saveToGalleryFail", null);
                }
            });
        }
    }

    // Android 10及以上版本保存方法
    private static void saveWithMediaStore(Context context, Bitmap bitmap, String dstPath, String fileName) throws IOException {
        ContentValues values = new ContentValues();
        // The display name always gets ".png" appended, so fileName should be given without an
        // extension.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + File.separator + dstPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Marking the row pending keeps other apps from seeing a half-written file; the flag
            // is cleared after the stream is closed.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }

        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri == null) {
            throw new IOException("无法创建媒体库记录");
        }

        try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
            if (os == null) {
                throw new IOException("无法获取输出流");
            }

            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                throw new IOException("图片压缩失败");
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    // Android 9及以下版本保存方法
    private static void saveWithFileApi(Context context, Bitmap bitmap, String dstPath, String fileName) throws IOException {
        // Below Android 10 the file goes straight into public DCIM/dstPath, which relies on the
        // WRITE_EXTERNAL_STORAGE check done before queueing.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File saveDir = new File(storageDir, dstPath);

        if (!saveDir.exists() && !saveDir.mkdirs()) {
            throw new IOException("无法创建保存目录");
        }

        File file = new File(saveDir, fileName + ".png");

        // An existing file with the same name is replaced rather than given a new name.
        if (file.exists() && !file.delete()) {
            throw new IOException("无法覆盖已有文件");
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("图片写入失败");
            }
            fos.flush();
        }

        // 通知媒体库更新
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)));
    }

    // 存储权限相关常量
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1001;

    // 检查存储权限
    private static boolean checkStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    // 处理权限结果
    public static void handlePermissionResult(int requestCode, int[] grantResults, Runnable onGranted) {
        // Only request code 1001 is handled, and only the first grant result counts; a denial or
        // an empty array does nothing and onGranted is not run.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (onGranted != null) {
                    onGranted.run();
                }
            }
        }
    }
}
