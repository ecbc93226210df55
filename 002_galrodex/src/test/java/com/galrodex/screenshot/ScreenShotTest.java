/*
 * Checks the screenshot watcher end to end on one host activity. Starting to listen asks for read
 * access, and the permission result is passed in through the host's onRequestPermissionsResult. An
 * image row added to MediaStore then decides whether a report is sent. The test expects a report
 * only for a file under Pictures/Screenshots, sent as JSON to ShotGo.ScreenShotSuccess with the
 * path and the file's bytes.
 */
package com.galrodex.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.brivelix.stubmedia.StandInMediaStore;
import com.galrodex.host.GalrodexHostActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The screenshot watcher asks for storage access, then reports a new screenshot with its bytes. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    private GalrodexHostActivity activity;

    @After
    public void tearDown() {
        // The helper is a shared instance, so listening is stopped after each test to keep it from
        // watching into the next one.
        ScreenShotHelper.getInstance().stopScreenShotListen();
    }

    /**
     * Writes the text as the file's bytes, then records the file's path in the MediaStore images
     * table.
     */
    private File saveImage(String relativePath, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    @Test
    public void newScreenshotIsSentToTheGameAfterPermissionIsGranted() throws Exception {
        UnityPlayer.clear();
        StandInMediaStore.install();
        activity = Robolectric.buildActivity(GalrodexHostActivity.class).setup().get();
        ScreenShotHelper helper = ScreenShotHelper.getInstance();
        helper.Init(activity, "ShotGo");
        helper.startScreenShotListen();
        // The permission has not been granted yet, so starting to listen must ask for it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is made on the application before the result is passed in, so the helper's own
        // check agrees with the result it receives.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The helper keeps the outcome of the request and reports it through
        // getReadExternalStoragePermissionStatus.
        assertEquals(ScreenShotHelper.READ_EXTERNAL_STORAGE_PERMISSION_GRANTED,
                helper.getReadExternalStoragePermissionStatus());

        // A camera photo is no screenshot.
        saveImage("DCIM/Camera/IMG_0001.jpg", "photo");
        // The main thread runs once, without waiting, and by then the camera photo must not have
        // produced any message.
        GalrodexHostActivity.idle();
        assertTrue(UnityPlayer.messages().isEmpty());

        File shot = saveImage("Pictures/Screenshots/Screenshot_0001.png", "screen pixels");
        UnityPlayer.Message message = GalrodexHostActivity.awaitMessage("ShotGo", "ScreenShotSuccess");
        assertNotNull(message);
        JSONObject json = new JSONObject(message.message);
        // ret 0 marks success.
        assertEquals("0", json.getString("ret"));
        assertEquals(shot.getPath(), json.getString("rawImagePath"));
        assertEquals("file://" + shot.getPath(), json.getString("imagePath"));
        // The bytes are sent as written, not decoded as an image, so the plain text comes back out
        // of the Base64 unchanged.
        assertEquals("screen pixels",
                new String(Base64.decode(json.getString("imageBytes"), Base64.NO_WRAP), StandardCharsets.UTF_8));
    }
}
