/*
 * Holds one home-page carousel entry stored in Bmob, with an image file, a tip text, link data, a
 * priority and an action code. The static helpers work on a fetched list: sort orders it in place
 * by priority, then getImgUrl and getTips turn it into lists whose indexes match the banners.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 在首页上滚动的图片数据库
 */
public class Banner extends BmobObject {

    //在首页上显示的图片
    private BmobFile img;
    //图片提示缩写
    private String tips;
    //点击后跳转的连接数据
    private String data;
    //排序
    private Integer priority;
    //执行的动作
    private Integer action;


    /**
     * Every banner must have img set, because a null image makes the getFileUrl call throw
     * NullPointerException.
     */
    public static List<String> getImgUrl(List<Banner> banners){
        List<String> list = new ArrayList<>();

        for(Banner banner:banners){
            list.add(banner.getImg().getFileUrl());
        }

        return list;
    }



    public static void sort(List<Banner> banners){
        Collections.sort(banners, new Comparator<Banner>() {
            @Override
            public int compare(Banner o1, Banner o2) {
                // Sorts in ascending order, so priorities 3, 1, 2 become 1, 2, 3; a banner without
                // a priority throws when getPriority unboxes it.
                return Integer.compare(o1.getPriority(), o2.getPriority());
            }
        });
    }

    //获取每张图片下面的提示
    public static List<String> getTips(List<Banner> banners){
        List<String> list = new ArrayList<>();

        for(Banner banner:banners){
            list.add(banner.getTips());
        }

        return list;
    }

    public BmobFile getImg() {
        return img;
    }

    public void setImg(BmobFile img) {
        this.img = img;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Unboxes the stored Integer, so an unset priority throws NullPointerException.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }
}
