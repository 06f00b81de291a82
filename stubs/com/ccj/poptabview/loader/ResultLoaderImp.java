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
        if (chosen == null || chosen.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (BaseFilterTabBean bean : chosen) {
            ids.add(bean.getTab_id());
        }
        return TextUtils.join(",", ids);
    }

    /**
     * The chosen names joined with commas, or the tab's own name when nothing is chosen.
     */
    public String getResultShowName(List<BaseFilterTabBean> chosen, String tabName) {
        if (chosen == null || chosen.isEmpty()) {
            return tabName;
        }
        List<String> names = new ArrayList<>();
        for (BaseFilterTabBean bean : chosen) {
            names.add(bean.getTab_name());
        }
        return TextUtils.join(",", names);
    }
}
