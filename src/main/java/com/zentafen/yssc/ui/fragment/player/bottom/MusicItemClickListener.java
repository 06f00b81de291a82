/*
 * Callbacks that take a tapped view and its BackMusic item, one to play it and one to select it.
 */
package com.zentafen.yssc.ui.fragment.player.bottom;

import android.view.View;

import com.zentafen.yssc.model.bean.bmob.BackMusic;

public interface MusicItemClickListener {
    void musicItemPlayer(View view, BackMusic item);
    void musicItemSelect(View view,BackMusic item);
}
