// Stand-in for AndroidVideoCache's HttpProxyCacheServer: a plain pass-through with no cache;
// the player opens the URL it is given.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
