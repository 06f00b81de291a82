/*
 * Builds a row of six numeric EditText boxes that together take one code. Each box's watcher keeps
 * one digit, pushes extra characters into the next box and moves focus on. Delete in an empty box
 * clears and focuses the box before it. Boxes are found by child index, so the children must be
 * exactly the six boxes in order. The listener gets the joined code once no box is empty.
 */
package com.zentafen.yssc.ui.view.codeInput;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of single-digit boxes for an SMS code. Typing moves on to the next box, delete on an empty
 * box goes back, and a pasted code is spread over the boxes. When every box holds a digit the
 * listener gets the whole code.
 */
public class VerificationCodeInput extends LinearLayout {

    /**
     * The number of digits of an SMS code.
     */
    private static final int BOXES = 6;
    private Listener listener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews();
    }

    private void initViews() {
        for (int i = 0; i < BOXES; i++) {
            final int index = i;
            EditText editText = new EditText(getContext());
            // Each box is 40 dp square with 3 dp on each side, so the row is 6 × 46 = 276 dp wide.
            LayoutParams params = new LayoutParams(dp2px(40), dp2px(40));
            params.leftMargin = dp2px(3);
            params.rightMargin = dp2px(3);
            editText.setLayoutParams(params);
            editText.setGravity(Gravity.CENTER);
            editText.setPadding(0, 0, 0, 0);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            editText.setTextColor(Color.BLACK);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setBackground(createBoxBackground());
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Example: pasting "1234567" into box one leaves "1" there and sets "234567"
                    // on box two, which keeps "2" and passes the rest on; the last box keeps "6"
                    // and the "7" is dropped.
                    if (s.length() > 1) {
                        // Keep one digit here and hand the rest to the next box, which does the same.
                        String rest = s.subSequence(1, s.length()).toString();
                        // Deleting inside afterTextChanged runs this watcher again with one
                        // character left, so that pass takes the single-digit branch.
                        s.delete(1, s.length());
                        if (index + 1 < BOXES) {
                            getBox(index + 1).setText(rest);
                        }
                    } else if (s.length() == 1) {
                        if (index + 1 < BOXES) {
                            getBox(index + 1).requestFocus();
                        }
                        // This runs on every single-digit entry, so changing any box of a full row
                        // reports the code again.
                        checkAndCommit();
                    }
                }
            });
            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only a delete pressed in an empty box other than the first is taken here;
                    // otherwise the EditText erases its own digit as usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && getBox(index).length() == 0 && index > 0) {
                        EditText previous = getBox(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        // Consumes the key so the EditText's own handling does not also run.
                        return true;
                    }
                    return false;
                }
            });
            addView(editText);
        }
    }

    private StateListDrawable createBoxBackground() {
        StateListDrawable drawable = new StateListDrawable();
        // Focused is added first because StateListDrawable uses the first matching state set, and
        // the empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_focused}, createBox(0xFF2196F3));
        drawable.addState(new int[]{}, createBox(Color.GRAY));
        return drawable;
    }

    private GradientDrawable createBox(int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(dp2px(4));
        shape.setStroke(dp2px(1), strokeColor);
        return shape;
    }

    private EditText getBox(int index) {
        return (EditText) getChildAt(index);
    }

    private void checkAndCommit() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < BOXES; i++) {
            String digit = getBox(i).getText().toString();
            if (digit.length() == 0) {
                return;
            }
            code.append(digit);
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Empties every box and puts the focus back on the first one.
     */
    public void reset() {
        // setText("") gives each watcher an empty text, which neither moves focus nor commits, so
        // focus ends where the next line puts it.
        for (int i = BOXES - 1; i >= 0; i--) {
            getBox(i).setText("");
        }
        getBox(0).requestFocus();
    }

    private int dp2px(float dp) {
        // The result is truncated: 3 dp at density 2.75 is 8.25, giving 8 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
