package com.yy.appbase.abtest.newab;

import com.yy.base.utils.SettingFlags;

/**
 * The A/B tests the app reads. The group of each is the one the server's config gave (kept under
 * "ab_" + its key); a test the config has not named puts the user in group A.
 */
public final class NewABDefine {
    public static final NewABDefine GAME_OFFICIAL_MESSAGE_TOAST = new NewABDefine("game_official_message_toast");
    /** Group B: a tap on an unread game-all official row follows its link at once. */
    public static final NewABDefine GAME_OFFICIAL_IM_ROUTER = new NewABDefine("game_official_im_router");
    /** Group A: a channel push toast closing hides the channel's sit-down float layer too. */
    public static final NewABDefine CHANNEL_TAB_NOTIFY = new NewABDefine("channel_tab_notify");

    /** Group B: a game invite card in the chat comes with a configured text (IM_INVITE_CONFIG). */
    public static final NewABDefine GAME_AI_MSG = new NewABDefine("game_ai_msg");
    /** Group B: the chat shows the peer's newest post as the improved post item. */
    public static final NewABDefine IM_UI_POSTS_IMPROVE1 = new NewABDefine("im_ui_posts_improve1");
    /** Group A: the chat's input offers the WhatsApp sticker panel. */
    public static final NewABDefine HAGO_ANDROID_IM_WHATSAPP_ENTRANCE = new NewABDefine("im_whatsapp_entrance");
    /** Group A: the find-friends page shows the play-together (create a group) row. */
    public static final NewABDefine DISCOVER_PEOPLE_CREAT_GROUP = new NewABDefine("discover_people_creat_group");

    /**
     * The key has no "ab_" prefix. getTest adds it when reading the setting.
     */
    private final String key;

    private NewABDefine(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The group is read again on every call, so a newly stored config takes effect at the next
     * call. "b" gives B; a missing value or "C" gives A.
     */
    public NAB getTest() {
        NAB group = NAB.of(SettingFlags.getStringValue("ab_" + key, "A"));
        return group == null ? NAB.A : group;
    }
}
