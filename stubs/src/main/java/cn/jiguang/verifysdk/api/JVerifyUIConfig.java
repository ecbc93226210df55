// Stand-in for JIGUANG JVerification (one-click login, a sign-in service): how its login page looks. The stand-in
// page (cn.jiguang.verifysdk.CtLoginActivity) draws the title, logo, number, login button, privacy line and the
// app's own views from it; the options for system bars and the SDK's own privacy web page only style the real page.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.view.animation.Animation;
import java.util.ArrayList;
import java.util.List;

public class JVerifyUIConfig {
    public static final class CustomView {
        public final View view;
        public final boolean finishFlag;
        public final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    public String navText = "";
    public int navTextColor = 0xFF000000, navTextSize = 18;
    public String navReturnImgPath, logoImgPath, logBtnImgPath;
    public int navReturnBtnWidth = 24, navReturnBtnHeight = 24, navReturnBtnOffsetX = 12, navReturnBtnOffsetY;
    public int logoWidth = 70, logoHeight = 70, logoOffsetY = 50;
    public int numberColor = 0xFF000000, numberSize = 24, numberFieldHeight, numFieldOffsetY = 180;
    public String logBtnText = "";
    public int logBtnOffsetY = 250, logBtnWidth = 300, logBtnHeight = 45, logBtnTextSize = 16, logBtnTextColor = 0xFFFFFFFF;
    public View loadingView;
    public boolean privacyState;
    public String privacyTextPrefix = "", privacyTextSuffix = "";
    public final List<PrivacyBean> privacyBeans = new ArrayList<>();
    public boolean privacyWithBookTitleMark;
    public int privacyBaseColor = 0xFF666666, privacyLinkColor = 0xFF165DFF, privacyTextSize = 12;
    public int privacyMarginL, privacyMarginR, privacyMarginB = 30, privacyTopOffsetY = -1;
    public JVerifyLoginBtClickListener loginActionListener;
    public final List<CustomView> customViews = new ArrayList<>();
    public final List<CustomView> bottomViews = new ArrayList<>();

    public static class Builder {
        private final JVerifyUIConfig c = new JVerifyUIConfig();

        public JVerifyUIConfig build() { return c; }

        public Builder setNavText(String v) { c.navText = v; return this; }
        public Builder setNavTextColor(int v) { c.navTextColor = v; return this; }
        public Builder setNavTextSize(int v) { c.navTextSize = v; return this; }
        public Builder setNavReturnImgPath(String v) { c.navReturnImgPath = v; return this; }
        public Builder setNavReturnBtnWidth(int v) { c.navReturnBtnWidth = v; return this; }
        public Builder setNavReturnBtnHeight(int v) { c.navReturnBtnHeight = v; return this; }
        public Builder setNavReturnBtnOffsetX(int v) { c.navReturnBtnOffsetX = v; return this; }
        public Builder setNavReturnBtnOffsetY(int v) { c.navReturnBtnOffsetY = v; return this; }
        public Builder setLogoImgPath(String v) { c.logoImgPath = v; return this; }
        public Builder setLogoWidth(int v) { c.logoWidth = v; return this; }
        public Builder setLogoHeight(int v) { c.logoHeight = v; return this; }
        public Builder setLogoOffsetY(int v) { c.logoOffsetY = v; return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setNumberSize(int v) { c.numberSize = v; return this; }
        public Builder setNumberFieldHeight(int v) { c.numberFieldHeight = v; return this; }
        public Builder setNumFieldOffsetY(int v) { c.numFieldOffsetY = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnOffsetY(int v) { c.logBtnOffsetY = v; return this; }
        public Builder setLogBtnWidth(int v) { c.logBtnWidth = v; return this; }
        public Builder setLogBtnHeight(int v) { c.logBtnHeight = v; return this; }
        public Builder setLogBtnTextSize(int v) { c.logBtnTextSize = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnImgPath(String v) { c.logBtnImgPath = v; return this; }
        /**
         * The animation argument is dropped here, while the real SDK plays it on the loading view
         * during login.
         */
        public Builder setLoadingView(View v, Animation animation) { c.loadingView = v; return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        public Builder setPrivacyText(String prefix, String suffix) { c.privacyTextPrefix = prefix; c.privacyTextSuffix = suffix; return this; }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) { c.privacyBeans.clear(); c.privacyBeans.addAll(v); return this; }
        public Builder setPrivacyWithBookTitleMark(boolean v) { c.privacyWithBookTitleMark = v; return this; }
        public Builder setAppPrivacyColor(int base, int link) { c.privacyBaseColor = base; c.privacyLinkColor = link; return this; }
        public Builder setPrivacyTextSize(int v) { c.privacyTextSize = v; return this; }
        public Builder setPrivacyMarginL(int v) { c.privacyMarginL = v; return this; }
        public Builder setPrivacyMarginR(int v) { c.privacyMarginR = v; return this; }
        public Builder setPrivacyMarginB(int v) { c.privacyMarginB = v; return this; }
        public Builder setPrivacyTopOffsetY(int v) { c.privacyTopOffsetY = v; return this; }
        public Builder setLoginActionListener(JVerifyLoginBtClickListener v) { c.loginActionListener = v; return this; }
        public Builder addCustomView(View v, boolean finishFlag, JVerifyUIClickCallback cb) { c.customViews.add(new CustomView(v, finishFlag, cb)); return this; }
        public Builder addBottomView(View v, JVerifyUIClickCallback cb) { c.bottomViews.add(new CustomView(v, false, cb)); return this; }

        // Styling of the real page only (system bars, slogan, checkbox art, its privacy web page, animations).
        public Builder setStatusBarTransparent(boolean v) { return this; }
        public Builder setStatusBarDarkMode(boolean v) { return this; }
        public Builder setNavTransparent(boolean v) { return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        /**
         * This setting is ignored here, whereas the real SDK, with it on, shows a consent dialog
         * when login is tapped while the privacy box is unticked.
         */
        public Builder enablePrivacyCheckDialog(boolean v) { return this; }
        public Builder setPrivacyTextCenterGravity(boolean v) { return this; }
        public Builder setPrivacyCheckboxSize(int v) { return this; }
        public Builder setPrivacyCheckboxInCenter(boolean v) { return this; }
        public Builder setPrivacyCheckboxMargin(int l, int t, int r, int b) { return this; }
        public Builder setCheckedImgPath(String v) { return this; }
        public Builder setUncheckedImgPath(String v) { return this; }
        public Builder setPrivacyNavColor(int v) { return this; }
        public Builder setPrivacyNavTitleTextColor(int v) { return this; }
        public Builder setPrivacyNavTitleTextSize(int v) { return this; }
        public Builder setPrivacyNavTitleTextBold(boolean v) { return this; }
        public Builder setPrivacyNavReturnBtnPath(String v) { return this; }
        public Builder setPrivacyStatusBarColorWithNav(boolean v) { return this; }
        public Builder setPrivacyStatusBarDarkMode(boolean v) { return this; }
        public Builder setPrivacyStatusBarTransparent(boolean v) { return this; }
        public Builder setPrivacyStatusBarHidden(boolean v) { return this; }
        public Builder setPrivacyVirtualButtonColor(int v) { return this; }
        public Builder setPrivacyVirtualButtonTransparent(boolean v) { return this; }
        public Builder setIsPrivacyViewDarkMode(boolean v) { return this; }
        /**
         * This setting is ignored here, while the real SDK, when it is true, opens agreement links
         * in the system browser instead of its own web page.
         */
        public Builder setOpenPrivacyInBrowser(boolean v) { return this; }
        public Builder setVirtualButtonTransparent(boolean v) { return this; }
        public Builder setVirtualButtonColor(int v) { return this; }
        public Builder setNavBarDarkMode(boolean v) { return this; }
        public Builder setNeedCloseAnim(boolean v) { return this; }
    }
}
