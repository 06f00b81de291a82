package com.zentafen.yssc.listener;

import cn.bmob.v3.exception.BmobException;

import com.zentafen.yssc.model.bean.bmob.OpusPost;

import java.util.List;

/**
 * Query callbacks: start, then success or error, then finish. isMore is true for a load-more page.
 */
public interface OpusPostListener {
    void onQueryStart();

    void onQuerySuccess(List<OpusPost> list, boolean isMore);

    void onQueryError(BmobException e);

    void onQueryFinish();
}
