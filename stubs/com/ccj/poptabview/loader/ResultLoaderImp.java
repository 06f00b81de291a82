// Stand-in for PopTabView (com.ccj.poptabview, not served): turns a tab's chosen items into the
// value handed to the listener and the text the tab shows.
package com.ccj.poptabview.loader;

import android.text.TextUtils;

import com.ccj.poptabview.base.BaseFilterTabBean;

import java.util.ArrayList;
import java.util.List;

public class ResultLoaderImp {

    /**
     * The chosen ids joined with commas, or null when nothing is chosen.
     */
    public String getResultParams(List<BaseFilterTabBean> chosen) {
        return chosen == null || chosen.isEmpty() ? null : join(chosen, true);
    }

    /**
     * The chosen names joined with commas, or the tab's own name when nothing is chosen.
     */
    public String getResultShowName(List<BaseFilterTabBean> chosen, String tabName) {
        return chosen == null || chosen.isEmpty() ? tabName : join(chosen, false);
    }

    private static String join(List<BaseFilterTabBean> chosen, boolean ids) {
        List<String> parts = new ArrayList<>();
        for (BaseFilterTabBean bean : chosen) {
            parts.add(ids ? bean.getTab_id() : bean.getTab_name());
        }
        return TextUtils.join(",", parts);
    }
}
