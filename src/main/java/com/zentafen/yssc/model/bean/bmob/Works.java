/*
 * Bmob record for a poem with its text, a layout mode and the objectIds of the categories it
 * belongs to. hasAssort tests membership in that id list. PlayerActivity reads the layout to
 * decide whether to indent the text.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

import java.util.List;

/**
 * 诗词作品
 */
public class Works extends BmobObject {

    //作品编号，与objectId不同
    private Integer id;
    //题目
    private String title;
    //作者
    private String author;
    //朝代
    private String dynasty;
    //内容
    private String content;
    //排版："indent"首行缩进，"center"居中
    private String layout;
    //推荐排序
    private Integer order;
    //所属分类的objectId
    private List<String> worksAssortId;

    public Works() {
    }

    /**
     * Carries only the object id.
     */
    public Works(String objectId) {
        // Until the record is loaded, hasAssort returns false and getTitle returns null.
        this.setObjectId(objectId);
    }

    /**
     * True when the work is in the category with this objectId.
     */
    public boolean hasAssort(String assortObjectId) {
        // A work with no category list counts as being in no category rather than throwing; for
        // example, a null list with any id gives false.
        return worksAssortId != null && worksAssortId.contains(assortObjectId);
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDynasty() {
        return dynasty;
    }

    public String getContent() {
        return content;
    }

    public String getLayout() {
        return layout;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public List<String> getWorksAssortId() {
        return worksAssortId;
    }

    public void setWorksAssortId(List<String> worksAssortId) {
        this.worksAssortId = worksAssortId;
    }
}
