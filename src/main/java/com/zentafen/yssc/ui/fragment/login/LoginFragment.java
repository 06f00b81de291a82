/*
 * Sign-in screen offering phone-and-password login, phone registration confirmed by an SMS code,
 * password reset by SMS code and QQ login, with a 3D rotation flipping between the login and
 * registration panels. The phone paths check their fields locally before any server call;
 * registration and reset each live in a non-cancelable dialog whose code input, once complete,
 * triggers the server call. The password, registration and QQ login paths all post
 * LoginSuccessEvent on the default EventBus on success and then press back to leave the screen.
 * The reset dialog is built once and reused.
 */
package com.zentafen.yssc.ui.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.constant.Constant;
import com.zentafen.yssc.event.LoginSuccessEvent;
import com.zentafen.yssc.listener.MyBmobListener;
import com.zentafen.yssc.model.UserModel;
import com.zentafen.yssc.model.bean.bmob.User;
import com.zentafen.yssc.ui.view.codeInput.VerificationCodeInput;
import com.zentafen.yssc.ui.view.rotate.Rotate3D;
import com.zentafen.yssc.utils.MyUtil;
import com.zentafen.yssc.utils.TipDialogUtil;
import com.zentafen.yssc.utils.ToastUtil;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.RegexpValidator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private MaterialEditText mLoginInputPhone;
    private MaterialEditText mLoginInputPass;
    private MaterialEditText mResignInputPhone;
    private MaterialEditText mResignInputPass;
    private MaterialEditText mResignInputRePass;
    private Button mLogin;
    private Button mResign;
    private ImageView mLoginQq;
    private TextView login_resign;

    /**
     * Flips ll_main between the login panel and the registration panel; built in initView.
     */
    private Rotate3D anim;
    private TextView forget_pass;
    private LinearLayout ll_main;
    private RelativeLayout ll_login;
    private RelativeLayout ll_resign;
    private MaterialDialog forgetPassDialog;
    /**
     * Views inside the reset dialog, bound when getForgetPassDialogView inflates it.
     */
    CodeButton reset_btn_send;
    LinearLayout reset_dialog_ll_close;
    ImageView reset_iv_reset;
    MaterialEditText reset_phone;
    MaterialEditText reset_pass;
    MaterialEditText reset_repass;
    VerificationCodeInput reset_code_input;
    /**
     * Views inside the registration dialog, rebound on every call to getResignDialogView.
     */
    CodeButton resign_btn_send;
    LinearLayout resign_dialog_ll_close;
    ImageView resign_iv_reset;
    VerificationCodeInput resign_code_input;
    private MaterialDialog resginDialog;
    private int codeTime=0;


    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static LoginFragment newInstance() {

        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.addLeftImageButton(R.drawable.ic_arrow,
                R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
                // Back closes the screen and also hides any open soft keyboard.
                QMUIKeyboardHelper.hideKeyboard(rootView);
            }
        });
        mTopBar.setTitle(R.string.user_login);
        MyUtil.setTopBarPadding(mActivity, mTopBar);
    }

    @Override
    protected void initListener() {
        // forget_pass and login_resign are only assigned in initView, so that must run before
        // this.
        forget_pass.setOnClickListener(this);
        login_resign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and title are chosen from isOpen() read after the flip, so they
                // describe the panel now showing and offer the other one.
                anim.transform();
                if (anim.isOpen()) {
                    login_resign.setText(R.string.go_login);
                    mTopBar.setTitle(R.string.user_resign);
                } else {
                    login_resign.setText(R.string.go_resign);
                    mTopBar.setTitle(R.string.user_login);
                }
            }
        });
    }

    @Override
    protected void initView(View mRootView) {
        mLoginInputPhone = findViewById(R.id.login_input_phone);
        mLoginInputPass = findViewById(R.id.login_input_pass);

        mResignInputPhone = findViewById(R.id.resign_input_phone);
        mResignInputPass = findViewById(R.id.resign_input_pass);
        mResignInputRePass = findViewById(R.id.resign_input_repass);

        mLogin = findViewById(R.id.login);
        // Login, register and QQ taps share this fragment's onClick switch; forget_pass joins it
        // in initListener.
        mLogin.setOnClickListener(this);
        mResign = findViewById(R.id.resign);
        mResign.setOnClickListener(this);
        mLoginQq = findViewById(R.id.login_qq);
        mLoginQq.setOnClickListener(this);

        login_resign = findViewById(R.id.login_resign);
        forget_pass = findViewById(R.id.forget_pass);
        ll_main = findViewById(R.id.ll_main);
        ll_login = findViewById(R.id.ll_login);
        ll_resign = findViewById(R.id.ll_resign);
        // Binds the container and the two panels; login_resign's listener toggles between them
        // with transform().
        anim = new Rotate3D.Builder(mActivity)
                .bindParentView(ll_main)
                .bindPositiveView(ll_login)
                .bindNegativeView(ll_resign)
                .create();
    }

    @Override
    public void onClick(View v) {
        // Views not listed fall to default and do nothing.
        switch (v.getId()) {
            case R.id.login:
                doLogin();
                break;
            case R.id.resign:
                doResign();
                break;
            case R.id.login_qq:
                loginByQQ();
                break;
            case R.id.forget_pass:
                forgetPass();
                break;
            default:
                break;
        }
    }

    private void forgetPass() {
        // Built lazily on the first tap and kept, so the same inflated view, the reset_* fields
        // bound in it and any text typed there survive later openings.
        if (forgetPassDialog == null) {
            // Not cancelable, so in this code the dialog closes only through the close row or a
            // successful reset.
            forgetPassDialog = new MaterialDialog.Builder(mActivity)
                    .customView(getForgetPassDialogView(), false)
                    .cancelable(false)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .build();
        }
        forgetPassDialog.show();
    }

    private View getForgetPassDialogView() {
        View inflate = View.inflate(mActivity, R.layout.dialog_reset_pass, null);
        reset_code_input = find(inflate, R.id.code_input);
        reset_btn_send = find(inflate, R.id.send_code);
        reset_dialog_ll_close = find(inflate, R.id.ll_close);
        reset_iv_reset = find(inflate, R.id.iv_reset);
        reset_phone = find(inflate, R.id.reset_phone);
        reset_pass = find(inflate, R.id.reset_pass);
        reset_repass = find(inflate, R.id.reset_repass);

        // Returning true consumes the long press, so no click, and thus no reset of the code
        // boxes, follows it.
        reset_iv_reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showToast("点击重置");
                return true;
            }
        });
        reset_iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_code_input.reset();
            }
        });
        reset_dialog_ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPassDialog.dismiss();
            }
        });
        reset_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, marking that field: exactly
                // 11 digits (a 10-digit entry fails), a password of at least 6 characters after
                // trimming ("12345" fails, "123456" passes), a matching repeat, then the field's
                // own digit validator.
                String phone = reset_phone.getText().toString().trim();
                String pass = reset_pass.getText().toString().trim();
                String repass = reset_repass.getText().toString().trim();
                if (!phone.matches("\\d{11}")) {
                    reset_phone.setError("手机号码格式错误");
                    return;
                }
                if (pass.length() < 6) {
                    reset_pass.setError("请输入6位以上密码");
                    return;
                }
                if (!TextUtils.equals(pass, repass)) {
                    reset_repass.setError("两次密码不一致");
                    return;
                }
                if (!reset_phone.validateWith(new RegexpValidator("手机号码格式错误", "\\d+")))
                    return;
                // sendCode is asynchronous, so the countdown starts at once whether or not the SMS
                // request later succeeds.
                sendCode(phone);
                reset_btn_send.start();
            }
        });
        reset_code_input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                // Repeats the send-time checks because the fields can be edited after the code was
                // sent.
                String phone = reset_phone.getText().toString().trim();
                String pass = reset_pass.getText().toString().trim();
                String repass = reset_repass.getText().toString().trim();
                if (!phone.matches("\\d{11}")) {
                    reset_phone.setError("手机号码格式错误");
                    return;
                }
                if (pass.length() < 6) {
                    reset_pass.setError("请输入6位以上密码");
                    return;
                }
                if (!TextUtils.equals(pass, repass)) {
                    reset_repass.setError("两次密码不一致");
                    return;
                }
                if (!reset_phone.validateWith(new RegexpValidator("手机号码格式错误", "\\d+")))
                    return;
                // Only the code and new password go to the server; the phone typed above is
                // checked but not passed.
                BmobUser.resetPasswordBySMSCode(content, pass, new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        // Clears any tip still showing before the result is reported.
                        TipDialogUtil.cancelTip();
                        if (e == null) {
                            forgetPassDialog.dismiss();
                            ToastUtil.showToast("密码重置成功，请使用新密码登录");
                        } else {
                            // On failure the dialog stays open with its fields filled, so the user
                            // can retry.
                            ToastUtil.showToast("错误：" + e.getMessage());
                        }
                    }
                });
            }
        });
        return inflate;
    }

    private void doResign() {
        final String phone = mResignInputPhone.getText().toString().trim();
        final String pass = mResignInputPass.getText().toString().trim();
        final String repass = mResignInputRePass.getText().toString().trim();
        // Same checks in the same order as the reset dialog; any failure stops before a dialog is
        // built or an SMS is requested.
        if (!phone.matches("\\d{11}")) {
            mResignInputPhone.setError("手机号码格式错误");
            return;
        }
        if (pass.length() < 6) {
            mResignInputPass.setError("请输入6位以上密码");
            return;
        }
        if (!TextUtils.equals(pass, repass)) {
            mResignInputRePass.setError("两次密码不一致");
            return;
        }
        if (!mResignInputPhone.validateWith(new RegexpValidator("手机号码格式错误", "\\d+")))
            return;
        // The dialog is built on each valid attempt, so it sends and verifies with the phone and
        // password just entered.
        resginDialog = new MaterialDialog.Builder(mActivity)
                .customView(getResignDialogView(phone,pass), false)
                .cancelable(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .build();
        resginDialog.show();
    }

    /**
     * phone and pass are the values validated in doResign; the send and complete handlers use
     * these copies, not the form fields, so later edits to the form do not affect this dialog.
     */
    private View getResignDialogView(final String phone, final String pass) {
        View inflate = View.inflate(mActivity, R.layout.dialog_code_input, null);
        resign_code_input = find(inflate, R.id.code_input);
        resign_btn_send = find(inflate, R.id.send_code);
        resign_dialog_ll_close = find(inflate, R.id.ll_close);
        resign_iv_reset = find(inflate, R.id.iv_reset);
        resign_iv_reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showToast("点击重置");
                // Returning false leaves the long press unconsumed, so releasing it also fires the
                // click listener below and clears the code boxes.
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
                // The next valid register tap builds a fresh dialog, so a closed one is not shown
                // again.
                resginDialog.dismiss();
            }
        });

        resign_code_input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                TipDialogUtil.showLoadingTip(mActivity, "正在登录", false);
                // signOrLogin sends the entered code with a user whose username and phone number
                // are both the phone, so the phone doubles as the account name.
                final User user=new User();
                user.setMobilePhoneNumber(phone);
                user.setUsername(phone);
                user.setPassword(pass);
                user.signOrLogin(content, new SaveListener<User>() {

                    @Override
                    public void done(User u, BmobException e) {
                        // The loading tip is dismissed before either outcome is shown.
                        TipDialogUtil.cancelTip();
                        if(e==null){
                            ToastUtil.showToast("注册成功");
                            resginDialog.dismiss();

                            // Posts LoginSuccessEvent, then presses back to leave the screen, the
                            // same exit the other login paths use.
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            _mActivity.onBackPressed();
                        }else{
                            // On error the dialog stays open so another code can be entered.
                            ToastUtil.showToast("错误：" + e.getMessage());
                        }
                    }
                });
            }
        });
        resign_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No re-check here: the phone was validated in doResign before this dialog was
                // built.
                sendCode(phone);
                resign_btn_send.start();
            }
        });
        return inflate;
    }

    private void sendCode(String phone) {
        // Requests a code for phone with the template in Constant.SMS_TEMPLATE; the result is only
        // reported by toast and the returned smsId is not used.
        BmobSMS.requestSMSCode(phone, Constant.SMS_TEMPLATE, new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if(e==null){
                    ToastUtil.showToast("验证码发送成功");
                }else{
                    ToastUtil.showToast("验证码发送失败："+e.getMessage());
                }
            }
        });
    }

    private void loginByWeChat() {
        ToastUtil.showToast("未开放微信登录，请先使用手机号登陆");
    }

    private void loginByQQ() {
        // Fetches the QQ user's profile; only onComplete acts, so errors and cancellations end the
        // flow with no message.
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.e("UMShareAPI", "onComplete");
                // uid, accessToken and expiration are what thirdSingUpLogin needs; gender and name
                // are only logged.
                String uid = data.get("uid");
                String accessToken = data.get("accessToken");
                String expiration = data.get("expiration");
                String gender = data.get("gender");
                String name = data.get("name");
                String iconurl = data.get("iconurl");
                Log.e("UMShareAPI", uid);
                Log.e("UMShareAPI", name);
                Log.e("UMShareAPI", gender);
                Log.e("UMShareAPI", iconurl);
                Log.e("UMShareAPI", expiration);
                BmobFile bemobFile=new BmobFile("name.jpg","",iconurl);
                // TODO: 扩展功能，可保存到User表中

                thirdSingUpLogin("qq",accessToken,expiration,uid);

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Wraps platform, token, expiry and uid into BmobThirdUserAuth and logs in with it; success
     * shows a 500 ms tip, posts LoginSuccessEvent and presses back, failure shows a 1000 ms tip
     * and stays on this screen.
     */
    private void thirdSingUpLogin(String platform, String access_token, String expires_in, String uid) {
        BmobUser.BmobThirdUserAuth authInfo = new BmobUser.BmobThirdUserAuth(platform, access_token, expires_in, uid);
        BmobUser.loginWithAuthData(authInfo, new LogInListener<JSONObject>() {
            @Override
            public void done(JSONObject jsonObject, BmobException e) {
                if (e == null) {
                    TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "登录成功", 500);
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    _mActivity.onBackPressed();
                } else {
                    TipDialogUtil.showTextTipAndAutoCancel(mActivity, "登录失败", 1000);
                }
            }
        });
    }

    private void doLogin() {
        String phone = mLoginInputPhone.getText().toString().trim();
        String pass = mLoginInputPass.getText().toString().trim();

        // Login only requires a non-empty password, unlike the 6-character minimum for
        // registration and reset.
        if (!phone.matches("\\d{11}")) {
            mLoginInputPhone.setError("手机号码格式错误");
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            mLoginInputPass.setError("密码不可为空");
            return;
        }
        // The loading tip is raised in the listener's onStart and cleared from onFinish.
        UserModel.getInstance().loginByPhoneAndPass(phone, pass,
                new MyBmobListener<User>() {
                    @Override
                    public void onStart() {
                        TipDialogUtil.showLoadingTip(mActivity, "正在登陆···", false);
                    }


                    @Override
                    public void onFinish() {
                        // If the tip is still showing, it is cancelled 3 s later on a Handler
                        // bound to the calling thread's looper.
                        if (TipDialogUtil.isShow()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialogUtil.cancelTip();
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public void done(User user, BmobException e) {
                        // Success needs both no exception and a user; error code 101 shows a fixed
                        // message for 1 s, and any other code shows the code and message for 3 s.
                        if (e == null && user != null) {
                            TipDialogUtil.showSuccessTipAndAutoCancel(mActivity, "登录成功", 500);
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            _mActivity.onBackPressed();
                        } else if (e.getErrorCode()==101){
                            TipDialogUtil.showFailTipAndAutoCancel(mActivity, "账号或者密码错误", 1000, false);
                        }else {
                            TipDialogUtil.showFailTipAndAutoCancel(mActivity, "错误信息：" + e.getErrorCode() + e.getMessage(), 3000, false);
                        }
                    }
                });
    }

}
