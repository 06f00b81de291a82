/*
 * Shows one quote as a shareable card and sends it as an image. newInstance stores the Rhesis in
 * the arguments, and onCreate reads it back. initData fills the title, author and a horizontal
 * list of quote pieces, or pops the page when no quote arrived. Each share icon renders qrrl_view
 * into a bitmap, cached after the first tap, and hands it to the UMeng ShareAction for QQ, Qzone,
 * WeChat or WeChat Moments, or saves it to the gallery. This fragment is also the share callback
 * that shows the toasts.
 */
package com.zentafen.yssc.ui.fragment.main.discovery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.model.bean.bmob.Rhesis;
import com.zentafen.yssc.utils.TextUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.zentafen.yssc.utils.custom.FileUtils;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundRelativeLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class RhesisShareFragment extends BaseFragment implements View.OnClickListener ,UMShareListener {

    private Rhesis rhesis;
    private RecyclerView recycle_view;
    private QMUIRadiusImageView iv_share;
    private TextView tv_rhesis_title;
    private TextView tv_rhesis_author;
    private ImageView iv_share_qq;
    private ImageView iv_share_qzone;
    private ImageView iv_share_wx;
    private ImageView iv_share_circle;
    private ImageView iv_share_save;
    private Bitmap bitmapFromView;
    private QMUIRoundRelativeLayout qrrl_view;
    private View view_top;


    /**
     * The "rhesis" key must match the one onCreate reads, and putSerializable requires Rhesis to
     * be Serializable.
     */
    public static RhesisShareFragment newInstance(Rhesis rhesis) {
        Bundle args = new Bundle();
        RhesisShareFragment fragment = new RhesisShareFragment();
        args.putSerializable("rhesis",rhesis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, rhesis stays null and initData pops the page instead of showing it.
        if (getArguments() != null) {
            rhesis = (Rhesis) getArguments().getSerializable("rhesis");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_rhesis_share;
    }

    @Override
    protected void initTopBar() {

    }

    @Override
    protected void initListener() {
        // Swallow touches on the top area
        view_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event on view_top, so taps there never reach the
                // views underneath.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        if(rhesis != null){
            tv_rhesis_title.setText(rhesis.getWork_title());
            tv_rhesis_author.setText(rhesis.getAuthor());
            // getItems turns the quote text into the list of strings that the item adapter binds.
            recycle_view.setAdapter(new RhesisItemAdapter(R.layout.item_rhesis, RhesisAdapter.getItems(rhesis.getQuote())));
            // reverseLayout true lays the list out from the right edge, so item 0 appears
            // rightmost and later pieces extend leftward.
            recycle_view.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true));
        }else {
            // With no quote there is nothing to render or share, so the page closes.
            pop();
        }
    }


    @Override
    protected void initView(View rootView) {
        iv_share = findViewById(R.id.iv_share);
        view_top = findViewById(R.id.view_top);
        iv_share_qq = findViewById(R.id.iv_share_qq);
        iv_share_qzone = findViewById(R.id.iv_share_qzone);
        iv_share_wx = findViewById(R.id.iv_share_wx);
        iv_share_circle = findViewById(R.id.iv_share_circle);
        iv_share_save = findViewById(R.id.iv_share_save);
        // All five share icons route to onClick, which tells them apart by view id.
        iv_share_qq.setOnClickListener(this);
        iv_share_qzone.setOnClickListener(this);
        iv_share_wx.setOnClickListener(this);
        iv_share_circle.setOnClickListener(this);
        iv_share_save.setOnClickListener(this);
        qrrl_view = findViewById(R.id.qrrl_view);
        recycle_view = findViewById(R.id.recycle_view);
        tv_rhesis_title = findViewById(R.id.tv_rhesis_title);
        tv_rhesis_author = findViewById(R.id.tv_rhesis_author);
        // Title and author use the same TextUtil typeface as the quote pieces.
        TextUtil.setTypeface(getContext(),tv_rhesis_title);
        TextUtil.setTypeface(getContext(),tv_rhesis_author);
    }

    @Override
    public void onClick(View v) {
        // Render the card once and reuse the bitmap for every share target
        if(bitmapFromView == null){
            bitmapFromView = QMUIDrawableHelper.createBitmapFromView(qrrl_view);
        }
        UMImage image = new UMImage(mActivity, bitmapFromView);
        switch (v.getId()){
            case R.id.iv_share_qq:
                // Each ShareAction registers this fragment as its callback, so onResult and
                // onCancel toast for whichever platform ran.
                new ShareAction(mActivity).setCallback(this).setPlatform(SHARE_MEDIA.QQ).withMedia(image).share();
                break;
            case R.id.iv_share_qzone:
                new ShareAction(mActivity).setCallback(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(image).share();
                break;
            case R.id.iv_share_wx:
                new ShareAction(mActivity).setCallback(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image).share();
                break;
            case R.id.iv_share_circle:
                new ShareAction(mActivity).setCallback(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image).share();
                break;
            case R.id.iv_share_save:
                // Saving goes straight to the gallery without ShareAction, so none of the share
                // callbacks fire for it.
                FileUtils.saveImageToGallery(mActivity,bitmapFromView);
                ToastUtil.showToast("保存成功");
                break;
        }
    }

    /**
     * onStart and onError do nothing, so a failed share ends without any message; only success and
     * cancel show a toast.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtil.showToast("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtil.showToast("分享取消");
    }
}
