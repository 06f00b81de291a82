// Stand-in for PopTabView (com.ccj.poptabview, not served): a row of filter tabs, one per added
// group; a tap drops down the group's choices, and the choice reaches OnPopTabSetListener.
package com.ccj.poptabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ccj.poptabview.base.BaseFilterTabBean;
import com.ccj.poptabview.listener.OnPopTabSetListener;
import com.ccj.poptabview.loader.PopEntityLoaderImp;
import com.ccj.poptabview.loader.ResultLoaderImp;

import java.util.ArrayList;
import java.util.List;

public class PopTabView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_CHOSEN = 0xFFD32F2F;

    private final List<String> names = new ArrayList<>();
    private final List<List<BaseFilterTabBean>> groups = new ArrayList<>();
    private final List<Integer> types = new ArrayList<>();
    private final List<Integer> modes = new ArrayList<>();
    private final List<List<BaseFilterTabBean>> chosen = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();

    private OnPopTabSetListener onPopTabSetListener;
    private PopEntityLoaderImp popEntityLoader = new PopEntityLoaderImp();
    private ResultLoaderImp resultLoader = new ResultLoaderImp();
    private PopupWindow popupWindow;
    private int shownIndex = -1;

    public PopTabView(Context context) {
        this(context, null);
    }

    public PopTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public PopTabView setOnPopTabSetListener(OnPopTabSetListener listener) {
        this.onPopTabSetListener = listener;
        return this;
    }

    public PopTabView setPopEntityLoader(PopEntityLoaderImp loader) {
        this.popEntityLoader = loader;
        return this;
    }

    public PopTabView setResultLoader(ResultLoaderImp loader) {
        this.resultLoader = loader;
        return this;
    }

    /**
     * Adds a tab named tabName; tabType 1 lists the choices, 3 shows them in three columns;
     * singleOrMultiply 1 allows one choice, 2 several.
     */
    public PopTabView addFilterItem(String tabName, List<BaseFilterTabBean> data, int tabType, int singleOrMultiply) {
        final int index = tabs.size();
        names.add(tabName);
        groups.add(data != null ? data : new ArrayList<BaseFilterTabBean>());
        types.add(tabType);
        modes.add(singleOrMultiply);
        chosen.add(new ArrayList<BaseFilterTabBean>());

        TextView tab = new TextView(getContext());
        tab.setText(tabName);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextColor(COLOR_NORMAL);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad, pad, pad);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(index);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    /**
     * Drops down the choices of the tab, or closes them when they are already shown.
     */
    private void showPop(final int index) {
        boolean same = index == shownIndex;
        dismissPop();
        if (same) {
            return;
        }
        View content = popEntityLoader.getPopEntity(getContext(), groups.get(index), types.get(index),
                modes.get(index), chosen.get(index), new PopEntityLoaderImp.OnChosenListener() {
                    @Override
                    public void onChosen(List<BaseFilterTabBean> result) {
                        setChosen(index, result);
                    }
                });
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shownIndex = -1;
            }
        });
        shownIndex = index;
        popupWindow.showAsDropDown(this);
    }

    private void dismissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        shownIndex = -1;
    }

    private void setChosen(int index, List<BaseFilterTabBean> result) {
        chosen.set(index, result);
        String label = resultLoader.getResultShowName(result, names.get(index));
        String params = resultLoader.getResultParams(result);
        TextView tab = tabs.get(index);
        tab.setText(label);
        tab.setTextColor(result.isEmpty() ? COLOR_NORMAL : COLOR_CHOSEN);
        dismissPop();
        if (onPopTabSetListener != null) {
            onPopTabSetListener.onPopTabSet(index, label, params, params);
        }
    }
}
