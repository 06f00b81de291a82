// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs an ffmpeg command with the machine's `ffmpeg`
// executable (Debian's ffmpeg package) on a background thread.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {
    private static RxFFmpegInvoke instance;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) instance = new RxFFmpegInvoke();
        return instance;
    }

    /** The command starts with "ffmpeg", as the library's commands do; it runs on subscribe. */
    public RxFFmpegCommand runCommandRxJava(String[] commands) {
        List<String> argv = new ArrayList<>(Arrays.asList(commands));
        if (argv.isEmpty() || !"ffmpeg".equals(argv.get(0))) argv.add(0, "ffmpeg");
        // Input is not read from the terminal.
        argv.add(1, "-nostdin");
        return new RxFFmpegCommand(argv);
    }
}
