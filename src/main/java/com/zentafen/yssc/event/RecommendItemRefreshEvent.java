package com.zentafen.yssc.event;

/**
 * The home tabs were rebuilt; carries the objectId of the current tab's category.
 */
public class RecommendItemRefreshEvent {
    public String assortObjectId;

    public RecommendItemRefreshEvent(String assortObjectId) {
        this.assortObjectId = assortObjectId;
    }
}
