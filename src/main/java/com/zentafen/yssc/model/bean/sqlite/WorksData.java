/*
 * LitePal row for a recording saved on the device. It flattens the ids and names of the poem, the
 * music and the user into strings, so it can be shown without a network query. Every field
 * declared here is a String or a primitive. PlayerActivity receives the row as the "work" extra,
 * shows work_name and work_author, and plays opus_file straight from that path.
 */
package com.zentafen.yssc.model.bean.sqlite;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * 本地保存的作品（录音合成的mp3）；作为Intent的"work"传给PlayerActivity，所以可序列化
 */
public class WorksData extends LitePalSupport implements Serializable {
    //作品（Works）的objectId
    private String work_id;
    private String work_author;
    private String work_name;
    //配乐（BackMusic）的objectId
    private String music_id;
    private String music_name;
    /**
     * Has a setter but no getter in this class.
     */
    private String user_id;
    private String user_name;
    //mp3文件的绝对路径
    private String opus_file;
    //时长，毫秒
    private int opus_duration;
    //保存时间，毫秒
    private long saveTime;
    //是否已上传；列名isPost
    private boolean isPost;

    public String getWork_id() {
        return work_id;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }

    public String getWork_author() {
        return work_author;
    }

    public void setWork_author(String work_author) {
        this.work_author = work_author;
    }

    public String getWork_name() {
        return work_name;
    }

    public void setWork_name(String work_name) {
        this.work_name = work_name;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getOpus_file() {
        return opus_file;
    }

    public void setOpus_file(String opus_file) {
        this.opus_file = opus_file;
    }

    /**
     * As an int of milliseconds the length tops out at 2147483647 ms, about 596 hours, far above
     * any recording.
     */
    public int getOpus_duration() {
        return opus_duration;
    }

    public void setOpus_duration(int opus_duration) {
        this.opus_duration = opus_duration;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * Boolean accessors follow the isX/setX bean pattern, giving isPost and setPost for the isPost
     * field.
     */
    public boolean isPost() {
        return isPost;
    }

    public void setPost(boolean post) {
        isPost = post;
    }
}
