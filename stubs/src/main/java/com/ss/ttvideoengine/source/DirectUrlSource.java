// Stand-in for Volcengine TTSDK's direct-URL media source (a video renderer).
package com.ss.ttvideoengine.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DirectUrlSource {
    private final List<UrlItem> items;

    private DirectUrlSource(List<UrlItem> items) { this.items = Collections.unmodifiableList(items); }

    public List<UrlItem> items() { return items; }

    public static final class Builder {
        private final List<UrlItem> items = new ArrayList<>();

        public Builder addItem(UrlItem item) { items.add(item); return this; }
        public DirectUrlSource build() { return new DirectUrlSource(new ArrayList<>(items)); }
    }

    public static final class UrlItem {
        public final String url, cacheKey;

        private UrlItem(String url, String cacheKey) { this.url = url; this.cacheKey = cacheKey; }

        public static final class Builder {
            private String url, cacheKey;

            public Builder setUrl(String v) { url = v; return this; }
            public Builder setCacheKey(String v) { cacheKey = v; return this; }
            public UrlItem build() { return new UrlItem(url, cacheKey); }
        }
    }
}
