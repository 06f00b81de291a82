/*
 * Shows a pause screen: tapping its top view closes it and posts a RecordingStatusEvent with
 * status 2 on the default EventBus. The other setup hooks are left empty.
 */
package com.zentafen.yssc.ui.fragment.player;

import android.os.Bundle;
import android.view.View;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.RecordingStatusEvent;

import org.greenrobot.eventbus.EventBus;

public class PauseFragment extends BaseFragment {

    interface MusicSelectListener{

    }


    public static PauseFragment newInstance() {
        PauseFragment fragment = new PauseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pause;
    }

    @Override
    protected void initView(View v) {
        // The handler is set on the top view only, so taps elsewhere on this screen do nothing.
        findViewById(R.id.view_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
                // RecordFragment handles this event by toggling its recorder between paused and
                // running, and status 2 also restarts its background music from where it paused.
                EventBus.getDefault().post(new RecordingStatusEvent(2));
            }
        });
    }

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
