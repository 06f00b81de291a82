/*
 * Bmob record holding one category name, which only the constructor sets.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 配乐分类
 */
public class Category extends BmobObject {

    //分类名称
    private String value;

    public Category() {
    }

    public Category(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
