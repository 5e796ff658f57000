package com.yy.hiyo.game.base.bean;

/**
 * A game the app offers: its id, name and the version of its module (e.g. "20315").
 */
public class GameInfo {
    public final String gid;
    private final String gname;
    private final String modulerVer;
    private int gameMode;
    private String iconUrl;
    private int precipitationSource;
    private int imGameInviteSource;
    /** How far the game's download is. */
    public final GameDownloadInfo downloadInfo;

    public GameInfo(String gid, String gname, String modulerVer) {
        this.gid = gid;
        this.gname = gname;
        this.modulerVer = modulerVer;
        // Built with the same gid, so a game's download always belongs to it.
        this.downloadInfo = new GameDownloadInfo(gid);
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

    /** How the game is played (7: two against two). */
    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Where an invite to this game was made from (a pk id source: 1 a kept invite card, ...). */
    public int getPrecipitationSource() {
        return precipitationSource;
    }

    public void setPrecipitationSource(int precipitationSource) {
        this.precipitationSource = precipitationSource;
    }

    /** Where in the chat an invite to this game was made from (3: the invite panel). */
    public int getImGameInviteSource() {
        return imGameInviteSource;
    }

    public void setImGameInviteSource(int imGameInviteSource) {
        this.imGameInviteSource = imGameInviteSource;
    }

    /**
     * Example: gid "g1", name "Chess", version "20315" prints GameInfo{g1, Chess, v20315}.
     */
    @Override
    public String toString() {
        return "GameInfo{" + gid + ", " + gname + ", v" + modulerVer + "}";
    }

    /**
     * The live map is handed out, so callers' changes go into this game's own settings.
     */
    private final java.util.Map<String, Object> ext = new java.util.HashMap<>();

    /** The game's extra settings, handed to its match. */
    public java.util.Map<String, Object> getExt() {
        return ext;
    }
}
