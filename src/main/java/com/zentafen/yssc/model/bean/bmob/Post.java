/*
 * Bmob record for a feed entry: a user's text sharing one OpusPost, with a visibility flag, a
 * deletion flag, and like and collect counters. PlayerActivity opens a Post by taking its
 * opusPost, so playback needs that field loaded.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 圈子里的动态
 */
public class Post extends BmobObject {

    //发布者
    private User user;
    //分享的作品
    private OpusPost opusPost;
    //文字内容
    private String content;
    //是否可见
    private Boolean enable;
    //是否已删除
    private Boolean delete;
    //点赞数
    private Integer likeCount;
    //收藏数
    private Integer collectCount;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public OpusPost getOpusPost() {
        return opusPost;
    }

    public void setOpusPost(OpusPost opusPost) {
        this.opusPost = opusPost;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The enable, delete and counter fields have setters only; nothing in this class reads them
     * back.
     */
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setDelete(Boolean delete) {
        this.delete = delete;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }
}
