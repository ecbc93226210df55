/*
 * Walks the privacy dialog through its two ways out and checks what each leaves behind: the
 * callback calls in order, the stored answer and whether the dialog still shows. Each test builds
 * a new activity and calls Init, which opens the dialog. The tests then find its views by id name
 * and tap them through the host helpers, which let the main thread run after each tap. Quitting
 * ends in System.exit, so that test traps the exit with its own security manager.
 */
package com.galrodex.privacy;

import static com.galrodex.host.GalrodexHostActivity.tap;
import static com.galrodex.host.GalrodexHostActivity.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galrodex.host.GalrodexHostActivity;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The privacy dialog from assets/PrivacyConfig.json. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    private GalrodexHostActivity activity;
    /**
     * Each callback appends its name here, so the order and the number of calls are checked
     * together as one string.
     */
    private final StringBuilder outcome = new StringBuilder();
    private final DodPrivacyCallback callback = new DodPrivacyCallback() {
        @Override
        public void agree() {
            outcome.append("agree;");
        }

        @Override
        public void cancel() {
            outcome.append("cancel;");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GalrodexHostActivity.class).setup().get();
        DodPrivacyHelper.getInstance().Init(activity, callback);
    }

    private String agreement() {
        // The answer is kept in the isPrivacy shared preferences under isAgreement. The tests read
        // none while nothing is stored, yes after agreeing and no after quitting.
        return activity.getSharedPreferences("isPrivacy", 0).getString("isAgreement", "none");
    }

    @Test
    public void agreeThroughPermissionsIsRememberedAndLinksOpenTheDocuments() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = view(dialog, "tv_1");
        assertEquals("用户协议与隐私政策", ((TextView) view(dialog, "tv_title")).getText().toString());
        // The test expects the spans in text order: the first opens the agreement page and the
        // second the privacy page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        // Each link starts a view intent for its address, and getNextStartedActivity takes the
        // started intents off one at a time.
        assertEquals("https://game.example/agreement.html", shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://game.example/privacy.html", privacy.getDataString());

        tap(dialog, "tv_agree");
        // HavePermission is set: the permissions text comes next, and only its agree counts.
        assertEquals("权限说明", ((TextView) view(dialog, "tv_title")).getText().toString());
        assertEquals("", outcome.toString());
        tap(dialog, "tv_agree");
        assertEquals("agree;", outcome.toString());
        assertEquals("yes", agreement());
        assertFalse(dialog.isShowing());

        // Next launch: agreed before, so agree() comes at once and the dialog closes.
        DodPrivacyHelper.getInstance().Init(activity, callback);
        // The second agree; came without any tap, which shows that the stored yes makes Init
        // answer at once.
        assertEquals("agree;agree;", outcome.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelAsksToConfirmAndQuittingReportsCancel() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel does not quit at once; it opens a second dialog that asks for confirmation.
        tap(dialog, "tv_cancel");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, confirm);
        // "Back to reading" closes only the confirmation.
        tap(confirm, "dod_confirm_agree");
        assertFalse(confirm.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals("", outcome.toString());

        tap(dialog, "tv_cancel");
        Dialog quit = ShadowDialog.getLatestDialog();
        // The present manager is kept so that finally can put it back, whatever the tap does.
        SecurityManager before = System.getSecurityManager();
        try {
            System.setSecurityManager(new NoExit());
        } catch (UnsupportedOperationException e) {
            // Java versions that no longer allow setting a security manager throw here, and the
            // test is then skipped instead of failed.
            Assume.assumeNoException("this Java can't stop System.exit", e);
        }
        try {
            // Quitting calls System.exit(0), which NoExit turns into a SecurityException. The
            // callback and the stored answer are checked after it.
            tap(quit, "dod_confirm_cancel");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("cancel;", outcome.toString());
        assertEquals("no", agreement());
        assertFalse(dialog.isShowing());
    }

    /** Turns the quit's System.exit into an exception, so the test process goes on. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the exit status, which the test compares with exit 0.
            throw new SecurityException("exit " + status);
        }
    }
}
