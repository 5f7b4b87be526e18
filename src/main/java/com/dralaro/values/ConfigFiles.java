/*
 * Keeps one process-wide holder for the current app and place settings. getConfigFiles lazily
 * creates the single instance and returns that same object on every call, so a setter called
 * anywhere is seen by every later reader. Until they are set, String fields are null and int
 * fields are 0.
 */
package com.dralaro.values;

/** 当前应用与所选地点的配置 */
public class ConfigFiles {
    /**
     * Created on the first getConfigFiles call and never replaced.
     */
    private static ConfigFiles configFiles;

    private int APPID;
    private String APPKEY;
    private String APPNAME;
    private String DS;
    private int DS_ID;
    private String DSName;
    private String LixianAppkey;
    private String LixianName;
    private String LixianDbPath;
    private int RangeFlag;
    private int RelativeId;
    private String USER_AGENT;

    /**
     * The constructor is private, so instances come only from getConfigFiles.
     */
    private ConfigFiles() {
    }

    /**
     * synchronized makes two threads that race on the first call still share one instance. The
     * getters and setters themselves are not synchronized.
     */
    public static synchronized ConfigFiles getConfigFiles() {
        if (configFiles == null) {
            configFiles = new ConfigFiles();
        }
        return configFiles;
    }

    public void setAPPID(int APPID) {
        this.APPID = APPID;
    }

    public String getAPPKEY() {
        return APPKEY;
    }

    public void setAPPKEY(String APPKEY) {
        this.APPKEY = APPKEY;
    }

    public String getAPPNAME() {
        return APPNAME;
    }

    public void setAPPNAME(String APPNAME) {
        this.APPNAME = APPNAME;
    }

    public String getDS() {
        return DS;
    }

    public void setDS(String DS) {
        this.DS = DS;
    }

    public int getDS_ID() {
        return DS_ID;
    }

    public void setDS_ID(int DS_ID) {
        this.DS_ID = DS_ID;
    }

    public String getDSName() {
        return DSName;
    }

    public void setDSName(String DSName) {
        this.DSName = DSName;
    }

    public String getLixianAppkey() {
        return LixianAppkey;
    }

    public void setLixianAppkey(String lixianAppkey) {
        LixianAppkey = lixianAppkey;
    }

    public String getLixianName() {
        return LixianName;
    }

    public void setLixianName(String lixianName) {
        LixianName = lixianName;
    }

    public void setLixianDbPath(String lixianDbPath) {
        LixianDbPath = lixianDbPath;
    }

    public int getRangeFlag() {
        return RangeFlag;
    }

    public void setRangeFlag(int rangeFlag) {
        RangeFlag = rangeFlag;
    }

    public int getRelativeId() {
        return RelativeId;
    }

    public void setRelativeId(int relativeId) {
        RelativeId = relativeId;
    }

    public String getUSER_AGENT() {
        return USER_AGENT;
    }

    public void setUSER_AGENT(String USER_AGENT) {
        this.USER_AGENT = USER_AGENT;
    }
}
