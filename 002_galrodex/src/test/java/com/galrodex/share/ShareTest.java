/*
 * Shares one image and checks both sides of the system chooser: the intent the share helper
 * starts, and the report sent to the game once the chooser returns. The result travels from the
 * host's onActivityResult through ActivityLifeCirleMgr to the helper, which answers
 * ShareGo.OnMessage with JSON.
 */
package com.galrodex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galrodex.host.GalrodexHostActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The game shares an image through the system chooser (meta-data DodShareType = DodAndroidType). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void imageGoesToTheChooserAndTheFirstResultIsReported() throws Exception {
        UnityPlayer.clear();
        GalrodexHostActivity activity = Robolectric.buildActivity(GalrodexHostActivity.class).setup().get();
        File image = new File(activity.getFilesDir(), "share/level1.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The file only needs to exist at its path, so a few PNG signature bytes are enough.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        DodShareHelper.getInstance().Init(activity, "ShareGo");
        DodShareHelper.getInstance().ShowShare(new JSONObject()
                .put("ShareType", "image").put("ShareImagePath", image.getPath()).toString());

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is started for a result with request code 100.
        assertEquals(100, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI, not a file path. It names the file by its place below the
        // files directory, share/level1.png, under the files segment.
        assertEquals("content://com.galrodex.provider/files/share/level1.png", stream.toString());

        // The result is delivered to the activity for the chooser intent that it started.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        UnityPlayer.Message message = GalrodexHostActivity.awaitMessage("ShareGo", "OnMessage");
        assertNotNull(message);
        JSONObject json = new JSONObject(message.message);
        // ret 0 and msg Success mark the accepted result.
        assertEquals("0", json.getString("ret"));
        assertEquals("Success", json.getString("msg"));

        // The report is sent once per Init: a second share's result adds nothing.
        DodShareHelper.getInstance().ShowShare(new JSONObject().put("ShareType", "image").toString());
        // The second chooser is answered with RESULT_CANCELED; any report for it would show up as
        // a second ShareGo message.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(1, UnityPlayer.messages().stream().filter(m -> m.gameObject.equals("ShareGo")).count());
    }
}
