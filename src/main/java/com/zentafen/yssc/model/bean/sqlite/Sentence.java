/*
 * LitePal row with the line's text, author and source. isLike is write-only in this class and is
 * set through setLike.
 */
package com.zentafen.yssc.model.bean.sqlite;

import org.litepal.crud.LitePalSupport;

/**
 * 发现页的名句，也是本地的名句收藏（isLike为1）
 */
public class Sentence extends LitePalSupport {
    //句子，"#"处换行
    private String title;
    private String author;
    //出处
    private String info;
    //1已收藏，0未收藏；列名isLike
    private int isLike;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Any int is stored; only 1 and 0 carry meaning in this table.
     */
    public void setLike(int isLike) {
        this.isLike = isLike;
    }
}
