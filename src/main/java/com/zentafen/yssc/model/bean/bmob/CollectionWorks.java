/*
 * Describes one saved work in a user's collection as a Bmob record, holding the work's own fields
 * plus the collection entry, its category and its type. It is Serializable so a record can be
 * written with Java serialization, and every field is a wrapper or a String, so unset values stay
 * null.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class CollectionWorks extends BmobObject implements Serializable {

    //展示排序
    private Integer show_order;
    //作品id
    private Integer work_id;
    //作品题目
    private String work_title;
    //作者
    private String work_author;
    //朝代
    private String work_dynasty;
    //内容
    private String work_content;
    //作品种类
    private String work_kind;
    //收藏记录id
    private String collection_id;
    //收藏分类
    private String collection;
    //收藏类型
    private String type;
    //记录id
    private Integer id;


    /**
     * Fills only the five work fields; show_order, work_kind, the collection fields, type and id
     * stay null until their setters run.
     */
    public CollectionWorks(Integer work_id, String work_title, String work_author, String work_dynasty, String work_content) {
        this.work_id = work_id;
        this.work_title = work_title;
        this.work_author = work_author;
        this.work_dynasty = work_dynasty;
        this.work_content = work_content;
    }


    /**
     * This id is a separate Integer field, not the objectId string that BmobObject carries.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * show_order holds the display position; no code in this class sorts by it.
     */
    public Integer getShow_order() {
        return show_order;
    }

    public void setShow_order(Integer show_order) {
        this.show_order = show_order;
    }

    /**
     * work_id ties this entry back to the work itself, while collection_id refers to the
     * collection record.
     */
    public Integer getWork_id() {
        return work_id;
    }

    public void setWork_id(Integer work_id) {
        this.work_id = work_id;
    }

    public String getWork_title() {
        return work_title;
    }

    public void setWork_title(String work_title) {
        this.work_title = work_title;
    }

    public String getWork_author() {
        return work_author;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    public String getWork_dynasty() {
        return work_dynasty;
    }

    public void setWork_dynasty(String work_dynasty) {
        this.work_dynasty = work_dynasty;
    }

    public String getWork_content() {
        return work_content;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public String getWork_kind() {
        return work_kind;
    }

    public void setWork_kind(String work_kind) {
        this.work_kind = work_kind;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    /**
     * Leaves every field null, so callers fill the record through the setters.
     */
    public CollectionWorks() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
