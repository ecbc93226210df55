// Stand-in for the "AM" ad network SDK's image helper, com.obtara.sdk.util.ImageUtils: decodes a Base64 PNG into a view.
package com.obtara.sdk.util;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

public class ImageUtils {
    public static void setImageBase64(ImageView view, String base64Png) {
        byte[] bytes = Base64.decode(base64Png, Base64.DEFAULT);
        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
