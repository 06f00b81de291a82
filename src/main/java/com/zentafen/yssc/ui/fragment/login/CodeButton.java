/*
 * Round button used as a resend countdown: start() disables it, greys the text and loops a Handler
 * message once per second showing the seconds left, then re-enables it with the send-code label in
 * blue. The button registers itself as the superclass click listener and forwards each click to
 * whichever listener callers set.
 */
package com.zentafen.yssc.ui.fragment.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zentafen.yssc.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class CodeButton extends QMUIRoundButton implements View.OnClickListener {

    private View.OnClickListener onClickListener;
    private int MAX_TIME=60;
    private int codeTime=0 ;
    private static final int UPDATE_CODE_TIME = 0x123456;

    public CodeButton(Context context) {
        super(context);
        initView();
    }

    public CodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Passes this, so the override below registers the button itself with the superclass
        // instead of storing it.
        this.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // Any other listener, or null, is kept in the field and called from onClick, so callers
        // never replace the self-registration.
        if (onClickListener instanceof CodeButton){
            super.setOnClickListener(onClickListener);
        }else {
            this.onClickListener=onClickListener;
        }
    }

    @Override
    public void onClick(View v) {
        if (onClickListener!=null){
            onClickListener.onClick(v);
        }

    }

    public void start(){
        this.setEnabled(false);
        this.setTextColor(ContextCompat.getColor(getContext(),R.color.gray));
        codeTime=MAX_TIME;
        handler.sendEmptyMessage(UPDATE_CODE_TIME);
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the view.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( msg.what==UPDATE_CODE_TIME){
                if (codeTime==0) {
                    setText(R.string.send_code);
                    setEnabled(true);
                    setTextColor(ContextCompat.getColor(getContext(),R.color.app_color_blue));
                    handler.removeMessages( UPDATE_CODE_TIME);
                }else {
                    // With MAX_TIME at 60 the label runs 60S, 59S down to 1S; the message after 1S
                    // finds zero and restores the button about 60 s after start().
                    setText(codeTime+"S");
                    codeTime--;
                    handler.sendEmptyMessageDelayed( UPDATE_CODE_TIME,1000);
                }
            }
        }
    };
}
