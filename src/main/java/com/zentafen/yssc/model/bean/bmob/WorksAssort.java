/*
 * One category module stored in Bmob, with its display order, its keyword and a flag for showing
 * it on the home page.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

public class WorksAssort extends BmobObject {

    //模块显示顺序
    private Integer order;
    //模块关键词
    private String assortValue;
    //是否需要在首页显示
    private Boolean isShowHome;



    public Boolean getShowHome() {
        return isShowHome;
    }

    public void setShowHome(Boolean showHome) {
        isShowHome = showHome;
    }

    public WorksAssort() {
    }

    /**
     * Points at an existing record by objectId, leaving order, assortValue and the home flag null.
     */
    public WorksAssort(String objectId) {
        this.setObjectId(objectId);
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getAssortValue() {
        return assortValue;
    }

    public void setAssortValue(String assortValue) {
        this.assortValue = assortValue;
    }
}
