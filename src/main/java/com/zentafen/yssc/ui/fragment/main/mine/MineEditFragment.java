/*
 * Lets a logged-in user view and edit their profile (avatar, real name, student number, phone) and
 * link a QQ account, with every change saved to the user record in the Bmob backend. initView
 * builds the list rows and a shared text-input dialog. initData then fills the rows from the
 * cached current user. Each edit runs as a chain of async callbacks: a dialog or picker, then a
 * Bmob upload or verification, then updateUser, which posts UserEditEvent on success or redraws
 * the rows from currentUser on failure. The avatar path runs the Matisse picker, then the UCrop
 * cropper, and both return through onActivityResult.
 */
package com.zentafen.yssc.ui.fragment.main.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.event.UserEditEvent;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.fragment.login.CodeButton;
import com.zentafen.yssc.ui.view.codeInput.VerificationCodeInput;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description:编辑用户信息
 */
public class MineEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to Matisse in setAvatar; onActivityResult matches it to tell a picker
     * result apart from a crop result.
     */
    private int REQUEST_CODE_CHOOSE = 1001;
    private QMUIGroupListView mGroupListView;
    //用户信息
    QMUIRadiusImageView userImg;
    QMUICommonListItemView qmuiAvatar;
    QMUICommonListItemView qmuiUserName;
    QMUICommonListItemView qmuiRealName;
    QMUICommonListItemView qmuiSID;
    QMUICommonListItemView qmuiPhone;
    QMUICommonListItemView qmuiQQ;
    QMUICommonListItemView qmuiWeiXin;
    /**
     * Holds the cropped avatar between the upload call and its callback, which stores it on the
     * user; onSupportInvisible also uses it to delete the local crop file.
     */
    BmobFile updateAvatarFile;
    //验证码设置
    private MaterialDialog resginDialog;
    /**
     * These dialog views are reassigned each time getResignDialogView inflates a new code-entry
     * layout, so they always point at the dialog built last.
     */
    VerificationCodeInput resign_code_input;
    ImageView resign_iv_reset;
    LinearLayout resign_dialog_ll_close;
    CodeButton resign_btn_send;
    //dialog
    private QMUIDialog.EditTextDialogBuilder qmuiDialog;

    //user
    private User currentUser = null;

    /**
     * The arguments Bundle is always empty; it is attached only so getArguments() returns non-null
     * in onCreate.
     */
    public static MineEditFragment newInstance() {
        MineEditFragment fragment = new MineEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MineEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mine_edit;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.setTitle(R.string.fragment_mine_edit);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        MyUtil.setTopBarPadding(mActivity, mTopBar);
    }

    @Override
    protected void initData() {
        // When no user is logged in, currentUser stays null and the rows keep their blank
        // defaults. setUserInfo writes into the row views, so initItem must have created them
        // first.
        UserModel userModel = UserModel.getInstance();
        if (userModel.isLogin()) {
            currentUser = userModel.getCurrentUser();
            setUserInfo();
        }
    }

    private void setUserInfo() {
        // Reads every value from the cached currentUser, not from the server, so a failed update
        // that calls this again restores the values cached at load time.
        BmobFile avatar = currentUser.getAvatar();
        String userName = currentUser.getUsername();
        String relName = currentUser.getName();
        String phoneNumber = currentUser.getMobilePhoneNumber();
        String sid = currentUser.getSid();
        // With no avatar, or when the URL fails to load, the logo drawable is shown instead.
        if (avatar != null) {
            Glide.with(mActivity).load(avatar.getFileUrl()).apply(new RequestOptions().placeholder(R.drawable.logo).error(R.drawable.logo)).into(userImg);
        } else {
            userImg.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.logo));
        }
        if (!TextUtils.isEmpty(userName)) {//不是空
            qmuiUserName.setDetailText(userName);
        }
        if (!TextUtils.isEmpty(relName)) {//不是空
            qmuiRealName.setDetailText(relName);
        }
        if (!TextUtils.isEmpty(sid)) {//不是空
            qmuiSID.setDetailText(sid);
        }
        // Only an empty phone row gets a tap handler that opens setPhone; once a number exists,
        // the row stays display-only.
        if (!TextUtils.isEmpty(phoneNumber)) {//不是空
            qmuiPhone.setDetailText(phoneNumber);
        } else {
            qmuiPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPhone();
                }
            });
        }
        //加载第三方登录
        loadThird();
    }
    /**
     * The WeChat row is fixed text. The QQ row's state comes from a raw JSON query, because link
     * data lives in the authData column of the _User table rather than on the User bean.
     */
    private void loadThird(){
        //暂未开放
        qmuiWeiXin.setDetailText("暂未开放");
        //QQ
        BmobQuery<JSONObject> query = new BmobQuery<>("_User");
        // The query is keyed by the current user's objectId, so it returns that one row or an
        // error.
        query.getObjectByTable(currentUser.getObjectId(), new QueryListener<JSONObject>() {
            @Override
            public void done(JSONObject object, BmobException e) {
                // A failed query has no row to read: the QQ row says so.
                if (e != null) {
                    qmuiQQ.setDetailText("未知错误");
                    return;
                }
                // If authData is missing, no platform is linked, and only then does the QQ row get
                // a handler that starts bindQQ. If authData exists but has no qq entry, the row
                // reads 未绑定 and gets no new handler.
                JSONObject authDataObj = object.optJSONObject("authData");
                if (authDataObj == null) {
                    qmuiQQ.setDetailText("未绑定");
                    qmuiQQ.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindQQ();
                        }
                    });
                } else {
                    JSONObject qq = authDataObj.optJSONObject("qq");
                    JSONObject wx = authDataObj.optJSONObject("wx");
                    if (qq != null) {
                        qmuiQQ.setDetailText("已绑定");
                    } else {
                        qmuiQQ.setDetailText("未绑定");
                    }
                }
            }
        });


    }

    /**
     * QQ绑定
     */
    private void bindQQ() {
        // Asks the UMeng SDK for the user's QQ profile. On success the returned map goes straight
        // to associate. Start, error and cancel are ignored, so a cancelled login leaves the row
        // unchanged.
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.e("UMShareAPI","onComplete");
                // The SDK's uid is used as the openId in the Bmob third-party auth record.
                String openId = map.get("uid");
                String accessToken = map.get("accessToken");
                String exTime = map.get("expiration");
                String sex = map.get("gender");
                String name = map.get("name");
                String headUrl = map.get("iconurl");
                associate("qq", accessToken, exTime, openId);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    private void associate(String platform, String accessToken, String exTime, String openId) {

        // Builds the auth record from the platform name plus token, expiry and openId, then links
        // it to the logged-in Bmob user.
        BmobUser.BmobThirdUserAuth authInfo = new BmobUser.BmobThirdUserAuth(platform, accessToken, exTime, openId);
        BmobUser.associateWithAuthData(authInfo, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    qmuiQQ.setDetailText("已绑定");
                    // Clearing the listener after a successful link stops another tap from
                    // starting a second bind.
                    qmuiQQ.setOnClickListener(null);
                    TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "QQ关联成功", 1000);
                } else {

                    TipDialogUtil.showFailTipAndAutoCancel(mActivity, "QQ关联失败" + e.getMessage(), 1000);
                }

            }
        });
    }

    /**
     * Creates the rows in display order and groups them into two sections. The avatar row holds a
     * circular image view as its custom accessory, and setUserInfo later loads into it.
     */
    private void initItem() {
        userImg = new QMUIRadiusImageView(mActivity);
        userImg.setCircle(true);
        qmuiAvatar = mGroupListView.createItemView("头像");
        qmuiAvatar.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
        qmuiAvatar.addAccessoryCustomView(userImg);
        // The anonymous listener on the next line replaces this one, so avatar taps go to
        // setAvatar rather than to onClick.
        qmuiAvatar.setOnClickListener(this);
        qmuiAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               setAvatar();
            }
        });
        qmuiUserName = mGroupListView.createItemView("用户账号");
        qmuiUserName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        qmuiUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        qmuiRealName = mGroupListView.createItemView("姓名");
        qmuiRealName.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        qmuiRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击设置
                setRealName();
            }
        });
        qmuiSID = mGroupListView.createItemView("学号");
        qmuiSID.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        qmuiSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击设置
                setSid();
            }
        });
        qmuiPhone = mGroupListView.createItemView("手机号");
        qmuiPhone.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Placeholder handler; setUserInfo replaces it with one that opens setPhone when no number
        // is stored.
        qmuiPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        qmuiQQ = mGroupListView.createItemView("QQ");
        qmuiQQ.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Placeholder handler; loadThird replaces it with bindQQ when the query finds no authData.
        qmuiQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        qmuiWeiXin = mGroupListView.createItemView("微信");
        qmuiWeiXin.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        qmuiWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Sections attach in this order, so the profile fields appear above the account-link rows.
        QMUIGroupListView.newSection(getContext())
                .setTitle("基本资料")
                .addItemView(qmuiAvatar, null)
                .addItemView(qmuiUserName, null)
                .addItemView(qmuiRealName, null)
                .addItemView(qmuiSID, null)
                .addTo(mGroupListView);
        QMUIGroupListView.newSection(getContext())
                .setTitle("账户信息")
                .addItemView(qmuiPhone, null)
                .addItemView(qmuiQQ, null)
                .addItemView(qmuiWeiXin, null)
                .addTo(mGroupListView);
    }

    /**
     * 设置手机号码绑定
     */
    private void setPhone() {
        // The input dialog builder is shared with setSid and setRealName. Each caller resets the
        // title, input type and placeholder, and swaps the positive action's listener before
        // calling create(), so the last caller's settings win.
        qmuiDialog.setTitle("手机号码绑定");
        qmuiDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        qmuiDialog.setPlaceholder("请输入你的手机号码");
        // Index 0 is the OK action added with ACTION_PROP_POSITIVE in initView. Its listener
        // starts as null and is supplied here.
        QMUIDialogAction action = qmuiDialog.getPositiveAction().get(0);
        action.onClick(new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                String phone = qmuiDialog.getEditText().getText().toString();
                // Accepts exactly 11 characters. For example, "1380013" (7 digits) shows the
                // format error and the input dialog stays open.
                if (phone == null || phone.length() != 11) {
                    ToastUtil.showToast("手机号码格式错误");
                } else {
                    dialog.dismiss();
                    // The code-entry dialog and its view are built for each valid number, so
                    // the code is sent to and verified with the number just entered.
                    resginDialog = new MaterialDialog.Builder(mActivity)
                            .customView(getResignDialogView(phone), false).cancelable(false)
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            }).build();
                    resginDialog.show();
                }
            }
        });
        qmuiDialog.create().show();
    }

    /**
     * Both the SMS request and the verification use the phone captured here. On a verified code,
     * the current user from UserModel gets the number and the verified flag and is saved. The
     * dialog closes whether that save succeeds or fails.
     */
    private View getResignDialogView(String phone) {
        View view = View.inflate(mActivity, R.layout.dialog_code_input, null);
        resign_code_input = (VerificationCodeInput) find(view, R.id.code_input);
        resign_btn_send = (CodeButton) find(view, R.id.send_code);
        resign_dialog_ll_close = (LinearLayout) find(view, R.id.ll_close);
        resign_iv_reset = (ImageView) find(view, R.id.iv_reset);
        // Returning false leaves the long press unconsumed; the reset itself happens in the click
        // handler below.
        resign_iv_reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showToast("点击重置");
                return false;
            }
        });
        resign_iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resign_code_input.reset();
            }
        });
        resign_dialog_ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resginDialog.dismiss();
            }
        });
        // Verification starts only when the code input reports that it is complete, so no send
        // button is needed for checking.
        resign_code_input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String verificationCode) {
                BmobSMS.verifySmsCode(phone, verificationCode, new UpdateListener() {

                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            // This path updates UserModel's current user object directly, unlike
                            // updateUser, which sends a new User carrying only the changed field.
                            User user = UserModel.getInstance().getCurrentUser();
                            user.setMobilePhoneNumber(phone);
                            user.setMobilePhoneNumberVerified(true);
                            user.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    // Guards the dismiss because the user may already have closed
                                    // the dialog with the close control while the save was
                                    // running.
                                    if(resginDialog!=null&&resginDialog.isShowing()){
                                        resginDialog.dismiss();
                                    }
                                    if (e == null) {
                                        qmuiPhone.setDetailText(UserModel.getInstance().getCurrentUser().getMobilePhoneNumber());
                                        qmuiPhone.setOnClickListener(null);
                                        TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "手机号码绑定成功", 1000);
                                    } else {
                                        TipDialogUtil.showFailTipAndAutoCancel(mActivity, "手机号码绑定失败" + e.getMessage(), 1000);
                                    }
                                }
                            });
                        } else {
                            TipDialogUtil.showFailTipAndAutoCancel(mActivity, "验证码错误", 1000);
                        }
                    }
                });
            }
        });
        // Calls start on the button right after requesting the SMS, without waiting for the send
        // result, which arrives later as a toast.
        resign_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(phone);
                resign_btn_send.start();
            }
        });
        return view;
    }

    /**
     * Requests an SMS code for the given number using the template name in Constant.SMS_TEMPLATE;
     * the result is reported only as a toast.
     */
    private void sendCode(String phone) {
        BmobSMS.requestSMSCode(phone, Constant.SMS_TEMPLATE, new QueryListener<Integer>() {
            @Override
            public void done(Integer integer, BmobException e) {
                if (e == null) {
                    ToastUtil.showToast("验证码发送成功");
                } else {
                    ToastUtil.showToast("验证码发送失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Rejects empty input only; for example, "0" is accepted and saved as the student number.
     */
    private void setSid() {
        qmuiDialog.setTitle("学号修改");
        qmuiDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
        qmuiDialog.setPlaceholder("请输入你的学号");
        QMUIDialogAction action = qmuiDialog.getPositiveAction().get(0);
        action.onClick(new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                String sid = qmuiDialog.getEditText().getText().toString();
                if (sid != null && sid.length() > 0) {
                    dialog.dismiss();
                    TipDialogUtil.showLoadingTip(mActivity, "", false);
                    // The row shows the new value before the server answers; on failure,
                    // updateUser calls setUserInfo to redraw the rows from currentUser.
                    qmuiSID.setDetailText(sid);
                    // A fresh User holds only the changed field, and updateUser applies it to the
                    // stored row by currentUser's objectId.
                    User user = new User();
                    user.setSid(sid);
                    updateUser(user);
                } else {
                    ToastUtil.showToast("不可为空");
                }
            }
        });
        qmuiDialog.create().show();

    }

    private void setRealName() {
        qmuiDialog.setTitle("姓名修改");
        qmuiDialog.setInputType(InputType.TYPE_CLASS_TEXT);
        qmuiDialog.setPlaceholder("请输入你的真实姓名");
        QMUIDialogAction action = qmuiDialog.getPositiveAction().get(0);
        action.onClick(new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                String name = qmuiDialog.getEditText().getText().toString();
                if (name != null && name.length() > 0) {
                    dialog.dismiss();
                    TipDialogUtil.showLoadingTip(mActivity, "", false);
                    qmuiRealName.setDetailText(name);
                    User user = new User();
                    user.setName(name);
                    updateUser(user);
                } else {
                    ToastUtil.showToast("不可为空");
                }
            }
        });
        qmuiDialog.create().show();

    }

    @Override
    protected void initView(View rootView) {
        // initItem must run before the dialog setup and before initData, because both later fill
        // rows that it creates.
        mGroupListView = (QMUIGroupListView) findViewById(R.id.groupListView);
        initItem();
        // Built once and reused by every edit dialog. The cancel action just closes, and the OK
        // action's listener is set per use.
        qmuiDialog = new QMUIDialog.EditTextDialogBuilder(mActivity)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0xFFFFFFFF, R.string.ok, QMUIDialogAction.ACTION_PROP_POSITIVE, null);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker branch: only the first chosen URI is used. It is cropped to a square of at most
        // 512 by 512 pixels, and the crop result comes back to this fragment under
        // UCrop.REQUEST_CROP.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> mUris = Matisse.obtainResult(data);
            // 对结果进行处理
            if (mUris != null && mUris.size() > 0) {
                Uri uri = mUris.get(0);
                // The output is the cache path plus "temp" plus the picked file's name. For a URI
                // path ending "/IMG_1.jpg" this gives cache path + "tempIMG_1.jpg". Any old file
                // there is deleted first so the crop writes it fresh.
                File file = new File(Constant.getCachePath(mActivity) + "temp" + new File(uri.getPath()).getName());
                if (file.exists()) {
                    file.delete();
                }
                UCrop.of(uri, Uri.fromFile(file))
                        .withAspectRatio(1, 1) // 设置裁剪框的长宽比
                        .withMaxResultSize(512, 512)//设置输出大小
                        .start(mActivity, this);
                ToastUtil.showToast(uri.getPath());
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // A successful crop hands the output file URI to the upload step.
            final Uri resultUri = UCrop.getOutput(data);
            showAndUpdataAvatar(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            // This branch checks only the result code, so a UCrop error is reported whichever
            // request produced it.
            ToastUtil.showToast(cropError.getMessage() + "");
        }
    }

    private void setAvatar() {
        // Opens an image-only picker limited to one item. GIFs below 320 by 320 pixels or above
        // the byte limit are rejected by GifSizeFilter, and thumbnails load through Glide4Engine.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320,320,5*Filter.K*Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_CODE_CHOOSE);
    }
    /**
     * The uri must be a file URI, as UCrop outputs here, because its path is opened directly as a
     * File for upload.
     */
    private void showAndUpdataAvatar(Uri uri) {
        Glide.with(mActivity).load(uri).apply(new RequestOptions().placeholder(R.drawable.logo).error(R.drawable.logo)).into(this.userImg);
        // The cropped file is uploaded first. Only after a successful upload is the user's avatar
        // field pointed at it. The image view already shows the new crop meanwhile, and shows the
        // saved avatar again when the upload fails.
        updateAvatarFile = new BmobFile(new File(uri.getPath()));
        TipDialogUtil.showLoadingTip(mActivity, "", false);
        updateAvatarFile.upload(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    // The avatar field is set only after the upload returns without error, so the
                    // user record never points at a file that was not uploaded.
                    User user = new User();
                    user.setAvatar(updateAvatarFile);
                    updateUser(user);

                } else {
                    TipDialogUtil.showFailTipAndAutoCancel(getActivity(), "未知错误" + e.getMessage(), 2000);
                    // Restores the row contents from the cached user after a failed upload.
                    setUserInfo();
                }
            }
        });
    }

    /**
     * Sends a partial update for currentUser's objectId. Success posts UserEditEvent on the
     * default EventBus so subscribers can refresh; failure redraws this screen from currentUser.
     */
    private void updateUser(User user) {
        user.update(currentUser.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "修改成功", 2000);
                    EventBus.getDefault().post(new UserEditEvent());
                } else {
                    TipDialogUtil.showFailTipAndAutoCancel(mActivity, "修改失败：" + e.getMessage(), 2000);
                    setUserInfo();
                }
            }
        });
    }

    /**
     * Matisse filter that applies only to GIFs and rejects those too small in either dimension or
     * too large in bytes, showing a dialog error.
     */
    public static class GifSizeFilter extends Filter {

        private int mMinWidth;
        private int mMinHeight;
        private int mMaxSize;

        GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
            mMinWidth = minWidth;
            mMinHeight = minHeight;
            mMaxSize = maxSizeInBytes;
        }

        @Override
        public Set<MimeType> constraintTypes() {
            // A one-element set, so needFiltering passes only GIF items on to the size checks.
            return new HashSet<MimeType>() {{
                add(MimeType.GIF);
            }};
        }

        @Override
        public IncapableCause filter(Context context, Item item) {
            // Non-GIF items return null, which Matisse treats as acceptable.
            if (!needFiltering(context, item)) {
                return null;
            }

            // Reads the image bounds through the content resolver without decoding the whole
            // image.
            Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
            // Any single failing test rejects the item. For example, with minimums of 320, a 300
            // by 400 GIF fails on width alone, even when its byte size is within the limit.
            if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
                return new IncapableCause(IncapableCause.DIALOG, context.getString(R.string.error_gif,
                        mMinWidth,
                        String.valueOf(PhotoMetadataUtils.getSizeInMB(mMaxSize))));
            }
            return null;
        }
    }

    /**
     * Glide-backed image loader for the Matisse grid and preview.
     */
    public static class Glide4Engine implements ImageEngine {

        @Override
        public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                                  Uri uri) {
            // Grid thumbnails are loaded as bitmaps and center-cropped to a resize-by-resize
            // square.
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(resize, resize)
                            .placeholder(placeholder)
                            .centerCrop())
                    .into(imageView);
        }

        @Override
        public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                                     Uri uri) {
            // Loading as a bitmap means GIF thumbnails show a still frame rather than animating in
            // the grid.
            Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(resize, resize)
                            .placeholder(placeholder)
                            .centerCrop())
                    .into(imageView);
        }

        @Override
        public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            // Full images are fitted inside resizeX by resizeY at high priority, so they can show
            // without cropping.
            Glide.with(context)
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(resizeX, resizeY)
                            .priority(Priority.HIGH)
                            .fitCenter())
                    .into(imageView);

        }

        @Override
        public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
            // Unlike the thumbnails, full GIFs load with asGif so they animate, which matches
            // supportAnimatedGif returning true.
            Glide.with(context)
                    .asGif()
                    .load(uri)
                    .apply(new RequestOptions()
                            .override(resizeX, resizeY)
                            .priority(Priority.HIGH)
                            .fitCenter())
                    .into(imageView);
        }

        @Override
        public boolean supportAnimatedGif() {
            // Tells Matisse this engine can display animated GIFs.
            return true;
        }
    }
    /**
     * When the fragment becomes invisible, the local crop file of the last avatar upload is
     * deleted. No file is touched if no upload was started.
     */
    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if(updateAvatarFile!=null){
            updateAvatarFile.getLocalFile().delete();
        }
    }
}
