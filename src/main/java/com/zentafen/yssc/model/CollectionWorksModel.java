/*
 * Has no state or behaviour beyond a factory that returns a new instance.
 */
package com.zentafen.yssc.model;

public class CollectionWorksModel {

    private CollectionWorksModel() {
    }

    public static CollectionWorksModel newInstance() {
        return new CollectionWorksModel();
    }
}
