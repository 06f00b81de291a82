// Stand-in for the Bmob SDK's DownloadFileListener: progress (percent, total bytes) while the file
// comes in, then done with the local path; answered on the main thread.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class DownloadFileListener {
    public abstract void done(String path, BmobException e);

    public abstract void onProgress(Integer percent, long total);
}
