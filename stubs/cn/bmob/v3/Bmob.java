// Stand-in for the Bmob SDK's entry point: initialize opens the local cloud store (BmobCloud),
// seeds it on first use and starts its file server. The application key is not checked.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    public static void initialize(Context context, String appKey) {
        BmobCloud.init(context);
    }
}
