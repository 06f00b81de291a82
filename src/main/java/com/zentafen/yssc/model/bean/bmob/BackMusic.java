/*
 * Bmob record for a background track. Name, info, duration and the music file have only getters in
 * this class, so they come from query results. filePath is set and read on the device.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 配乐
 */
public class BackMusic extends BmobObject {

    //名称
    private String name;
    //简介
    private String info;
    //时长，用于显示，如"03:20"
    private String duration;
    //音乐文件
    private BmobFile music;
    //下载到本地后的路径，只在客户端使用
    private String filePath;

    public BackMusic() {
    }

    /**
     * Carries only the object id.
     */
    public BackMusic(String objectId) {
        // All other fields stay null; only the id identifies the record.
        this.setObjectId(objectId);
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getDuration() {
        return duration;
    }

    public BmobFile getMusic() {
        return music;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
