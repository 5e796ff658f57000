/*
 * Stand-in for the app's backend, its AI peer part: the AI encouragement service
 * "net.ihago.social.api.aiencourage". Asked to have an AI user act towards the signed-in user, it
 * has that user do it: its message (a greeting, an emoji) or its game invite (a PK invite at the
 * game server, then the invite message) reaches the user's chat as any user's message does.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import com.yy.hiyo.im.Utils;

import common.Header;
import ikxd.msg.MsgInnerType;
import ikxd.msg.MsgType;
import net.ihago.social.api.aiencourage.AiBehaviorReq;
import net.ihago.social.api.aiencourage.AiBehaviorRes;
import net.ihago.social.api.aiencourage.ExtendKey;
import net.ihago.social.api.aiencourage.InvokeType;

public final class AiServer {
    public static final String SERVICE = "net.ihago.social.api.aiencourage";

    AiServer(Backend backend) {
        backend.on(AiBehaviorReq.class, (uid, req) -> {
            long ai = req.uid == null ? 0 : req.uid;
            if (ai <= 0 || ai == uid) {
                throw new Backend.Error(400, "bad ai uid " + req.uid);
            }
            int type = req.invoke_type == null ? 0 : req.invoke_type;
            try {
                if (type == InvokeType.AiSendIMMsg.getValue()) {
                    String text = extend(req.extend, ExtendKey.ForwardIMMsg);
                    if (text == null || text.isEmpty()) {
                        throw new Backend.Error(400, "no message to send");
                    }
                    send(backend, ai, uid, MsgInnerType.kMsgInnerTxt,
                            new JSONObject().put("txt", new JSONObject().put("txt", text)));
                } else if (type == InvokeType.AiInviteGame.getValue()) {
                    String gameId = backend.game.firstGame();
                    GameServer.Invite invite = gameId == null ? null : backend.game.invite(ai, uid, gameId);
                    if (invite == null) {
                        throw new Backend.Error(1001, "no game to invite to");
                    }
                    JSONObject payload = new JSONObject().put("gameId", gameId).put("gameName", backend.game.gameName(gameId))
                            .put("pkId", invite.pkId).put("fromUserId", ai).put("gameTimeLimitType", 1);
                    send(backend, ai, uid, MsgInnerType.kMsgInnerPK,
                            new JSONObject().put("source", 2).put("payload", payload.toString()));
                } else {
                    throw new Backend.Error(400, "unknown invoke type " + type);
                }
            } catch (JSONException e) {
                throw new Backend.Error(500, String.valueOf(e));
            }
            return new AiBehaviorRes.Builder().header(new Header.Builder().sname(SERVICE).code(0L).build()).build();
        });
    }

    private static String extend(Map<String, String> extend, ExtendKey key) {
        return extend == null ? null : extend.get(String.valueOf(key.getValue()));
    }

    private static void send(Backend backend, long from, long to, MsgInnerType innerType, JSONObject msg) {
        backend.messaging.deliver(from, to, MsgType.kMsgTypeUser.getValue(), innerType.getValue(),
                Utils.getSessionId(from, to), msg.toString(), "", "", "");
    }
}
