/*
 * Picks one random Rhesis record in two server round trips: it counts the table first, then
 * fetches a single row at a random offset within that count. Start, success and error go through
 * the nested RhesisListener, and onGetStart fires before either outcome.
 */
package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.model.bean.bmob.Rhesis;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RhesisModel extends BaseModel<Rhesis> {
    private Random random = new Random();

    public interface RhesisListener {
        void onGetStart();

        void onGetSuccess(Rhesis rhesis);

        void onGetError();
    }

    public static RhesisModel newInstance() {
        return new RhesisModel();
    }

    public void getRandomRhesis(final RhesisListener listener) {
        listener.onGetStart();

        BmobQuery<Rhesis> bmobQuery = new BmobQuery<>();
        //先判断是否有缓存
        boolean isCache = bmobQuery.hasCachedResult(Rhesis.class);
        if (isCache) {
            //如果有缓存的话，则设置策略为CACHE_ELSE_NETWORK
            bmobQuery.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        } else {
            //如果没有缓存的话，则设置策略为NETWORK_ELSE_CACHE
            bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
        //此次缓存长度为1天时间
        bmobQuery.setMaxCacheAge(TimeUnit.DAYS.toMillis(1));

        // The cache policy and cache age set above apply only to this count query; findQuery below
        // is a fresh query with none of them set.
        bmobQuery.count(Rhesis.class, new CountListener() {
            @Override
            public void done(final Integer count, BmobException e) {
                // An empty table has no row to pick, which is reported as an error.
                if (e == null && count > 0) {
                    BmobQuery<Rhesis> findQuery = new BmobQuery<>();
                    findQuery.setLimit(1);
                    // nextInt(count) yields 0 to count-1, so with 5 rows the skip lands on one of
                    // rows 1–5 and the limit of 1 returns just that row.
                    findQuery.setSkip(random.nextInt(count));
                    findQuery.findObjects(new FindListener<Rhesis>() {
                        @Override
                        public void done(List<Rhesis> list, BmobException e) {
                            // A null or empty list, which can happen if rows disappear between the
                            // count and this fetch, is reported as an error as well.
                            if (e == null && list != null && list.size() >= 1) {
                                listener.onGetSuccess(list.get(0));
                            } else {
                                listener.onGetError();
                            }
                        }
                    });
                } else {
                    listener.onGetError();
                }
            }
        });
    }
}
