// Stand-in for RxFFmpeg's RxFFmpegSubscriber: receives, on the main thread, the progress (0-100)
// and the end of a command run by RxFFmpegInvoke.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    public abstract void onProgress(int progress);

    public abstract void onCancel();

    public abstract void onError(String message);
}
