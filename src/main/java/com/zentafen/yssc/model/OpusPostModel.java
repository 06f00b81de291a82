package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.listener.OpusPostListener;
import com.zentafen.yssc.model.bean.bmob.OpusPost;

import java.util.List;

/**
 * The current user's uploaded works, newest first. The user is read at each query, so a login
 * change needs no new model.
 */
public class OpusPostModel extends Model {

    private OpusPostModel() {
    }

    public static OpusPostModel newInstance() {
        return new OpusPostModel();
    }

    public void queryNew(OpusPostListener listener) {
        currentPage = 1;
        query(listener, false, currentPage);
    }

    /**
     * Advances the page; query() steps it back if the request fails.
     */
    public void queryMore(OpusPostListener listener) {
        currentPage++;
        query(listener, true, currentPage);
    }

    /**
     * The latest page, without touching the paging of queryNew/queryMore.
     */
    public void queryNewPost(OpusPostListener listener) {
        query(listener, false, 1);
    }

    private void query(final OpusPostListener listener, final boolean isMore, int page) {
        listener.onQueryStart();
        BmobQuery<OpusPost> opusPostBmobQuery = new BmobQuery<>();
        opusPostBmobQuery.addWhereEqualTo("user", UserModel.getInstance().getCurrentUser());
        opusPostBmobQuery.addWhereNotEqualTo("delete", true);
        opusPostBmobQuery.order("-createdAt");
        opusPostBmobQuery.include("works,backMusic,user");
        // 分页查询
        opusPostBmobQuery.setLimit(pageNumber);
        opusPostBmobQuery.setSkip((page - 1) * pageNumber);
        opusPostBmobQuery.findObjects(new FindListener<OpusPost>() {
            @Override
            public void done(List<OpusPost> list, BmobException e) {
                if (e == null) {
                    listener.onQuerySuccess(list, isMore);
                } else {
                    listener.onQueryError(e);
                    if (isMore)
                        currentPage--;
                }
                listener.onQueryFinish();
            }
        });
    }
}
