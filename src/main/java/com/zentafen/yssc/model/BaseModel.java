package com.zentafen.yssc.model;

import com.zentafen.yssc.base.BaseListener;

/**
 * Paged model with pages of 20. getData only moves the page: a refresh goes back to page 1, a
 * load-more goes one page on; subclasses query after calling it.
 */
public class BaseModel<T> extends Model {

    public BaseModel() {
        pageNumber = 20;
    }

    public void getData(boolean isRefresh, BaseListener<T> listener) {
        if (isRefresh) {
            currentPage = 1;
        } else {
            currentPage++;
        }
    }

    public void refreshData(BaseListener<T> listener) {
        getData(true, listener);
    }

    public void loadMoreData(BaseListener<T> listener) {
        getData(false, listener);
    }
}
