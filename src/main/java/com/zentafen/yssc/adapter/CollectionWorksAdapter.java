/*
 * Binds CollectionWorks items into rows of the layout given by resource id, filling the title,
 * author, bracketed dynasty and content text views.
 */
package com.zentafen.yssc.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.bmob.CollectionWorks;
import com.zentafen.yssc.ui.fragment.SettingFragment;
import com.zentafen.yssc.utils.PreferencesUtils;

public class CollectionWorksAdapter extends BaseQuickAdapter<CollectionWorks, CollectionWorksAdapter.MyHolder> {

    /**
     * Changed only through setRecommend.
     */
    private boolean isRecommend = false;
    /**
     * Read once from preferences when the adapter is built, defaulting to false, so a later change
     * of the setting is not seen by this adapter instance; the cast assumes the stored value is a
     * Boolean.
     */
    private boolean open_admin = (boolean) PreferencesUtils.getParam(SettingFragment.OPEN_ADMIN, false);


    /**
     * @param layoutResId The layout resource id of each item.
     */
    public CollectionWorksAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(MyHolder helper, CollectionWorks item) {
        // The dynasty is wrapped in square brackets by string concatenation, e.g. "Tang" shows as
        // "[Tang]" and a null dynasty as "[null]".
        helper.setText(R.id.tv_work_title,item.getWork_title())
                .setText(R.id.tv_work_author,item.getWork_author())
                .setText(R.id.tv_work_dynasty,"["+item.getWork_dynasty()+"]")
                .setText(R.id.tv_work_content,item.getWork_content());
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    /**
     * Adds nothing to BaseViewHolder; it names the holder type used in the adapter's generic
     * parameter.
     */
    public class MyHolder extends BaseViewHolder {

        public MyHolder(View view) {
            super(view);
        }
    }

}
