/*
 * Publishes a circle post that points at one opus post of the logged-in user, with optional text.
 * The opus either arrives in the arguments under "opus", read in onCreate and shown by initData,
 * or is picked from a single-choice dialog. That dialog is built on the first tap from an
 * OpusPostModel query and reused afterwards. Submitting checks login and selection, saves a Post
 * through Bmob, then on success posts a CircleEvent on EventBus and pops this fragment. Back
 * presses go through a confirmation dialog, since nothing typed here is kept.
 */
package com.zentafen.yssc.ui.fragment.main.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.event.CircleEvent;
import com.zentafen.yssc.listener.OpusPostListener;
import com.zentafen.yssc.model.OpusPostModel;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.OpusPost;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * 发布动态的fragment
 */
public class NewOpusFragment extends BaseFragment {
    private OpusPostModel postModel = OpusPostModel.newInstance();

    public static NewOpusFragment newInstance() {
        return new NewOpusFragment();
    }

    /**
     * Passes the opus through the arguments Bundle as a Serializable, so onCreate reads it back
     * under the same "opus" key.
     */
    public static NewOpusFragment newInstance(OpusPost opusPost) {
        Bundle args = new Bundle();
        NewOpusFragment fragment = new NewOpusFragment();
        args.putSerializable("opus", opusPost);
        fragment.setArguments(args);
        return fragment;
    }

    private RelativeLayout rl_select_post;
    private TextView tv_select_post;
    private EditText et_post_content;
    private QMUIRoundButton qrb_post;
    /**
     * Result of the first query that returned posts; the dialog's item index is used directly as
     * an index into this list.
     */
    private List<OpusPost> opusPostList;
    /**
     * Built only when a query returns posts; while queries return nothing it stays null, so each
     * tap until then queries again.
     */
    private QMUIDialog.CheckableDialogBuilder checkableDialog;
    /**
     * Index checked in the dialog, -1 until the user picks an item; an opus given in the arguments
     * leaves it at -1.
     */
    private int checkedIndex = -1;
    /**
     * The opus the post will reference; null means nothing chosen yet and blocks posting.
     */
    private OpusPost selectOpusPost = null;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_new_post;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments this is skipped and the selection stays null until the user picks
            // from the dialog.
            selectOpusPost = (OpusPost) getArguments().getSerializable("opus");
        }
    }

    @Override
    protected void initTopBar() {
        mTopBar = findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_new_post);
        mTopBar.addLeftImageButton(R.drawable.ic_arrow, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through the activity's back handling instead of popping directly.
                        _mActivity.onBackPressed();
                    }
                });
        MyUtil.setTopBarPadding(mActivity,mTopBar);
    }

    @Override
    protected void initListener() {
        rl_select_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only starts the query, and the dialog is shown from onQueryFinish
                // once items arrive. Later taps reopen the same dialog with the last pick checked
                // and do not query again, so the list stays as first loaded.
                if (checkableDialog == null) {
                    getCheckableDialog();
                } else {
                    checkableDialog.setCheckedIndex(checkedIndex);
                    checkableDialog.show();
                }
            }
        });
        qrb_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOpus();
            }
        });
    }

    private void postOpus() {
        // Checks run in order and stop at the first failure with a one-second tip: login first,
        // then an opus selection. The text is not checked, so an empty trimmed content still
        // posts.
        if (!UserModel.getInstance().isLogin()) {
            TipDialogUtil.showTextTipAndAutoCancel(mActivity, "请先登录", 1000);
            return;
        }
        if (selectOpusPost == null) {
            TipDialogUtil.showTextTipAndAutoCancel(mActivity, "请选择作品", 1000);
            return;
        }
        Post post = new Post();
        post.setUser(UserModel.getInstance().getCurrentUser());
        post.setOpusPost(selectOpusPost);
        post.setContent(et_post_content.getText().toString().trim());
        // A new post starts enabled, not deleted and with zero likes and collections.
        post.setEnable(true);
        post.setDelete(false);
        post.setLikeCount(0);
        post.setCollectCount(0);
        // This loading tip stays up until the save callback replaces it with the success or
        // failure tip.
        TipDialogUtil.showLoadingTip(mActivity, "正在发布", false);
        post.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "发布成功", 1000);
                    // Tells CircleEvent subscribers that a new post exists before this fragment
                    // leaves.
                    EventBus.getDefault().post(new CircleEvent());
                    NewOpusFragment.this.pop();
                } else {
                    // On failure the fragment stays open with the input intact and shows the error
                    // for three seconds.
                    TipDialogUtil.showFailTipAndAutoCancel(mActivity, "错误：" + e.getMessage(), 3000);
                }
            }
        });
    }

    private void getCheckableDialog() {
        postModel.queryNewPost(new OpusPostListener() {
            @Override
            public void onQuerySuccess(List<OpusPost> opusPosts, boolean canLoadMore) {
                // An empty or null result leaves opusPostList and checkableDialog null, so
                // onQueryFinish shows the no-works tip and the next tap queries again.
                if (opusPosts == null || opusPosts.size() < 1) {
                    return;
                }
                opusPostList = opusPosts;
                // The item listener indexes opusPostList with the clicked position, so these
                // labels must keep the list's order and length.
                String[] array = OpusPost.getArray(opusPostList);
                checkableDialog = new QMUIDialog.CheckableDialogBuilder(getActivity())
                        .setTitle("显示最新10部作品，更多请前往上传页面")
                        .setCheckedIndex(checkedIndex)
                        .addItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeping the index lets the reused dialog open with this item
                                // checked.
                                checkedIndex = which;
                                setSelect(opusPostList.get(which));
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onQueryError(BmobException e) {

            }

            @Override
            public void onQueryStart() {
                TipDialogUtil.showLoadingTip(mActivity, "加载作品", false);
            }

            @Override
            public void onQueryFinish() {
                // Relies on onQuerySuccess running before this callback: checkableDialog is
                // assigned in the same branch as opusPostList, so a non-empty list means the
                // builder exists.
                if (opusPostList == null || opusPostList.size() < 1) {
                    TipDialogUtil.showTextTipAndAutoCancel(mActivity, "暂无作品", 1000);
                } else {
                    TipDialogUtil.cancelTip();
                    checkableDialog.create().show();
                }
            }
        });
    }

    private void setSelect(OpusPost opus) {
        this.selectOpusPost = opus;
        // The label joins the work's title and the duration formatted by MyUtil.getHMS with " - ".
        tv_select_post.setText(opus.getWorks().getTitle() + " - " + MyUtil.getHMS(opus.getDuration()));
    }

    @Override
    protected void initData() {
        // Shows an opus passed in through the arguments; tv_select_post must already be found, so
        // this depends on initView having run first.
        if (selectOpusPost != null) {
            setSelect(selectOpusPost);
        }
    }

    @Override
    protected void initView(View mRoot) {
        rl_select_post = findViewById(R.id.rl_select_post);
        tv_select_post = findViewById(R.id.tv_select_post);
        et_post_content = findViewById(R.id.et_post_content);
        qrb_post = findViewById(R.id.qrb_post);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Every back press shows this confirmation; only the leave action pops the fragment, and
        // cancel just closes the dialog.
        new QMUIDialog.MessageDialogBuilder(mActivity)
                .setMessage("当前编辑未发表，并且不会保存，是否离开")
                .addAction(0, "离开", QMUIDialogAction.ACTION_PROP_NEGATIVE,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                NewOpusFragment.this.pop();
                            }
                        })
                .addAction(0, "取消", QMUIDialogAction.ACTION_PROP_POSITIVE,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
        // Returning true consumes the press, so the fragment stays until the user chooses to
        // leave.
        return true;
    }
}
