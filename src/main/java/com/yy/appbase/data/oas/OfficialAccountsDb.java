package com.yy.appbase.data.oas;

import com.yy.appbase.data.BaseDBBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An official (sub-)account's notice: the account (said, its name, avatar and type) and the
 * messages it sends.
 */
public class OfficialAccountsDb extends BaseDBBean {
    private String said;
    private String name;
    private String avatar;
    private int saType;
    private final List<OfficialAccountsMsgDb> msgs = new ArrayList<>();

    /** The notice the JSON object gives (said, name, avatar, saType, msgs[]). */
    public static OfficialAccountsDb fromJson(JSONObject json) {
        OfficialAccountsDb db = new OfficialAccountsDb();
        // optString gives "" for a missing key and optInt gives 0, so absent fields read as empty
        // rather than null.
        db.said = json.optString("said");
        db.name = json.optString("name");
        db.avatar = json.optString("avatar");
        db.saType = json.optInt("saType");
        JSONArray msgs = json.optJSONArray("msgs");
        if (msgs != null) {
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msg = msgs.optJSONObject(i);
                // Array entries that are not JSON objects are skipped.
                if (msg != null) {
                    db.msgs.add(OfficialAccountsMsgDb.fromJson(msg));
                }
            }
        }
        return db;
    }

    /** Stored rows are found by the account (said). */
    @Override
    public Object getIndex() {
        return said;
    }

    /**
     * Takes the newer notice of the same account into this row: its name, avatar and type when
     * given, and those of its messages this row does not hold yet (by msgId).
     */
    public void update(OfficialAccountsDb newer) {
        if (newer == null) {
            return;
        }
        // An empty or missing name or avatar and a saType of 0 count as not given, so they never
        // wipe out what this row holds.
        if (newer.name != null && !newer.name.isEmpty()) {
            name = newer.name;
        }
        if (newer.avatar != null && !newer.avatar.isEmpty()) {
            avatar = newer.avatar;
        }
        if (newer.saType != 0) {
            saType = newer.saType;
        }
        // Messages are appended in newer's order. A message whose msgId matches one already held
        // is dropped, even if its content has changed. fromJson turns a missing msgId into "", so
        // messages without an id match each other and only the first is kept.
        for (OfficialAccountsMsgDb msg : newer.msgs) {
            boolean held = false;
            for (OfficialAccountsMsgDb old : msgs) {
                if (old.getMsgId() != null && old.getMsgId().equals(msg.getMsgId())) {
                    held = true;
                    break;
                }
            }
            if (!held) {
                msgs.add(msg);
            }
        }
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

    /**
     * Returns the live list, not a copy, so changes made through it change this row.
     */
    public List<OfficialAccountsMsgDb> getMsgs() {
        return msgs;
    }
}
