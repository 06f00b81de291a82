/*
 * LitePal table row holding one searched keyword, read back through getValue.
 */
package com.zentafen.yssc.model.bean.sqlite;

import org.litepal.crud.LitePalSupport;

/**
 * 本地的搜索历史
 */
public class HistorySearch extends LitePalSupport {
    //搜索的关键字
    private String value;

    public String getValue() {
        return value;
    }
}
