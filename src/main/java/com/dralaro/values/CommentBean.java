/*
 * Holds one comment with the app it belongs to, its author, counters and a nested list of further
 * CommentBean objects, so comments can form a tree. Only saygood, myfavor and tag have setters, so
 * those are the fields callers can change in place, and everything else is read-only.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/** 评论 */
public class CommentBean implements Serializable {
    private int id;
    private String type;
    private int rid;
    private String appKey;
    private int appId;
    private String appTitle;
    private String appBrief;
    private String author;
    private String authorAvatar;
    private String replyAuthor;
    private String content;
    private String createdAt;
    private int saygood;
    private int commentNum;
    private int mine;
    private int myfavor;
    /**
     * Each child is a full CommentBean, so Java serialization walks the whole tree. The list stays
     * null when it was never filled, so check it before iterating.
     */
    private List<CommentBean> comments;
    /**
     * Defaults to false, and no other field in this class depends on it.
     */
    private boolean tag;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getRid() {
        return rid;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppBrief() {
        return appBrief;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getReplyAuthor() {
        return replyAuthor;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getSaygood() {
        return saygood;
    }

    public void setSaygood(int saygood) {
        this.saygood = saygood;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getMine() {
        return mine;
    }

    public int getMyfavor() {
        return myfavor;
    }

    public void setMyfavor(int myfavor) {
        this.myfavor = myfavor;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
