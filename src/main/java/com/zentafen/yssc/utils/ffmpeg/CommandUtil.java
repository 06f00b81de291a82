package com.zentafen.yssc.utils.ffmpeg;

import java.util.Locale;

/**
 * ffmpeg argument lists for RxFFmpegInvoke, one element per argument, so paths and titles may
 * hold spaces.
 */
public class CommandUtil {

    /**
     * Converts the recording to an mp3 at outPath with the title in its tags.
     */
    public static String[] getMp3Command(String outPath, String inAudioPath, String title) {
        return new String[]{"ffmpeg", "-y", "-i", inAudioPath, "-vn",
                "-metadata", "title=" + title,
                "-acodec", "libmp3lame", outPath};
    }

    /**
     * Mixes the voice with the background music, each at its volume (1 = unchanged, below 0 is
     * silent), into an mp3 at outPath as long as the voice.
     */
    public static String[] getMixCommand(String outPath, String voicePath, String musicPath,
                                         float voiceVolume, float musicVolume) {
        String filter = String.format(Locale.US,
                "[0:a]volume=%.2f[voice];[1:a]volume=%.2f[music];"
                        + "[voice][music]amix=inputs=2:duration=first:dropout_transition=0:normalize=0[out]",
                Math.max(0f, voiceVolume), Math.max(0f, musicVolume));
        return new String[]{"ffmpeg", "-y", "-i", voicePath, "-i", musicPath,
                "-filter_complex", filter, "-map", "[out]",
                "-acodec", "libmp3lame", outPath};
    }
}
