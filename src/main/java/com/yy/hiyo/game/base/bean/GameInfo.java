package com.yy.hiyo.game.base.bean;

/**
 * A game the app offers: its id, name and the version of its module (e.g. "20315").
 */
public class GameInfo {
    private final String gid;
    private final String gname;
    private final String modulerVer;

    public GameInfo(String gid, String gname, String modulerVer) {
        this.gid = gid;
        this.gname = gname;
        this.modulerVer = modulerVer;
    }

    public String getGid() {
        return gid;
    }

    public String getGname() {
        return gname;
    }

    public String getModulerVer() {
        return modulerVer;
    }

    @Override
    public String toString() {
        return "GameInfo{" + gid + ", " + gname + ", v" + modulerVer + "}";
    }
}
