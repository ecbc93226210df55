package com.galrodex.privacy;

import android.content.Context;

/**
 * Resources of the privacy dialog's two styles, found by name: style A (blue, the default) and style B (orange).
 */
public class DodUIResourceUtils {
    public static boolean USE_STYLE_A = true;

    public enum ResourceType {
        /** The agree button's background (drawable). */
        PRIVACY_AGREE_BTN,
        /** The colour of the links in the agreement text (color). */
        PRIVACY_COLOR
    }

    public static int getResId(Context context, ResourceType type) {
        String suffix = USE_STYLE_A ? "_a" : "_b";
        String name;
        String defType;
        switch (type) {
            case PRIVACY_AGREE_BTN:
                name = "dod_privacy_agree_btn" + suffix;
                defType = "drawable";
                break;
            default:
                name = "dod_privacy_color" + suffix;
                defType = "color";
                break;
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
