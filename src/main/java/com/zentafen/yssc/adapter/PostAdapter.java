/*
 * Renders feed posts: each row shows the poster's avatar, name and relative post time, the
 * optional post text, and a card for the shared work. The card background is built after layout,
 * the card and the more icon report taps through the adapter's child-click mechanism, and avatar
 * taps go to an optional AvatarClickListener along with the row position. The Context passed in
 * drives Glide loading, dp conversion and the theme color lookup.
 */
package com.zentafen.yssc.adapter;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobDate;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zentafen.yssc.R;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.model.bean.bmob.Works;
import com.zentafen.yssc.utils.DrawableUtils;
import com.zentafen.yssc.utils.custom.SpanUtils;
import com.zentafen.yssc.utils.custom.TimeUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class PostAdapter extends BaseQuickAdapter<Post, PostAdapter.MyHolder> {

    /**
     * Used for Glide, pixel conversion and theme color lookup.
     */
    private Context context;
    /**
     * Set through setAvatarClickListener; while it is null, avatar taps do nothing.
     */
    PostClickListener.AvatarClickListener avatarClickListener;

    public PostAdapter( Context context, int layoutResId) {
        super(layoutResId);
        this.context=context;
    }

    public void setAvatarClickListener(PostClickListener.AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    @Override
    protected void convert(MyHolder helper, Post item) {
        // user, opusPost and works are dereferenced without checks, so every post must carry all
        // of them. A user without an avatar gets the app logo.
        User bmobUser = item.getUser();
        OpusPost opusPost = item.getOpusPost();
        Works works = opusPost.getWorks();
        //用户信息
        Glide.with(context).load(bmobUser.getAvatar() == null ? (Object) R.drawable.logo : bmobUser.getAvatar().getFileUrl()).into(helper.qri_user_avatar);
        helper.tv_user_name.setText(bmobUser.getName());
        // The createdAt string is parsed into a timestamp by BmobDate, then turned into a span
        // relative to now.
        String time= TimeUtils.getFriendlyTimeSpanByNow(BmobDate.getTimeStamp(item.getCreatedAt()));
        helper.tv_user_time.setText(time);



        //作品信息
        if (!TextUtils.isEmpty(item.getContent())){
            helper.tv_post_content.setVisibility(View.VISIBLE);
            helper.tv_post_content.setText(item.getContent());
        }else {
            helper.tv_post_content.setVisibility(View.GONE);
        }

        helper.tv_work_title.setText(works.getTitle());
        // This title is replaced by the work content further down in this method.
        helper.tv_work_content.setText(works.getTitle());
        helper.tv_work_author.setText(works.getAuthor());
        //添加背景
        final QMUIAlphaLinearLayout qll_work_layout= (QMUIAlphaLinearLayout)helper.getView(R.id.qll_work_layout);
        // post queues the runnable on the view, so the background is built after the current
        // layout pass, once the view is attached and measured.
        qll_work_layout.post(new Runnable() {
            @Override
            public void run() {
                // 0x50e6e6e6 is an ARGB light gray at alpha 0x50, about 31% opacity; the accent
                // comes from the theme color, and 2dp is converted to pixels.
                LayerDrawable drawable= DrawableUtils.createItemSeparatorBg(context,qll_work_layout,0x50e6e6e6, DrawableUtils.getThemeColor(context), QMUIDisplayHelper.dp2px(context,2));
                qll_work_layout.setBackground(drawable);
            }
        });
        helper.addOnClickListener(R.id.qll_work_layout)
                .addOnClickListener(R.id.iv_circle_more);

        String layout = works.getLayout();
        String workContent = works.getContent();
        // The cast applies before the doubling, so a text size of 42.5px gives a first-line margin
        // of 84px; the following lines get 10.
        if (TextUtils.equals("indent", layout)) {
            SpannableStringBuilder sp = new SpanUtils().append(workContent)
                    .setLeadingMargin((int) helper.tv_work_content.getTextSize()*2,10)
                    .create();
            helper.tv_work_content.setText(sp);
        } else if (TextUtils.equals("center", layout)) {
            helper.tv_work_content.setText(workContent);
        } else {
            helper.tv_work_content.setText(workContent);
        }

        //触发接口
        helper.qri_user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(helper.getLayoutPosition());
                }
            }
        });

    }
    /**
     * Looks up the views once per created item view, so convert does not search for them on every
     * bind.
     */
    public class MyHolder extends BaseViewHolder {
        QMUIRadiusImageView qri_user_avatar;
        TextView tv_user_name,tv_user_time,tv_post_content,tv_work_content,tv_work_author,tv_work_title;

        public MyHolder(View view) {
            super(view);
            qri_user_avatar=getView(R.id.qri_user_avatar);
            tv_user_name=getView(R.id.tv_user_name);
            tv_user_time=getView(R.id.tv_user_time);
            tv_post_content=getView(R.id.tv_post_content);
            tv_work_title=getView(R.id.tv_work_title);
            tv_work_author=getView(R.id.tv_work_author);
            tv_work_content=getView(R.id.tv_work_content);

        }
    }
    /**
     * Groups the callback types; AvatarClickListener receives the position of the tapped row.
     */
    public interface PostClickListener {
        interface AvatarClickListener{
            void onAvatarClick(int position);
        }
        interface CommentListener{
            void onComment();
        }
    }
}
