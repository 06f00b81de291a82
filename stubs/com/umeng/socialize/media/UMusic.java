// Stand-in for the UMeng share SDK's UMusic (sharing service, not rebuilt): a piece of music to
// share by its URL, with title, description, thumbnail and the page it links to.
package com.umeng.socialize.media;

import android.text.TextUtils;

public class UMusic {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;
    private String targetUrl;

    public UMusic(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    /** The text a share carries: title, description, music URL and linked page, one a line. */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url, targetUrl}) {
            if (!TextUtils.isEmpty(part)) text.append(text.length() > 0 ? "\n" : "").append(part);
        }
        return text.toString();
    }
}
