/*
 * Binds uploaded OpusPost records to list rows, taking the title from the linked Works, the
 * duration, the background music name and the creation time, and exposes the action icon as a
 * clickable child.
 */
package com.zentafen.yssc.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.bmob.BackMusic;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.utils.MyUtil;

public class OpusPostAdapter extends BaseQuickAdapter<OpusPost, OpusPostAdapter.MyHolder> {


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public OpusPostAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(MyHolder helper, OpusPost item) {
        Works works=item.getWorks();
        BackMusic music=item.getBackMusic();
        User user=item.getUser();//用户信息未用
        // The boxed Integer is handed to MyUtil.getHMS as it is.
        Integer duration=item.getDuration();
        // works must be non-null because getTitle is called without a check; a post without
        // background music shows "无", and getCreatedAt is shown as the raw string.
        helper.setText(R.id.tv_work_title,works.getTitle())
                .setText(R.id.tv_work_duration, MyUtil.getHMS(duration))
                .setText(R.id.tv_work_music,music==null?"无":music.getName())
                .setText(R.id.tv_save_time,item.getCreatedAt())
                .addOnClickListener(R.id.iv_action);
    }

    public class MyHolder extends BaseViewHolder {

        public MyHolder(View view) {
            super(view);
        }
    }

}
