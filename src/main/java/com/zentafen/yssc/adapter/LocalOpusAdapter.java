/*
 * Shows locally saved WorksData records as list rows: name, duration formatted by MyUtil.getHMS,
 * background music name, save time as a date string and upload state, with the action icon
 * registered as a clickable child view.
 */
package com.zentafen.yssc.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.sqlite.WorksData;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.custom.TimeUtils;

import java.util.Date;

public class LocalOpusAdapter extends BaseQuickAdapter<WorksData, LocalOpusAdapter.MyHolder> {


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public LocalOpusAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(MyHolder helper, WorksData item) {
        helper.setText(R.id.tv_work_title,item.getWork_name())
                .setText(R.id.tv_work_duration, MyUtil.getHMS(item.getOpus_duration()))
                .setText(R.id.tv_work_music,TextUtils.isEmpty(item.getMusic_name())?"无":item.getMusic_name())
                .setText(R.id.tv_save_time, TimeUtils.date2String(new Date(item.getSaveTime())))
                .setText(R.id.tv_work_ispost,item.isPost()?"已上传":"未上传")
                .addOnClickListener(R.id.iv_action);
    }

    public class MyHolder extends BaseViewHolder {

        public MyHolder(View view) {
            super(view);
        }
    }

}
