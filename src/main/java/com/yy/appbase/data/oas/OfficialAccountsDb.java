package com.yy.appbase.data.oas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An official (sub-)account's notice: the account (said, its name, avatar and type) and the
 * messages it sends.
 */
public class OfficialAccountsDb {
    private String said;
    private String name;
    private String avatar;
    private int saType;
    private final List<OfficialAccountsMsgDb> msgs = new ArrayList<>();

    /** The notice the JSON object gives (said, name, avatar, saType, msgs[]). */
    public static OfficialAccountsDb fromJson(JSONObject json) {
        OfficialAccountsDb db = new OfficialAccountsDb();
        db.said = json.optString("said");
        db.name = json.optString("name");
        db.avatar = json.optString("avatar");
        db.saType = json.optInt("saType");
        JSONArray msgs = json.optJSONArray("msgs");
        if (msgs != null) {
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = msgs.optJSONObject(i);
                if (msg != null) {
                    db.msgs.add(OfficialAccountsMsgDb.fromJson(msg));
                }
            }
        }
        return db;
    }

    public String getSaid() {
        return said;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSaType() {
        return saType;
    }

    public List<OfficialAccountsMsgDb> getMsgs() {
        return msgs;
    }
}
