/*
 * Extends the Bmob user with profile fields: head image, avatar, student id, name, QQ number, an
 * admin flag, a ban flag and a relation to collected bgm entries. Both flags are Boolean wrappers,
 * so an unset value reads as null rather than false.
 */
package com.zentafen.yssc.model.bean.bmob;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;

import java.io.Serializable;

public class User extends BmobUser implements Serializable {

    //头像
    private BmobFile headImage;
    //是否为管理员
    private Boolean isAdmin;
    //收藏的bgm
    private BmobRelation collectBgm;
    //学生id
    private String sid;
    //姓名
    private String name;
    //头像文件
    private BmobFile avatar;
    //账号是否封禁
    private Boolean closure;
    //qq
    private String qqNumber;



    /**
     * Sets only the objectId, giving a reference to an existing user whose other fields stay null.
     */
    public User(String id) {
        this.setObjectId(id);
    }

    public User() {
    }

    public BmobFile getHeadImage() {
        return headImage;
    }

    public void setHeadImage(BmobFile headImage) {
        this.headImage = headImage;
    }

    /**
     * Returns null when the admin flag was never set, so callers must not unbox it directly.
     */
    public Boolean getAdmin() {
        return isAdmin;
    }

    public void setAdmin(Boolean admin) {
        isAdmin = admin;
    }

    public BmobRelation getCollectBgm() {
        return collectBgm;
    }

    public void setCollectBgm(BmobRelation collectBgm) {
        this.collectBgm = collectBgm;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BmobFile getAvatar() {
        return avatar;
    }

    public void setAvatar(BmobFile avatar) {
        this.avatar = avatar;
    }

    /**
     * Follows the same null rule as getAdmin, here for the ban flag.
     */
    public Boolean getClosure() {
        return closure;
    }

    public void setClosure(Boolean closure) {
        this.closure = closure;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }
}
