package com.zentafen.yssc.base;

import java.util.List;

/**
 * Callbacks of a paged list load (BaseModel): start, then a refresh or load-more page or an error,
 * then finish. hasNextData is true when a full page came back.
 */
public interface BaseListener<T> {
    void onLoadStart();

    void onRefreshSuccess(List<T> data, boolean hasNextData);

    void onLoadMoreSuccess(List<T> data, boolean hasNextData);

    void onLoadError(String msg);

    void onLoadFinish();
}
