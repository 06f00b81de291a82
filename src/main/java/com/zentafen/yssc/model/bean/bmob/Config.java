/*
 * Keeps the recommendValue setting from Bmob and one shared Config in a static field; setConfig
 * stores it, and getConfig returns null until setConfig has run.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

/**
 * 存储重要参数的数据库
 */
public class Config extends BmobObject implements Serializable {

    private String recommendValue;

    private static Config config;

    public static void setConfig(Config config){
        Config.config = config;
    }

    public static Config getConfig(){
        return config;
    }

    public String getRecommendValue() {
        return recommendValue;
    }

    public void setRecommendValue(String recommendValue) {
        this.recommendValue = recommendValue;
    }
}
