/*
 * Drives each part of the plug-in in turn against one host activity, so every report lands in the
 * same recorded message list that is printed at the end. The share and screenshot stages depend on
 * the activity's results reaching the plug-in: the host's onActivityResult and
 * onRequestPermissionsResult overrides pass them on to ActivityLifeCirleMgr. Nothing is asserted.
 * The waits use awaitMessage and carry on even when no message comes, so a failed stage shows up
 * only as a missing line in the printed list.
 */
package com.galrodex.host;

import static com.galrodex.host.GalrodexHostActivity.awaitMessage;
import static com.galrodex.host.GalrodexHostActivity.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.brivelix.stubmedia.StandInMediaStore;
import com.galrodex.dodlib.DodImgMgr;
import com.galrodex.dodlib.DodLib;
import com.galrodex.privacy.DodPrivacyCallback;
import com.galrodex.privacy.DodPrivacyHelper;
import com.galrodex.screenshot.ScreenShotHelper;
import com.galrodex.share.DodShareHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays the Unity game that loads the plug-in: starts the game activity, runs the privacy dialog (agree), shares a
 * picture through the system chooser, watches for a screenshot, uses the DodLib helpers and saves a picture to the
 * gallery, then prints every message the plug-in sent to the game.
 * Run: mvn -o -q test -pl 002_galrodex -am -Dtest=GalrodexHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalrodexHostExample {

    @Test
    public void playTheHost() throws Exception {
        UnityPlayer.clear();
        StandInMediaStore.install();
        // setup() runs the activity's onCreate, which makes it UnityPlayer.currentActivity before
        // any helper is used.
        GalrodexHostActivity game = Robolectric.buildActivity(GalrodexHostActivity.class).setup().get();

        // Init opens the privacy dialog that the two taps below answer; the callback only prints
        // which way it went.
        DodPrivacyHelper.getInstance().Init(game, new DodPrivacyCallback() {
            @Override
            public void agree() {
                System.out.println("game: privacy agreed");
            }

            @Override
            public void cancel() {
                System.out.println("game: privacy declined");
            }
        });
        tap(ShadowDialog.getLatestDialog(), "tv_agree"); // the agreement
        tap(ShadowDialog.getLatestDialog(), "tv_agree"); // the permissions note

        // The picture is written out as a real PNG file in the files directory, because the share
        // request names a path, not bytes.
        File picture = new File(game.getFilesDir(), "share.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png.toByteArray());
        }
        DodShareHelper.getInstance().Init(game, "ShareGo");
        // The share request is a JSON string that gives the type and the file's path.
        DodShareHelper.getInstance().ShowShare("{\"ShareType\":\"image\",\"ShareImagePath\":\"" + picture + "\"}");
        // The chooser is started for a result and wraps the send intent; the send intent's stream
        // extra is the content URI printed here.
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("device: chooser for " + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM));
        // RESULT_OK goes back through the host's onActivityResult, which passes it on to the share
        // helper through ActivityLifeCirleMgr.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);

        ScreenShotHelper.getInstance().Init(game, "ShotGo");
        ScreenShotHelper.getInstance().startScreenShotListen();
        // The permission is granted on the application before the result is passed in, so any
        // check the helper makes afterwards also finds it granted.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        game.onRequestPermissionsResult(10086, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only files under Pictures/Screenshots count as screenshots. The MediaStore row inserted
        // next is what the watcher reacts to.
        File shot = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(png.toByteArray());
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, shot.getPath());
        game.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        awaitMessage("ShotGo", "ScreenShotSuccess");
        // This ends the watch on the shared helper instance that was started above.
        ScreenShotHelper.getInstance().stopScreenShotListen();

        DodLib lib = new DodLib();
        lib.Create(game, game.getFilesDir().getPath());
        // Level 80 on a scale of 100 is reported as 80%.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // LoadStreamAssetFile returns null for a missing asset, so taking the length here relies
        // on PrivacyConfig.json being packaged.
        System.out.println("game: battery " + lib.GetBatteryLevel() + "%, language " + lib.GetDefaultLanguage()
                + ", PrivacyConfig.json " + lib.LoadStreamAssetFile("PrivacyConfig.json").length + " bytes");
        lib.SaveStringToClipboard("invite code 8848");
        // The same PNG bytes go to DCIM/Galrodex/shot.png, and the outcome comes back as a
        // DodPlatform message.
        DodImgMgr.screenShotToGallery(png.toByteArray(), "Galrodex", "shot");
        awaitMessage("DodPlatform", "saveToGallerySuccess");

        System.out.println("messages the plug-in sent to the game:");
        for (UnityPlayer.Message m : UnityPlayer.messages()) {
            String text = m.toString();
            // A message longer than 160 characters, such as the screenshot report with its Base64
            // bytes, is cut to 160 characters with an ellipsis added.
            System.out.println("  " + (text.length() > 160 ? text.substring(0, 160) + "...)" : text));
        }
    }
}
