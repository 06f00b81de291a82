/*
 * Binds each quote string to tv_rhesis_quote and applies the TextUtil typeface;
 * RhesisShareFragment fills it with the pieces of one quote.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.utils.TextUtil;

import java.util.List;

public class RhesisItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public RhesisItemAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_rhesis_quote,item);
        // Runs on every bind, so each recycled holder gets the typeface too.
        TextUtil.setTypeface(mContext, (TextView) helper.getView(R.id.tv_rhesis_quote));
    }
}
