// Part of the RxFFmpeg stand-in (see RxFFmpegInvoke): one ffmpeg run. Progress comes from the
// "Duration:" and "time=" lines that ffmpeg prints; all results reach the subscriber on the main
// thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg as a separate process on a daemon thread, unlike RxFFmpeg, which runs its own
 * bundled ffmpeg inside the app. Progress here comes only from parsing the printed Duration and
 * time lines. The error message is the last output line. A run cannot be cancelled, so onCancel is
 * never called.
 */
public class RxFFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final List<String> argv;
    private final Handler main = new Handler(Looper.getMainLooper());

    RxFFmpegCommand(List<String> argv) {
        this.argv = argv;
    }

    public void subscribe(final RxFFmpegSubscriber subscriber) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RxFFmpegCommand.this.run(subscriber);
            }
        }, "RxFFmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(final RxFFmpegSubscriber subscriber) {
        String lastLine = "";
        int exit;
        try {
            Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            double duration = 0;
            int progress = -1;
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) continue;
                lastLine = line.toString();
                line.setLength(0);
                Matcher m = DURATION.matcher(lastLine);
                if (duration == 0 && m.find()) duration = seconds(m);
                m = TIME.matcher(lastLine);
                if (duration > 0 && m.find()) {
                    final int p = (int) Math.min(100, seconds(m) * 100 / duration);
                    if (p != progress) {
                        progress = p;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                subscriber.onProgress(p);
                            }
                        });
                    }
                }
            }
            exit = process.waitFor();
        } catch (IOException | InterruptedException e) {
            lastLine = String.valueOf(e.getMessage());
            exit = -1;
        }
        final String message = lastLine;
        final boolean ok = exit == 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ok) subscriber.onFinish();
                else subscriber.onError(message);
            }
        });
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }
}
