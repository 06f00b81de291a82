// Stand-in for QMUI 1.x com.qmuiteam.qmui.widget.QMUITabSegment (gone in the served QMUI 2.0.1):
// keeps the 1.x calls (Tab, addTab(Tab), default colours, setHasIndicator) and hands them on to
// 2.x com.qmuiteam.qmui.widget.tab.QMUITabSegment and its tab builder.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {

    public QMUITabSegment(Context context) {
        super(context);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A tab with a title. */
    public static class Tab {
        private final CharSequence text;

        public Tab(CharSequence text) {
            this.text = text;
        }
    }

    public QMUITabSegment addTab(Tab tab) {
        addTab(tabBuilder().setText(tab.text).build(getContext()));
        return this;
    }

    /** Title colour of the selected tab, for the tabs added so far and later. */
    public void setDefaultSelectedColor(final int color) {
        updateParentTabBuilder(new TabBuilderUpdater() {
            @Override
            public void update(QMUITabBuilder builder) {
                builder.setSelectColor(color);
            }
        });
        rebuildTabs();
    }

    /** Title colour of the other tabs, for the tabs added so far and later. */
    public void setDefaultNormalColor(final int color) {
        updateParentTabBuilder(new TabBuilderUpdater() {
            @Override
            public void update(QMUITabBuilder builder) {
                builder.setNormalColor(color);
            }
        });
        rebuildTabs();
    }

    /** Shows a line under the selected tab, as wide as its title. */
    public void setHasIndicator(boolean hasIndicator) {
        setIndicator(hasIndicator ? new QMUITabIndicator(QMUIDisplayHelper.dp2px(getContext(), 2), false, true) : null);
    }

    /** Builds the tabs again from the current defaults, keeping their titles and the selection. */
    private void rebuildTabs() {
        int selected = getSelectedIndex();
        for (int i = 0; i < getTabCount(); i++) {
            replaceTab(i, tabBuilder().setText(getTab(i).getText()).build(getContext()));
        }
        if (selected != QMUIBasicTabSegment.NO_POSITION) {
            selectTab(selected);
        }
    }
}
