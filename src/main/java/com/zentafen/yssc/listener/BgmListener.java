package com.zentafen.yssc.listener;

import cn.bmob.v3.exception.BmobException;

import com.zentafen.yssc.model.bean.bmob.BackMusic;

import java.util.List;

/**
 * Query callbacks: start, then success or error, then finish. isMore is true for a load-more page.
 */
public interface BgmListener {
    void onQueryStart();

    void onQuerySuccess(List<BackMusic> list, boolean isMore);

    void onQueryError(BmobException e);

    void onQueryFinish();
}
