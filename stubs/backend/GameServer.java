/*
 * Stand-in for the app's backend, its game part: the PK invite service "net.ihago.game.api.pk".
 * It keeps the games it offers (the game list, and the games two users can play together) and each
 * invite (who invited whom to which game, when, and whether it was answered); an invite can be
 * answered by its invitee once, within 30 seconds (of the device's clock, which a run's idle time
 * moves), and the inviter is told the answer.
 */
package backend;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.yy.base.logger.MLog;

import common.ERet;
import common.Header;
import net.ihago.act.api.lowactive.GetSocialPlayGamesReq;
import net.ihago.act.api.lowactive.GetSocialPlayGamesRsp;
import net.ihago.act.api.lowactive.SocialPlayGame;
import net.ihago.game.api.pk.GameItem;
import net.ihago.game.api.pk.GetGamesReq;
import net.ihago.game.api.pk.GetGamesRes;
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

    private final Map<String, Invite> mInvites = new TreeMap<>();
    /** The games offered, by id: their name and url. */
    private final Map<String, String[]> mGames = new TreeMap<>();
    private int mNextPk = 1;

    GameServer(Backend backend) {
        backend.on(PkInviteReq.class, (uid, req) -> {
            if (req.target_uid == null || req.target_uid <= 0 || req.target_uid == uid) {
                throw new Backend.Error(400, "bad pk target " + req.target_uid);
            }
            Invite invite = invite(uid, req.target_uid, req.game_id);
            if (invite == null) {
                return new PkInviteRes.Builder().header(header(1001)).build();
            }
            return new PkInviteRes.Builder().header(header(0)).pk_id(invite.pkId).build();
        });
        backend.on(GetGamesReq.class, (uid, req) -> {
            List<GameItem> games = new ArrayList<>();
            synchronized (this) {
                mGames.forEach((id, game) -> games.add(new GameItem.Builder().id(id).name(game[0]).url(game[1]).build()));
            }
            return new GetGamesRes.Builder().header(header(0)).games(games).build();
        });
        // Every game offered can be played by any two users.
        backend.on(GetSocialPlayGamesReq.class, (uid, req) -> {
            List<SocialPlayGame> games = new ArrayList<>();
            synchronized (this) {
                mGames.forEach((id, game) -> games.add(new SocialPlayGame.Builder().id(id).name(game[0]).build()));
            }
            return new GetSocialPlayGamesRsp.Builder().games(games).build();
        });
        backend.on(PkAcceptReq.class, (uid, req) -> {
            Invite invite;
            String url;
            synchronized (this) {
                invite = mInvites.get(req.pk_id);
                if (invite == null || invite.to != uid) {
                    throw new Backend.Error(404, "no pk " + req.pk_id + " for " + uid);
                }
                if (invite.accepted != null || SystemClock.elapsedRealtime() - invite.time > INVITE_TTL_MS) {
                    return new PkAcceptRes.Builder().header(header(ERet.kRetErrImPkInviteOutOfDate.getValue()))
                            .game_id(invite.gameId).build();
                }
                invite.accepted = Boolean.TRUE.equals(req.accept);
                url = mGames.get(invite.gameId)[1];
            }
            String room = invite.accepted ? "room-" + invite.pkId : "";
            String gameUrl = invite.accepted ? url : "";
            MLog.info("GameServer", "%s %s the invite %s of %d to %s; the answer is pushed to %d", uid,
                    invite.accepted ? "accepted" : "declined", invite.pkId, invite.from, invite.gameId, invite.from);
            backend.push(invite.from, SERVICE, new PkAcceptNotify.Builder().pk_id(invite.pkId).game_id(invite.gameId)
                    .accept(invite.accepted).url(gameUrl).room_id(room).build());
            return new PkAcceptRes.Builder().header(header(0)).game_id(invite.gameId).url(gameUrl).room_id(room).build();
        });
    }

    private static Header header(long code) {
        return new Header.Builder().sname(SERVICE).code(code).build();
    }

    /** The server offers game gameId, named name, played at url. */
    public synchronized void addGame(String gameId, String name, String url) {
        mGames.put(gameId, new String[]{name, url});
    }

    /** from invites to to game gameId now; null when the game is not offered. */
    public synchronized Invite invite(long from, long to, String gameId) {
        if (!mGames.containsKey(gameId)) {
            return null;
        }
        Invite invite = new Invite("pk" + mNextPk++, from, to, gameId, SystemClock.elapsedRealtime());
        mInvites.put(invite.pkId, invite);
        MLog.info("GameServer", "%d invited %d to %s: %s", from, to, gameId, invite.pkId);
        return invite;
    }

    /** The first game offered (by id), or null. */
    public synchronized String firstGame() {
        return mGames.isEmpty() ? null : mGames.keySet().iterator().next();
    }

    /** The name of game gameId, or null when it is not offered. */
    public synchronized String gameName(String gameId) {
        String[] game = mGames.get(gameId);
        return game == null ? null : game[0];
    }

    /** The invite pkId as kept, or null. */
    public synchronized Invite invite(String pkId) {
        return mInvites.get(pkId);
    }
}
