// Stand-in for PopTabView (com.ccj.poptabview, not served): told when a tab's choice is set.
package com.ccj.poptabview.listener;

public interface OnPopTabSetListener {
    /**
     * @param index the tab, in the order the groups were added
     * @param label the text the tab now shows
     * @param data  the chosen ids joined with commas, or null when nothing is chosen
     * @param value the same ids as data
     */
    void onPopTabSet(int index, String label, Object data, String value);
}
