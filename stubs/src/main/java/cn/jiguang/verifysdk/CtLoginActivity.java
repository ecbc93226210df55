// Stand-in for JIGUANG JVerification's one-click login page (a sign-in service). It shows the app's views and
// the masked SIM number with a login button; a login hands the token back through JVerificationInterface, and
// leaving the page in any other way reports a cancel (6002). Declare it in the app manifest.
package cn.jiguang.verifysdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;

public class CtLoginActivity extends Activity {
    private CheckBox privacyBox;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JVerificationInterface.attach(this);
        JVerifyUIConfig c = JVerificationInterface.uiConfig();
        RelativeLayout root = new RelativeLayout(this);
        for (JVerifyUIConfig.CustomView v : c.bottomViews) addCustom(root, v);

        ImageView back = new ImageView(this);
        setDrawable(back, c.navReturnImgPath);
        back.setOnClickListener(v -> finish());
        RelativeLayout.LayoutParams lp = params(dp(c.navReturnBtnWidth), dp(c.navReturnBtnHeight), c.navReturnBtnOffsetY + 12);
        lp.leftMargin = dp(c.navReturnBtnOffsetX);
        root.addView(back, lp);
        TextView title = text(c.navText, c.navTextColor, c.navTextSize);
        root.addView(title, centered(params(-2, -2, c.navReturnBtnOffsetY + 12)));

        ImageView logo = new ImageView(this);
        setDrawable(logo, c.logoImgPath);
        root.addView(logo, centered(params(dp(c.logoWidth), dp(c.logoHeight), c.logoOffsetY)));

        TextView number = text(JVerificationInterface.maskedNumber(), c.numberColor, c.numberSize);
        number.setGravity(Gravity.CENTER);
        root.addView(number, centered(params(-2, c.numberFieldHeight > 0 ? dp(c.numberFieldHeight) : -2, c.numFieldOffsetY)));

        Button login = new Button(this);
        login.setText(c.logBtnText);
        login.setTextColor(c.logBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.logBtnTextSize);
        setBackground(login, c.logBtnImgPath);
        login.setOnClickListener(v -> onLoginClicked(c));
        root.addView(login, centered(params(dp(c.logBtnWidth), dp(c.logBtnHeight), c.logBtnOffsetY)));

        LinearLayout privacy = new LinearLayout(this);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        privacyBox = new CheckBox(this);
        privacyBox.setChecked(c.privacyState);
        privacy.addView(privacyBox);
        privacy.addView(text(privacyText(c), c.privacyBaseColor, c.privacyTextSize));
        RelativeLayout.LayoutParams pp = params(-1, -2, Math.max(c.privacyTopOffsetY, 0));
        if (c.privacyTopOffsetY < 0) {
            pp.topMargin = 0;
            pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pp.bottomMargin = dp(Math.max(c.privacyMarginB, 0));
        }
        pp.leftMargin = dp(c.privacyMarginL);
        pp.rightMargin = dp(c.privacyMarginR);
        root.addView(privacy, pp);

        for (JVerifyUIConfig.CustomView v : c.customViews) addCustom(root, v);
        loadingView = c.loadingView;
        if (loadingView != null) {
            detach(loadingView);
            loadingView.setVisibility(View.GONE);
            root.addView(loadingView);
        }
        setContentView(root);
    }

    private void onLoginClicked(JVerifyUIConfig c) {
        if (privacyBox.isChecked()) {
            login();
        } else if (c.loginActionListener != null) {
            c.loginActionListener.onClicked(this, this, c.privacyBeans, () -> {
                privacyBox.setChecked(true);
                login();
            });
        } else {
            Toast.makeText(this, privacyText(c), Toast.LENGTH_SHORT).show();
        }
    }

    private void login() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        JVerificationInterface.deliverToken(this);
        if (JVerificationInterface.autoFinish()) finish();
    }

    @Override
    protected void onDestroy() {
        JVerificationInterface.deliverCancel(this);
        super.onDestroy();
    }

    private String privacyText(JVerifyUIConfig c) {
        StringBuilder sb = new StringBuilder(c.privacyTextPrefix);
        for (PrivacyBean bean : c.privacyBeans) {
            if (!TextUtils.isEmpty(bean.getSeparator())) sb.append(bean.getSeparator());
            sb.append(c.privacyWithBookTitleMark ? "\u300a" + bean.getName() + "\u300b" : bean.getName());
        }
        return sb.append(c.privacyTextSuffix).toString();
    }

    private void addCustom(RelativeLayout root, JVerifyUIConfig.CustomView v) {
        detach(v.view);
        if (v.callback != null || v.finishFlag) {
            v.view.setOnClickListener(view -> {
                if (v.callback != null) v.callback.onClicked(this, view);
                if (v.finishFlag) finish();
            });
        }
        root.addView(v.view);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private TextView text(String value, int color, int sizeSp) {
        TextView t = new TextView(this);
        t.setText(value);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return t;
    }

    private void setDrawable(ImageView view, String name) {
        int id = drawableId(name);
        if (id != 0) view.setImageResource(id);
    }

    private void setBackground(View view, String name) {
        int id = drawableId(name);
        if (id != 0) view.setBackgroundResource(id);
    }

    private int drawableId(String name) {
        return TextUtils.isEmpty(name) ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private RelativeLayout.LayoutParams params(int width, int height, int topDp) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width, height);
        p.topMargin = dp(topDp);
        return p;
    }

    private static RelativeLayout.LayoutParams centered(RelativeLayout.LayoutParams p) {
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return p;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
