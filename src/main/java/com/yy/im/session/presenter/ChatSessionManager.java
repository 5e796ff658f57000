package com.yy.im.session.presenter;

import com.yy.appbase.data.SubAccountDBBean;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.im.model.ChatSession;
import com.yy.im.session.ImModuleImpl;

import java.util.List;

/**
 * The session list as the presenters without a listener reach it: the IM module's list.
 */
public class ChatSessionManager {

    /** True when the game official accounts are listed behind their entrance row. */
    public static boolean isNewStyle() {
        // A missing module counts as the old style, with the game accounts listed directly.
        ImModule module = KvoModuleManager.getModule(ImModule.class);
        return module != null && module.getShowGamePublicEntrance();
    }

    /** Adds session to the list, or updates it there. */
    public static void addOrUpdateSession(ChatSession session) {
        // Without an ImModuleImpl in place the session is dropped, not queued.
        ImModuleImpl module = getModule();
        if (module != null) {
            module.addSession(session);
        }
    }

    /**
     * Does nothing when no ImModuleImpl is in place.
     */
    public static void updateSession(ChatSession session) {
        ImModuleImpl module = getModule();
        if (module != null) {
            module.updateSession(session);
        }
    }

    /** Takes session out of the list; deleteStored also deletes what is stored of it. */
    public static void removeSession(ChatSession session, boolean deleteStored) {
        ImModuleImpl module = getModule();
        // A null session is ignored rather than read for its id.
        if (module != null && session != null) {
            module.deleteSession(session.getSessionId(), deleteStored);
        }
    }

    /** Keeps the sub-accounts the user follows. */
    public static void saveSubAccounts(List<SubAccountDBBean> accounts) {
        ImModuleImpl module = getModule();
        if (module != null) {
            module.onSubAccountsLoaded(accounts);
        }
    }

    /** The game of the game account said, among the sub-accounts kept; "" when it is not. */
    public static String gameOf(String said) {
        ImModuleImpl module = getModule();
        // The module's absence gives the same "" as an unknown account.
        return module != null ? module.gameOf(said) : "";
    }

    /**
     * Any other ImModule implementation, or none, gives null, which turns every method here into a
     * no-op.
     */
    private static ImModuleImpl getModule() {
        ImModule module = KvoModuleManager.getModule(ImModule.class);
        return module instanceof ImModuleImpl ? (ImModuleImpl) module : null;
    }
}
