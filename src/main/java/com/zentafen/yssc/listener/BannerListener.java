package com.zentafen.yssc.listener;

import cn.bmob.v3.exception.BmobException;

import com.zentafen.yssc.model.bean.bmob.Banner;

import java.util.List;

/**
 * Banner query callbacks: success or error, then finish.
 */
public interface BannerListener {
    void onBannerQuerySuccess(List<Banner> data);

    void onBannerQueryError(BmobException e);

    void onBannerFinish();
}
