/*
 * Bmob record for a famous line with its author and source poem. The source is kept as a plain
 * title and number rather than a pointer, so no include is needed to show it.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 名句
 */
public class Rhesis extends BmobObject {

    //名句
    private String quote;
    //作者
    private String author;
    //出处作品的题目
    private String work_title;
    //出处作品的id（Works.id）
    private Integer work_id;

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    /**
     * An Integer, so it reads null when the source has no number.
     */
    public Integer getWork_id() {
        return work_id;
    }

    public void setWork_id(Integer work_id) {
        this.work_id = work_id;
    }
}
