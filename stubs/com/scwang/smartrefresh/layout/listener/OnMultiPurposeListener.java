// Stand-in for SmartRefreshLayout 1.x's OnMultiPurposeListener
// (com.scwang.smartrefresh.layout.listener): refresh, load-more and the header's pull offset.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface OnMultiPurposeListener extends OnRefreshLoadMoreListener {
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight,
                        int maxDragHeight);
}
