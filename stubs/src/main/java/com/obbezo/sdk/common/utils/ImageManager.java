// Stand-in for an ad SDK's image loader, com.obbezo.sdk.common.utils.ImageManager: it downloads nothing and shows
// the placeholder (the error image when the URL is blank).
package com.obbezo.sdk.common.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageManager {
    public static class Request {
        private String url;
        private int placeholder;
        private int error;

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public Request placeholder(int res) {
            placeholder = res;
            return this;
        }

        public Request error(int res) {
            error = res;
            return this;
        }

        public void into(ImageView view) {
            int res = url == null || url.isEmpty() ? error : placeholder;
            if (res != 0) view.setImageResource(res);
        }
    }

    public static Request with(Context context) {
        return new Request();
    }
}
