/*
 * Shows a startup privacy-consent dialog and reports the user's choice through DodPrivacyCallback.
 * Init moves to the UI thread and picks a button and colour style from manifest meta-data. It then
 * loads texts and links from assets/PrivacyConfig.json into static fields and builds the dialog
 * from layouts looked up by name. Agreeing goes either straight to enterApp or first through a
 * permission page shown in the same dialog object; declining opens a confirmation dialog whose
 * cancel button ends the process. Consent is stored as "yes" or "no" under "isAgreement" in the
 * "isPrivacy" preferences, and a stored "yes" or a configured HiddenPrivacy skips the prompt and
 * calls agree() at once.
 */
package com.galrodex.privacy.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodex.privacy.DodPrivacyCallback;
import com.galrodex.privacy.DodUIResourceUtils;
import com.galrodex.privacy.IDodPrivacy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class PrivacyImpl implements IDodPrivacy {

    private String TAG = "PrivacyImpl";
    private Activity mActivity;
    private String mCallbackGoName;
    DodPrivacyCallback mDodPrivacyCallback;
    SharedPreferences preferences;
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";
    private boolean isFirstUse = true;
    /**
     * The main consent dialog. The permission page reuses this same object, and enterApp,
     * hiddenDialog and the decline path all cancel it.
     */
    private AlertDialog dialog;
    /**
     * Dialog asking the user to confirm a refusal; a new one is created on each decline.
     */
    private AlertDialog confirmDialog;
    private boolean showDialog = true;
    private String privacyContentStr = "";
    private RelativeLayout relativeLayout;
    private String dodStyle = "A";
    /**
     * Read from PrivacyConfig.json. Any non-empty value makes startDialog skip the prompt and
     * report agreement, as on a returning launch.
     */
    public static String HiddenPrivacy;
    /**
     * When non-empty, agreeing first shows the permission page instead of entering the app. The
     * field is static, so values loaded by one instance stay visible to later ones.
     */
    private static String NeedPermission;
    private static String permissionTitle;
    private static String permissionContent;
    /**
     * Opened by the clickable span at the last 《 in the consent text.
     */
    public static String privacyUrl;
    /**
     * Opened by the clickable span at the first 《 in the consent text.
     */
    public static String serverUrl;
    public static String privacyTitle;
    public static String privacyContent;
    /**
     * Set true when the config has a showSplash key at all, whatever its value. The splash
     * background then shows for 2 s, and for returning users the dialog closes after the same
     * delay.
     */
    public static boolean isShowSplash = false;

    /**
     * Splash background view inside the consent layout (id bg_re).
     */
    public RelativeLayout mBgRe;

    @Override
    public void Init(final Activity activity, DodPrivacyCallback dodPrivacyCallback) {
        mActivity = activity;
        mDodPrivacyCallback = dodPrivacyCallback;
        // Dialog and view work need the UI thread, and the Handlers created later in hiddenDialog
        // and hiddenSplash bind to this thread's looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = mActivity.getPackageManager();
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    // A missing, empty or "Blue" DodStyle selects style A; any other value, for
                    // example "Red", selects the other style.
                    String dodStyle = applicationInfo.metaData.getString("DodStyle");
                    if (!TextUtils.isEmpty(dodStyle) && !(dodStyle.equals("Blue"))) {
                        DodUIResourceUtils.USE_STYLE_A = false;
                    } else {
                        DodUIResourceUtils.USE_STYLE_A = true;
                    }
                } catch (Exception e) {
                    DodUIResourceUtils.USE_STYLE_A = true;
                    e.printStackTrace();
                }
                // Runs only after the style flag is set, because startDialog reads style-dependent
                // resource ids through DodUIResourceUtils.
                handleFirstEnterApp();
            }
        });
    }

    /**
     * Returns false only when the stored value is exactly "yes". No entry, "no" or any other
     * string counts as a first entry.
     */
    public boolean isFirstEnterApp() {
        String privacy = mActivity.getSharedPreferences("isPrivacy", Context.MODE_PRIVATE).
                getString("isAgreement", "no");
        if (privacy != null) {
            return !privacy.equals("yes");
        }
        return true;
    }

    /**
     * commit() writes synchronously, so the value is stored before the next step, for example
     * before System.exit in the decline path.
     */
    public void saveFirstEnterApp(String privacy) {
        SharedPreferences preferences = mActivity.getSharedPreferences("isPrivacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("isAgreement", privacy);
        edit.commit();
    }

    /**
     * Builds the consent dialog on the UI thread and decides whether it stays visible.
     */
    private void startDialog() {
        dialog = new AlertDialog.Builder(mActivity).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        // The back key and outside taps cannot dismiss it; only the buttons close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Layouts and ids are looked up by name in the host package at runtime, so dod_privacy
            // and every id below must exist there.
            int layoutId = mActivity.getResources().getIdentifier("dod_privacy", "layout", mActivity.getPackageName());
            window.setContentView(layoutId);// 设置窗口内容
            window.setGravity(Gravity.CENTER);
            // The transparent window background means only the layout's own shape is drawn.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone; the
            // content behind is dimmed to 50%.
            wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = 0.5f;
            window.setAttributes(wlp);
            TextView title = window.findViewById(mActivity.getResources().getIdentifier("tv_title", "id", mActivity.getPackageName()));
            TextView content = window.findViewById(mActivity.getResources().getIdentifier("tv_1", "id", mActivity.getPackageName()));
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            TextView tv_cancel = window
                    .findViewById(mActivity.getResources().getIdentifier("tv_cancel", "id", mActivity.getPackageName()));
            relativeLayout = window
                    .findViewById(mActivity.getResources().getIdentifier("dod_sdk_privacy", "id", mActivity.getPackageName()));
            TextView tv_ok = window
                    .findViewById(mActivity.getResources().getIdentifier("tv_agree", "id", mActivity.getPackageName()));

            // The agree-button drawable depends on the style flag chosen in Init.
            tv_ok.setBackground(mActivity.getResources().getDrawable(DodUIResourceUtils.getResId(mActivity, DodUIResourceUtils.ResourceType.PRIVACY_AGREE_BTN)));
            mBgRe = window
                    .findViewById(mActivity.getResources().getIdentifier("bg_re", "id", mActivity.getPackageName()));
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFinish();
                }
            });
            // If a permission step is configured, this dialog is cancelled and reopened as the
            // permission page; otherwise consent is saved at once.
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!TextUtils.isEmpty(NeedPermission)) {
                        dialog.cancel();
                        startPermissionDialog();
                    } else {
                        Log.d(TAG, "onClick: enterApp ");
                        enterApp();
                    }

                }
            });

            // Configured content wins. The built-in text applies when the config is absent or its
            // PrivacyContent is empty.
            if (!TextUtils.isEmpty(privacyContent)) {
                privacyContentStr = privacyContent;
            } else {
                privacyContentStr = "感谢您选择示例游戏公司的游戏!我们非常重视您的个人信息和隐私保护。" +
                        "为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，" +
                        "尤其是:" +
                        "1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;" +
                        "2. 约定我们的限制责任、免责条款; " +
                        "3.其他以颜色或加粗进行标识的重要条款。" +
                        "如您对以上协议有任何疑问，可通过人工客服或发邮件至support@mail.example与我们联系。" +
                        "您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。" +
                        "如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            }
            Log.d(TAG, "startDialog: " + privacyContentStr);
            content.setText(privacyContentStr);

            if (!TextUtils.isEmpty(privacyTitle)) {
                title.setText(privacyTitle);
            } else {
                title.setText("用户协议与隐私政策");
            }

            // A spannable copy of the text, so that two bracketed titles can be made clickable.
            SpannableStringBuilder sp = new SpannableStringBuilder();
            sp.append(privacyContentStr);
            // The first 《 starts the first link. Each span covers 6 chars, the length of a
            // four-character title with brackets, such as 《用户协议》 (1 + 4 + 1).
            int startIndex = privacyContentStr.indexOf("《");

            // 设置可点击文字范围
            if (startIndex >= 0 && startIndex + 6 <= privacyContentStr.length()) {
            // The guard keeps the span inside the string: no 《 gives -1, and a 《 within the last 5
            // chars would overrun. For example, with length 100 and 《 at 96, 96 + 6 = 102 > 100,
            // so no span is added.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Stores "no" first, so this happens even when serverUrl is empty and nothing
                    // opens.
                    saveFirstEnterApp("no");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (TextUtils.isEmpty(serverUrl)) {
                        return;
                    }
                    Uri uri = Uri.parse(serverUrl);
                    // Opens the URL with ACTION_VIEW in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    mActivity.startActivity(intent);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link colour comes from the style-dependent PRIVACY_COLOR resource, and
                    // the underline is removed.
                    ds.setColor(mActivity.getResources().getColor(
                            DodUIResourceUtils.getResId(mActivity, DodUIResourceUtils.ResourceType.PRIVACY_COLOR)));
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex + 6, 0);
            }

            // When the text has only one 《, lastIndexOf equals indexOf and both spans cover the
            // same range.
            int endIndex = privacyContentStr.lastIndexOf("《");
            if (endIndex >= 0 && endIndex + 6 <= privacyContentStr.length()) {
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    saveFirstEnterApp("no");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (TextUtils.isEmpty(privacyUrl)) {
                        return;
                    }
                    Uri uri = Uri.parse(privacyUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    mActivity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mActivity.getResources().getColor(
                            DodUIResourceUtils.getResId(mActivity, DodUIResourceUtils.ResourceType.PRIVACY_COLOR)));
                    ds.setUnderlineText(false);
                }
            }, endIndex, endIndex + 6, 0);
            }
            // LinkMovementMethod replaces the scrolling method set above. It extends
            // ScrollingMovementMethod, so the text still scrolls while the spans become clickable.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(sp, TextView.BufferType.SPANNABLE);
            // The prompt stays only when consent was never stored as "yes" and HiddenPrivacy is
            // empty.
            if ((isFirstEnterApp() && TextUtils.isEmpty(HiddenPrivacy))) {
                Log.e("PrivacyImpl", "首次进入游戏");
            } else {
                // Returning path: the content is hidden and agree() is reported without writing
                // preferences. The dialog closes at once or, with the splash, after 2 s so the
                // splash background can show.
                Log.e("PrivacyImpl", "非首次进入游戏");
                relativeLayout.setVisibility(View.INVISIBLE);
                mDodPrivacyCallback.agree();
                if (isShowSplash) {
                    hiddenDialog();
                } else {
                    dialog.cancel();
                }
            }
            // Splash visibility does not depend on consent; hiddenSplash hides the background 2 s
            // later.
            if (isShowSplash) {
                mBgRe.setVisibility(View.VISIBLE);
                hiddenSplash();
            } else {
                mBgRe.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so this must run on a thread that has one,
     * as startDialog does on the UI thread.
     */
    public void hiddenDialog() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.cancel();
            }
        }, 2000);
    }

    /**
     * Shown over the consent or permission page, which stays open underneath.
     */
    private void startConfirmDialog() {
        confirmDialog = new AlertDialog.Builder(mActivity).create();
        confirmDialog.show();
        confirmDialog.setCancelable(false);
        Window window = confirmDialog.getWindow();
        if (window != null) {
            int layoutId = mActivity.getResources().getIdentifier("dod_confirm_privacy", "layout", mActivity.getPackageName());
            window.setContentView(layoutId);// 设置窗口内容
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = 0.5f;
            window.setAttributes(wlp);
            TextView tv_ok = window
                    .findViewById(mActivity.getResources().getIdentifier("dod_confirm_agree", "id", mActivity.getPackageName()));
            TextView tv_cancel = window
                    .findViewById(mActivity.getResources().getIdentifier("dod_confirm_cancel", "id", mActivity.getPackageName()));
            tv_ok.setBackground(mActivity.getResources().getDrawable(DodUIResourceUtils.getResId(mActivity, DodUIResourceUtils.ResourceType.PRIVACY_AGREE_BTN)));
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  // Backs out of the refusal: only this dialog closes, and the page beneath
                  // remains.
                  confirmDialog.cancel();

                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Final refusal: the callback runs first, then "no" is saved synchronously,
                    // then the process is terminated with exit code 0.
                    mDodPrivacyCallback.cancel();

                    saveFirstEnterApp("no");
                    dialog.cancel();
                    System.exit(0);

                }
            });
        }
    }

    /**
     * Reuses the cancelled consent dialog: it is shown again and its content is swapped to the
     * dod_permissions layout, so the ids below resolve in the new layout.
     */
    private void startPermissionDialog() {

        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            int layoutId = mActivity.getResources().getIdentifier("dod_permissions", "layout", mActivity.getPackageName());
            window.setContentView(layoutId);// 设置窗口内容
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wlp.dimAmount = 0.5f;
            window.setAttributes(wlp);
            TextView title = window.findViewById(mActivity.getResources().getIdentifier("tv_title", "id", mActivity.getPackageName()));
            TextView content = window.findViewById(mActivity.getResources().getIdentifier("tv_1", "id", mActivity.getPackageName()));
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            TextView tv_cancel = window
                    .findViewById(mActivity.getResources().getIdentifier("tv_cancel", "id", mActivity.getPackageName()));
            TextView tv_ok = window
                    .findViewById(mActivity.getResources().getIdentifier("tv_agree", "id", mActivity.getPackageName()));

            // Declining here leads to the same confirmation as on the consent page.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFinish();
                }
            });
            // Agreeing saves consent through enterApp; this page has no further step.
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterApp();
                }
            });

            // Both texts must be configured; otherwise the layout's own title and content stay.
            if (!TextUtils.isEmpty(permissionTitle) && !TextUtils.isEmpty(permissionContent)) {
                title.setText(permissionTitle);
                content.setText(permissionContent);
            }
        }
    }

    /**
     * Order: close the dialog, save "yes" synchronously, then notify, so the caller can rely on
     * later isFirstEnterApp() calls returning false.
     */
    private void enterApp() {
        dialog.cancel();
        saveFirstEnterApp("yes");
        mDodPrivacyCallback.agree();
    }

    /**
     * Declining opens the confirmation instead of exiting directly.
     */
    private void startFinish() {
        startConfirmDialog();
    }


    private void handleFirstEnterApp() {
        // The config must load first, because startDialog reads the static fields it fills.
        getPrivacyConfigUrl(mActivity);
        startDialog();
    }

    /**
     * Any exception, such as a missing file or an absent required key, is caught and logged.
     * Fields set before the failure keep their new values, and later ones keep their previous
     * values.
     */
    private static void getPrivacyConfigUrl(Context context) {

        try {
            // 读取 assets 目录下的配置文件
            InputStream of = context.getResources().getAssets().open("PrivacyConfig.json");
            // Copies the stream one byte at a time, then decodes it with the platform default
            // charset.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            while ((i = of.read()) != -1) {
                baos.write(i);
            }
            of.close();
            String cfgStr = baos.toString();
            if (cfgStr == null || cfgStr == "") {
                Log.e("PrivacyImpl", "读取 PrivacyConfig.json error");
                return;
            }

            // JSONObject throws on malformed text, which ends the load in the catch block.
            JSONObject jsonObject = new JSONObject(cfgStr);

            if (jsonObject.has("HiddenPrivacy")) {
                HiddenPrivacy = jsonObject.getString("HiddenPrivacy");
            }

            // getString throws for a missing key, so PrivacyTitle, PrivacyContent, PrivacyUrl and
            // ServiceUrl are required. For example, without PrivacyUrl, serverUrl and the splash
            // and permission settings stay unset.
            privacyTitle = jsonObject.getString("PrivacyTitle");
            privacyContent = jsonObject.getString("PrivacyContent");
            privacyUrl = jsonObject.getString("PrivacyUrl");
            serverUrl = jsonObject.getString("ServiceUrl");

            // Only the key's presence counts, and isShowSplash is never reset to false here.
            if (jsonObject.has("showSplash")) {
                isShowSplash = true;
            }

            // When HavePermission exists, PermissionTitle and PermissionContent are required as
            // well.
            if (jsonObject.has("HavePermission")) {
                NeedPermission = jsonObject.getString("HavePermission");
                permissionTitle = jsonObject.getString("PermissionTitle");
                permissionContent = jsonObject.getString("PermissionContent");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the splash background 2 s after the call; the same looper rule as in hiddenDialog
     * applies.
     */
    public void hiddenSplash() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mBgRe.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }
}
