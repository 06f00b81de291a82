package com.zentafen.yssc.event;

import com.zentafen.yssc.model.bean.bmob.BackMusic;

/**
 * A background music chosen for the recording.
 */
public class MusicSelectEvent {
    public BackMusic backMusic;

    public MusicSelectEvent(BackMusic backMusic) {
        this.backMusic = backMusic;
    }
}
