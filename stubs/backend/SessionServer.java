/*
 * Stand-in for the app's backend, its sub-account part (service "net.ihago.base.api.subaccount"):
 * the official and game accounts, who follows which, and whether their messages notify.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ihago.base.api.subaccount.BatchGetSubAccountInfoReq;
import net.ihago.base.api.subaccount.BatchGetSubAccountInfoResp;
import net.ihago.base.api.subaccount.GetMySubAccountsReq;
import net.ihago.base.api.subaccount.GetMySubAccountsResp;
import net.ihago.base.api.subaccount.SetNotifyReq;
import net.ihago.base.api.subaccount.SetNotifyResp;
import net.ihago.base.api.subaccount.SubAccountInfo;
import net.ihago.base.api.subaccount.UnsubscribeReq;
import net.ihago.base.api.subaccount.UnsubscribeResp;

public final class SessionServer {
    private final Map<String, SubAccountInfo> mAccounts = new LinkedHashMap<>();
    private final Map<Long, Set<String>> mFollows = new HashMap<>();
    private final Map<Long, Map<String, Boolean>> mNotify = new HashMap<>();

    SessionServer(Backend backend) {
        backend.on(GetMySubAccountsReq.class, (uid, req) -> {
            List<SubAccountInfo> infos = new ArrayList<>();
            synchronized (this) {
                for (String id : follows(uid)) {
                    if (mAccounts.containsKey(id)) {
                        infos.add(mAccounts.get(id));
                    }
                }
            }
            return new GetMySubAccountsResp.Builder().infos(infos).build();
        });
        backend.on(BatchGetSubAccountInfoReq.class, (uid, req) -> {
            List<SubAccountInfo> infos = new ArrayList<>();
            synchronized (this) {
                for (String id : req.sub_account_ids) {
                    if (mAccounts.containsKey(id)) {
                        infos.add(mAccounts.get(id));
                    }
                }
            }
            return new BatchGetSubAccountInfoResp.Builder().infos(infos).build();
        });
        backend.on(UnsubscribeReq.class, (uid, req) -> {
            synchronized (this) {
                Set<String> follows = follows(uid);
                follows.remove(req.sub_account_id);
                if (req.game_id != null && !req.game_id.isEmpty()) {
                    for (SubAccountInfo info : mAccounts.values()) {
                        if (req.game_id.equals(info.owner_id)) {
                            follows.remove(info.sub_account_id);
                        }
                    }
                }
            }
            return new UnsubscribeResp.Builder().build();
        });
        backend.on(SetNotifyReq.class, (uid, req) -> {
            synchronized (this) {
                Map<String, Boolean> notify = mNotify.get(uid);
                if (notify == null) {
                    notify = new HashMap<>();
                    mNotify.put(uid, notify);
                }
                notify.put(req.sub_account_id, Boolean.TRUE.equals(req.notify));
            }
            return new SetNotifyResp.Builder().build();
        });
    }

    /** Adds (or replaces) an account. */
    public synchronized void addAccount(SubAccountInfo info) {
        mAccounts.put(info.sub_account_id, info);
    }

    /** The ids of the accounts uid follows. */
    public synchronized Set<String> follows(long uid) {
        Set<String> follows = mFollows.get(uid);
        if (follows == null) {
            follows = new LinkedHashSet<>();
            mFollows.put(uid, follows);
        }
        return follows;
    }

    /** Whether the account's messages notify uid (until set otherwise, they do). */
    public synchronized boolean isNotifyOn(long uid, String subAccountId) {
        Map<String, Boolean> notify = mNotify.get(uid);
        return notify == null || !notify.containsKey(subAccountId) || notify.get(subAccountId);
    }
}
