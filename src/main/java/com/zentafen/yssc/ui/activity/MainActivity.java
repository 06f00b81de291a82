/*
 * Single-Activity host that makes the status bar translucent and loads MainFragment into
 * R.id.container.
 */
package com.zentafen.yssc.ui.activity;

import android.os.Bundle;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.zentafen.yssc.R;
import com.zentafen.yssc.ui.fragment.main.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The launcher Activity: hosts MainFragment, from which every page is started.
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        QMUIStatusBarHelper.translucent(this);
        // Runs only on a fresh start. After recreation the Fragmentation library restores the
        // fragment stack, and loading again would add a second root.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.container, MainFragment.newInstance());
        }
    }
}
