/*
 * Bmob record for an uploaded reading. It links a user, a poem and optional background music, and
 * holds the audio file and the length in milliseconds. getArray turns a list into display labels
 * by joining each poem's title with its duration formatted by MyUtil.getHMS.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import com.zentafen.yssc.utils.MyUtil;

import java.util.List;

/**
 * 上传的朗读作品
 */
public class OpusPost extends BmobObject {

    //上传者
    private User user;
    //朗读的诗词
    private Works works;
    //配乐，没有配乐时为空
    private BackMusic backMusic;
    //时长（毫秒）
    private Integer duration;
    //录音文件
    private BmobFile opusFile;
    //是否已删除
    private Boolean delete;

    /**
     * One label per item, in list order: "title - duration".
     */
    public static String[] getArray(List<OpusPost> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            OpusPost opusPost = list.get(i);
            // Every item must have works loaded, as OpusPostModel's query does by including works.
            // An item whose works is null throws a NullPointerException here.
            array[i] = opusPost.getWorks().getTitle() + " - " + MyUtil.getHMS(opusPost.getDuration());
        }
        return array;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Works getWorks() {
        return works;
    }

    public void setWorks(Works works) {
        this.works = works;
    }

    public BackMusic getBackMusic() {
        return backMusic;
    }

    public void setBackMusic(BackMusic backMusic) {
        this.backMusic = backMusic;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public BmobFile getOpusFile() {
        return opusFile;
    }

    public void setOpusFile(BmobFile opusFile) {
        this.opusFile = opusFile;
    }

    /**
     * Only written in this class; OpusPostModel's query leaves out records whose delete is true.
     */
    public void setDelete(Boolean delete) {
        this.delete = delete;
    }
}
