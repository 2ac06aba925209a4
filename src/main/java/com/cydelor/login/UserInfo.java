/*
 * Serializable user profile that is stored and exchanged as JSON, with the head-image list as its
 * main mutable part. headImageMap maps a replacement URL back to the URL it replaced, so
 * getHeadImageUrl can return the original while FileUtils reports it exists. resetHeadImage adds
 * these mappings and removeHeadImage drops them. clone builds a copy with its own lists and copied
 * nested items.
 */
package com.cydelor.login;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cydelor.common.utils.Assert;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.model.Hobbies;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MAX_HEAD_IMAGE_NUM = 6;

    public String uid = "";
    public String userName;
    public String location;
    public String hometown;
    public String description;
    public String token;
    /**
     * getGender maps 1, 2 and 3 to "Male", "Female" and "custom", and any other value to "unknow".
     * isNeedEdit accepts only 1 or 2.
     */
    public int gender;
    public int thirdPartType;
    // 头像数量
    public int headImgNum = 0;

    private List<String> headImage;

    // 替换后的头像地址 -> 原头像地址
    public final HashMap<String, String> headImageMap = new HashMap<>();

    private List<String> gallery;

    // 心动列表
    public List<String> likes;

    public List<Integer> likeTagStatus;

    public boolean isNewUser;

    /**
     * These defaults stand until JSON or code sets the field: Long.MIN_VALUE here and -1 for
     * distance and afterLastActTime.
     */
    public long birthTime = Long.MIN_VALUE;
    public long distance = -1;
    public long afterLastActTime = -1;

    public List<Education> educations;
    public List<Work> works;


    public long beLikedNum;
    public int likeState; // 是否点赞

    public List<Integer> illegalHeadImgIdx;

    /**
     * Gson reads and writes this list under the JSON key "categoryTags".
     */
    @SerializedName("categoryTags")
    public List<Hobbies> mHobbies;

    //将gender数字转换为字符串
    public String getGender() {
        switch (gender) {
            case 1:
                return "Male";
            case 2:
                return "Female";
            case 3:
                return "custom";
            default:
                break;
        }
        return "unknow";
    }

    /**
     * Returns null when the list is missing or index is past its end; index must not be negative.
     * If the URL at index has an original recorded in headImageMap, the original is returned while
     * it exists as a file, e.g. new URL N replacing local path P gives P, and gives N once P is
     * gone.
     */
    public String getHeadImageUrl(int index) {
        if (null != headImage && index < headImage.size()) {
            String url = headImage.get(index);
            if (!TextUtils.isEmpty(url) && headImageMap.containsKey(url)) {
                String original = headImageMap.get(url);
                if (!TextUtils.isEmpty(original) && FileUtils.exists(original)) {
                    return original;
                }
            }
            return url;
        }
        return null;
    }

    /**
     * Returns the live list, so caller edits also change this object and bypass headImageMap.
     */
    public List<String> getHeadImageList() {
        return this.headImage;
    }

    /**
     * Replaces the first occurrence of originUrl with newUrl and records newUrl mapped to
     * originUrl. An originUrl not in the list changes nothing. A null list or an empty argument
     * triggers Assert.check(false) instead.
     */
    public void resetHeadImage(String newUrl, String originUrl) {
        if (null != headImage && !TextUtils.isEmpty(newUrl)
                && !TextUtils.isEmpty(originUrl)) {
            int index = headImage.indexOf(originUrl);
            if (index >= 0 && index < headImage.size()) {
                headImage.set(index, newUrl);
                headImageMap.put(newUrl, originUrl);
            }
            return;
        }
        Assert.check(false);
    }

    /**
     * Creates the list even when the URL is empty, so after any call the list is non-null though
     * possibly empty. Duplicate URLs are kept.
     */
    public void addHeadImage(String headImage) {
        if (null == this.headImage) {
            this.headImage = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(headImage)) {
            this.headImage.add(headImage);
        }
    }

    /**
     * Also removes the map entry keyed by the removed URL. An index past the end is ignored.
     */
    public void removeHeadImage(int index) {
        if (null != headImage && index < headImage.size()) {
            String headImg = headImage.remove(index);
            if (!TextUtils.isEmpty(headImg) && headImageMap.containsKey(headImg)) {
                headImageMap.remove(headImg);
            }
        }
    }

    public List<String> getGalleryList() {
        return this.gallery;
    }

    /**
     * Copies into this object's own list instead of keeping the caller's list; null leaves it
     * empty.
     */
    public void updateGalleryList(List<String> gallery) {
        if (null != this.gallery) {
            this.gallery.clear();
        } else {
            this.gallery = new ArrayList<>();
        }
        if (null != gallery) {
            this.gallery.addAll(gallery);
        }
    }

    @Override
    public UserInfo clone() {
        UserInfo user = new UserInfo();
        user.userName = this.userName;
        user.gender = this.gender;
        user.uid = this.uid;
        user.token = this.token;
        user.thirdPartType = this.thirdPartType;
        user.isNewUser = this.isNewUser;
        user.headImgNum = this.headImgNum;
        user.headImage = new ArrayList<>();
        if (null != this.headImage && this.headImage.size() > 0) {
            user.headImage.addAll(this.headImage);
        }
        user.headImageMap.putAll(this.headImageMap);
        user.updateGalleryList(this.gallery);
        user.birthTime = this.birthTime;
        user.description = this.description;
        user.distance = this.distance;
        user.location = this.location;

        if (null != this.educations) {
            user.educations = new ArrayList<>();
            for (Education e : this.educations) {
                user.educations.add(e.clone());
            }
        }

        if (null != this.works) {
            user.works = new ArrayList<>();
            for (Work w : this.works) {
                user.works.add(w.clone());
            }
        }

        if (null != this.likes) {
            user.likes = new ArrayList<>();
            user.likes.addAll(this.likes);
        }
        if (null != this.likeTagStatus) {
            user.likeTagStatus = new ArrayList<>();
            user.likeTagStatus.addAll(this.likeTagStatus);
        }

        user.hometown = this.hometown;
        user.beLikedNum = beLikedNum;
        user.likeState = likeState;

        if (null != illegalHeadImgIdx) {
            user.illegalHeadImgIdx = new ArrayList<>();
            user.illegalHeadImgIdx.addAll(illegalHeadImgIdx);
        }

        user.afterLastActTime = this.afterLastActTime;
        if (null != this.mHobbies) {
            user.mHobbies = new ArrayList<>();
            for (Hobbies h : this.mHobbies) {
                user.mHobbies.add(h.copy());
            }
        }
        return user;
    }

    /**
     * True when the first head image is missing, gender is not 1 or 2 (so 3 counts), or userName
     * is empty. E.g. gender 2 with a name but no head image gives true.
     */
    public boolean isNeedEdit() {
        return StringUtils.isEmpty(getHeadImageUrl(0))
                || (gender != 1 && gender != 2)
                || StringUtils.isEmpty(userName);
    }

    public static class Education implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String school;
        public String type;

        @Override
        public Education clone() {
            Education education = new Education();
            education.id = this.id;
            education.school = this.school;
            education.type = this.type;
            return education;
        }
    }

    public static class Work implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String position;
        public String employer; //雇佣的人

        @Override
        public Work clone() {
            Work work = new Work();
            work.id = this.id;
            work.position = this.position;
            work.employer = this.employer;
            return work;
        }

    }

}
