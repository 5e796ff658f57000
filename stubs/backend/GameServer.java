/*
 * Stand-in for the app's backend, its game part: the PK invite service "net.ihago.game.api.pk".
 * It keeps each invite (who invited whom to which game, when, and whether it was answered); an
 * invite can be answered by its invitee once, within 30 seconds, and the inviter is told the answer.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

import common.ERet;
import common.Header;
import net.ihago.game.api.pk.PkAcceptNotify;
import net.ihago.game.api.pk.PkAcceptReq;
import net.ihago.game.api.pk.PkAcceptRes;
import net.ihago.game.api.pk.PkInviteReq;
import net.ihago.game.api.pk.PkInviteRes;

public final class GameServer {
    public static final String SERVICE = "net.ihago.game.api.pk";
    /** How long an invite waits for its answer. */
    public static final long INVITE_TTL_MS = 30_000;

    /** One PK invite. */
    public static final class Invite {
        public final String pkId;
        public final long from;
        public final long to;
        public final String gameId;
        public long time;
        public Boolean accepted;

        Invite(String pkId, long from, long to, String gameId, long time) {
            this.pkId = pkId;
            this.from = from;
            this.to = to;
            this.gameId = gameId;
            this.time = time;
        }
    }

    private final Map<String, Invite> mInvites = new HashMap<>();
    private final Map<String, String> mGames = new HashMap<>();
    private int mNextPk = 1;

    GameServer(Backend backend) {
        backend.on(PkInviteReq.class, (uid, req) -> {
            if (req.target_uid == null || req.target_uid <= 0 || req.target_uid == uid) {
                throw new Backend.Error(400, "bad pk target " + req.target_uid);
            }
            String url;
            synchronized (this) {
                url = mGames.get(req.game_id);
            }
            if (url == null) {
                return new PkInviteRes.Builder().header(header(1001)).build();
            }
            Invite invite;
            synchronized (this) {
                invite = new Invite("pk" + mNextPk++, uid, req.target_uid, req.game_id, System.currentTimeMillis());
                mInvites.put(invite.pkId, invite);
            }
            return new PkInviteRes.Builder().header(header(0)).pk_id(invite.pkId).build();
        });
        backend.on(PkAcceptReq.class, (uid, req) -> {
            Invite invite;
            String url;
            synchronized (this) {
                invite = mInvites.get(req.pk_id);
                if (invite == null || invite.to != uid) {
                    throw new Backend.Error(404, "no pk " + req.pk_id + " for " + uid);
                }
                if (invite.accepted != null || System.currentTimeMillis() - invite.time > INVITE_TTL_MS) {
                    return new PkAcceptRes.Builder().header(header(ERet.kRetErrImPkInviteOutOfDate.getValue()))
                            .game_id(invite.gameId).build();
                }
                invite.accepted = Boolean.TRUE.equals(req.accept);
                url = mGames.get(invite.gameId);
            }
            String room = invite.accepted ? "room-" + invite.pkId : "";
            String gameUrl = invite.accepted ? url : "";
            backend.push(invite.from, SERVICE, new PkAcceptNotify.Builder().pk_id(invite.pkId).game_id(invite.gameId)
                    .accept(invite.accepted).url(gameUrl).room_id(room).build());
            return new PkAcceptRes.Builder().header(header(0)).game_id(invite.gameId).url(gameUrl).room_id(room).build();
        });
    }

    private static Header header(long code) {
        return new Header.Builder().sname(SERVICE).code(code).build();
    }

    /** The server offers game gameId, played at url. */
    public synchronized void addGame(String gameId, String url) {
        mGames.put(gameId, url);
    }

    /** The invite pkId as kept, or null. */
    public synchronized Invite invite(String pkId) {
        return mInvites.get(pkId);
    }
}
