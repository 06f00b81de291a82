/*
 * Pages background-music records newest first, using currentPage and pageNumber from Model (10
 * rows, since this class leaves the default). queryNew resets to page 1 and queryMore advances the
 * page. Both go through query, which works out the skip from the page and undoes the advance when
 * a load-more fails.
 */
package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.listener.BgmListener;
import com.zentafen.yssc.model.bean.bmob.BackMusic;

import java.util.List;

public class BgmModel extends Model {

    private BgmModel() {
    }

    public static BgmModel newInstance() {
        return new BgmModel();
    }

    public void queryNew(BgmListener listener) {
        currentPage = 1;
        query(listener, false);
    }

    /**
     * Advances the page; query() steps it back if the request fails.
     */
    public void queryMore(BgmListener listener) {
        currentPage++;
        query(listener, true);
    }

    private void query(final BgmListener listener, final boolean isMore) {
        listener.onQueryStart();
        BmobQuery<BackMusic> bgmBmobQuery = new BmobQuery<>();
        bgmBmobQuery.order("-createdAt");
        // 分页查询
        bgmBmobQuery.setLimit(pageNumber);
        // Skip counts the rows before the page. For example, page 3 at 10 per page skips 20 rows
        // and returns rows 21 to 30.
        bgmBmobQuery.setSkip((currentPage - 1) * pageNumber);
        bgmBmobQuery.findObjects(new FindListener<BackMusic>() {
            @Override
            public void done(List<BackMusic> list, BmobException e) {
                if (e == null) {
                    listener.onQuerySuccess(list, isMore);
                } else {
                    listener.onQueryError(e);
                    // Only a load-more moved the page, so only it steps back; a refresh stays at
                    // 1.
                    if (isMore)
                        currentPage--;
                }
                listener.onQueryFinish();
            }
        });
    }
}
