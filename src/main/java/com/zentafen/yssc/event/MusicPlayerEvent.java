package com.zentafen.yssc.event;

import com.zentafen.yssc.ui.fragment.player.bottom.BottomItemAdapter;

/**
 * Play tapped on a background-music row: the row's adapter and position.
 */
public class MusicPlayerEvent {
    public BottomItemAdapter bottomItemAdapter;
    public int position;

    public MusicPlayerEvent(BottomItemAdapter bottomItemAdapter, int position) {
        this.bottomItemAdapter = bottomItemAdapter;
        this.position = position;
    }
}
