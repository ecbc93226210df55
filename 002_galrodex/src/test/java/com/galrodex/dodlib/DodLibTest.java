/*
 * Checks DodImgMgr's gallery save and DodLib's device helpers inside a Robolectric activity built
 * as the game's host. The save runs in the background: screenShotToGallery returns at once, and
 * its outcome reaches the game later as a DodPlatform message, which the tests poll for with
 * awaitMessage. Each test starts from a fresh activity with a DodLib created on it. The native
 * graphics mode makes Bitmap encode and decode real PNG bytes.
 */
package com.galrodex.dodlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Environment;

import com.brivelix.stubmedia.StandInMediaStore;
import com.galrodex.host.GalrodexHostActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** DodImgMgr saves a screenshot into the gallery; DodLib's helpers for the game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DodLibTest {
    private GalrodexHostActivity activity;
    private DodLib lib;

    @Before
    public void setUp() {
        // Recorded messages from earlier tests are cleared before anything can send one, so the
        // checks below see only this test's messages.
        UnityPlayer.clear();
        StandInMediaStore.install();
        activity = Robolectric.buildActivity(GalrodexHostActivity.class).setup().get();
        lib = new DodLib();
        // Create must succeed before any helper is used; it takes the activity and its files
        // directory.
        assertTrue(lib.Create(activity, activity.getFilesDir().getPath()));
    }

    @Test
    public void screenshotIsSavedAsPngUnderDcim() throws Exception {
        Bitmap shot = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);

        // True here only means the save was taken on; success or failure comes later as a message,
        // and the next test gets true even for bytes that are no image.
        assertTrue(DodImgMgr.screenShotToGallery(png.toByteArray(), "MyGame", "shot1"));
        assertNotNull(GalrodexHostActivity.awaitMessage("DodPlatform", "saveToGallerySuccess"));
        // The file lands at DCIM/<folder>/<name>.png under external storage, with MyGame and shot1
        // taken from the call.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/MyGame/shot1.png");
        Bitmap read = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(8, read.getWidth());
        // PNG is lossless, so the colour read back at (3, 2), inside the 8 by 4 image, must equal
        // the erased colour exactly.
        assertEquals(0xFF3366CC, read.getPixel(3, 2));
    }

    @Test
    public void bytesThatAreNoImageAreReportedAsFailed() throws Exception {
        assertTrue(DodImgMgr.screenShotToGallery("not an image".getBytes(StandardCharsets.UTF_8), "MyGame", "bad"));
        assertNotNull(GalrodexHostActivity.awaitMessage("DodPlatform", "saveToGalleryFail"));
        // A failed save must not also be reported as a success.
        assertTrue(UnityPlayer.messages().stream().noneMatch(m -> m.method.equals("saveToGallerySuccess")));
    }

    @Test
    public void aFailedSaveIsReportedOnce() throws Exception {
        Bitmap shot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(DodImgMgr.screenShotToGallery("not an image".getBytes(StandardCharsets.UTF_8), "MyGame", "bad"));
        // Saves run in order, so once the next save has reported, the failed one has sent everything.
        assertTrue(DodImgMgr.screenShotToGallery(png.toByteArray(), "MyGame", "good"));
        assertNotNull(GalrodexHostActivity.awaitMessage("DodPlatform", "saveToGallerySuccess"));
        // The failure is counted after the later success has arrived, so a second failure message
        // would already be in the list.
        assertEquals(1, UnityPlayer.messages().stream().filter(m -> m.method.equals("saveToGalleryFail")).count());
    }

    @Test
    public void helpersReadBatteryClipboardAssetsAndScanMedia() throws Exception {
        // Level 21 on a scale of 50 must come back as a percentage: 21 * 100 / 50 = 42.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(42, lib.GetBatteryLevel());

        lib.SaveStringToClipboard("room 8848");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        byte[] config = lib.LoadStreamAssetFile("PrivacyConfig.json");
        // The relative path resolves against the module directory, where the test runs, so the
        // bytes must match the file packaged as the asset.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/PrivacyConfig.json").toPath()), config);
        // A missing asset gives null, not an exception or an empty array.
        assertNull(lib.LoadStreamAssetFile("no/such.bytes"));

        lib.addMedia("/sdcard/DCIM/MyGame/shot1.png", "image/png");
        // addMedia hands the path to the media scanner, whose Robolectric shadow records every
        // path it is asked to scan.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/MyGame/shot1.png"));
        assertEquals("", lib.GetArchName()); // no IL2CPP patching configured
    }
}
