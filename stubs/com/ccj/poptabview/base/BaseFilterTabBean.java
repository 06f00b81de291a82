// Stand-in for PopTabView (com.ccj.poptabview, not served): one choice of a filter tab.
package com.ccj.poptabview.base;

public abstract class BaseFilterTabBean {

    public abstract String getTab_name();

    public abstract String getTab_id();
}
