/*
 * Loads banners with one Bmob query sorted ascending by priority and reports the result to a
 * BannerListener. The model keeps no state, so any instance from newInstance behaves the same.
 */
package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.listener.BannerListener;
import com.zentafen.yssc.model.bean.bmob.Banner;

import java.util.List;

public class BannerModel {

    private BannerModel() {
    }

    public static BannerModel newInstance() {
        return new BannerModel();
    }

    /**
     * All banners by priority: success or error, then finish.
     */
    public void query(final BannerListener listener) {
        BmobQuery<Banner> bannerBmobQuery = new BmobQuery<>();
        // Ascending order on the priority column; a leading minus would reverse it.
        bannerBmobQuery.order("priority");
        bannerBmobQuery.findObjects(new FindListener<Banner>() {
            @Override
            public void done(List<Banner> list, BmobException e) {
                if (e == null) {
                    listener.onBannerQuerySuccess(list);
                } else {
                    listener.onBannerQueryError(e);
                }
                // Runs after both branches, so callers can end a loading indicator in one place.
                listener.onBannerFinish();
            }
        });
    }
}
