/*
 * Loads pages of posts from Bmob, newest first, optionally limited to one user's posts. queryNew
 * resets the inherited currentPage to 1 and queryMore advances it by one; both run the same query,
 * which excludes disabled and deleted posts and expands the author and the linked opus post with
 * its user, works and music. A failed load-more steps the page back, so the next queryMore asks
 * for the same page again.
 */
package com.zentafen.yssc.model;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.zentafen.yssc.listener.PostListener;
import com.zentafen.yssc.model.bean.bmob.Post;
import com.zentafen.yssc.model.bean.bmob.User;

import java.util.List;

public class PostModel extends Model {
    /**
     * When null, posts from every user are returned; it is set only through the public constructor
     * or newInstance(String).
     */
    private User user;

    public PostModel(User user) {
        this.user = user;
    }

    private PostModel() {
    }

    public static PostModel newInstance() {
        return new PostModel();
    }

    public static PostModel newInstance(String userId) {
        User user = new User(userId);
        return new PostModel(user);
    }

    public void queryNew(final PostListener listener) {
        currentPage = 1;
        query(listener, false);
    }

    public void queryMore(PostListener listener) {
        currentPage++;
        query(listener, true);
    }

    private void query(final PostListener listener, final boolean isMore) {
        listener.onQueryStart();
        BmobQuery<Post> postBmobQuery = new BmobQuery<>();
        postBmobQuery.addWhereNotEqualTo("enable", false);
        postBmobQuery.addWhereNotEqualTo("delete", true);
        //是否为某个用户发表的
        if (user != null)
            postBmobQuery.addWhereEqualTo("user", user);

        postBmobQuery.order("-createdAt");
        postBmobQuery.include("user,opusPost,opusPost.user,opusPost.works,opusPost.backMusic");
        // 分页查询
        postBmobQuery.setLimit(pageNumber);
        // Pages start at 1: with pageNumber 10 and currentPage 3 the skip is 20, so records 21–30
        // come back.
        postBmobQuery.setSkip((currentPage - 1) * pageNumber);

        postBmobQuery.findObjects(new FindListener<Post>() {
            @Override
            public void done(List<Post> list, BmobException e) {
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
