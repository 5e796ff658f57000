package com.yy.hiyo.game.service;

import android.view.Gravity;
import android.widget.TextView;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.Environment;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.ui.AbstractWindow;
import com.yy.framework.core.ui.DefaultWindow;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.bean.GameMatchContext;
import com.yy.hiyo.game.service.bean.GamePlayContext;
import com.yy.hiyo.game.service.protocol.GameLifeWrapper;
import com.yy.hiyo.game.service.protocol.IMatchGameLifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game module's game center, plainly: whether a game is being played, and the life and match
 * listeners, told when a game is loaded or a match finishes. A joined or matched game shows a plain
 * window of the game's name over the page that started it (no game is run here); leaving it ends
 * the game.
 */
public class GameCenterService implements IGameCenterService {
    /**
     * Copy-on-write lists, so a listener may register or unregister while the others are being
     * told without breaking the loop that tells them.
     */
    private final List<GameLifeWrapper> mListeners = new CopyOnWriteArrayList<>();
    private final List<IMatchGameLifecycle> mMatchListeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, because one thread may load or end a game while another reads isPlaying.
     */
    private volatile boolean mPlaying;
    private final Environment mEnv;

    public GameCenterService(Environment env) {
        mEnv = env;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void registerGameLifecycle(GameLifeWrapper listener) {
        // A listener is kept once: registering it again, or registering null, does nothing.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unRegisterGameLifecycle(GameLifeWrapper listener) {
        mListeners.remove(listener);
    }

    /** A game is loaded to be played: the listeners are told, and the user counts as playing. */
    public void preloadGame(GamePlayContext context) {
        // Set before the listeners are told, so one that asks isPlaying from onPreloadGame already
        // sees true.
        mPlaying = true;
        for (GameLifeWrapper listener : mListeners) {
            listener.onPreloadGame(context);
        }
    }

    /** The game ended. */
    public void exitGame() {
        // Cleared before the listeners are told, so isPlaying is already false inside
        // onGameExited.
        mPlaying = false;
        for (GameLifeWrapper listener : mListeners) {
            // This overload has no context or exit type, so listeners get null and 0.
            listener.onGameExited(null, 0);
        }
    }

    /** The game of context ended (exitType: how it was left); the listeners are told. */
    public void exitGame(GamePlayContext context, int exitType) {
        mPlaying = false;
        for (GameLifeWrapper listener : mListeners) {
            listener.onGameExited(context, exitType);
        }
    }

    @Override
    public void registerGameMatchEvent(IMatchGameLifecycle listener) {
        // As with the life listeners, a match listener is kept once and null is ignored.
        if (listener != null && !mMatchListeners.contains(listener)) {
            mMatchListeners.add(listener);
        }
    }

    /** A match of game finished with result (0: a user was matched): the listeners are told. */
    public void finishMatch(GameInfo game, GameMatchContext context, int result) {
        // Every result is told, matched or not; nothing of it is kept here.
        for (IMatchGameLifecycle listener : mMatchListeners) {
            listener.onMatchFinish(game, context, result);
        }
    }

    /** The game select page opens with its context as obj, source as arg1. */
    @Override
    public void toSelectPage(com.yy.hiyo.game.service.bean.GameSelectContext context, int source) {
        // Message.obtain takes a message from the platform's pool rather than making a new one.
        android.os.Message msg = android.os.Message.obtain();
        msg.what = com.yy.framework.core.BaseMsgDef.OPEN_GAME_SELECT_PAGE;
        msg.obj = context;
        msg.arg1 = source;
        com.yy.framework.core.MsgDispatcher.getInstance().sendMessage(msg);
    }

    /** The invite is logged: no game window here shows it. */
    @Override
    public void notifyGameInvite(com.yy.appbase.im.GameMessageModel invite) {
        com.yy.base.logger.MLog.info("GameCenterService", "game invite in game: %s", invite);
    }

    /** Joining loads the game: the listeners are told, and the user counts as playing. */
    @Override
    public int joinGame(GameInfo game, GamePlayContext context) {
        // A context that already names a game keeps it, and game only fills an empty one. A null
        // context reaches the listeners as it is.
        if (context != null && context.getGameInfo() == null) {
            context.setGameInfo(game);
        }
        preloadGame(context);
        showGameWindow(game);
        // Always 0: the game counts as started once the listeners are told and the window is
        // pushed.
        return 0;
    }

    /** The game's window: its name; leaving it ends the game. The chat page under it closes. */
    private void showGameWindow(GameInfo game) {
        // Detaching the window is the only thing that ends a game here, through exitGame() with no
        // context.
        DefaultWindowController controller = new DefaultWindowController(mEnv) {
            @Override
            public void onWindowDetach(AbstractWindow window) {
                exitGame();
            }
        };
        DefaultWindow window = new DefaultWindow(mEnv.getContext(), controller, "Game");
        TextView name = new TextView(mEnv.getContext());
        // A null game shows an empty window rather than failing.
        name.setText(game == null ? "" : game.getGname());
        name.setGravity(Gravity.CENTER);
        window.getBaseLayer().addView(name);
        mEnv.getWindowManager().pushWindow(window, true);
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.IM_ROOM_HIDE);
    }

    /** The matches started, in order. */
    private final List<GameMatchContext> mMatches = new CopyOnWriteArrayList<>();

    /** A match is kept and its game's window shown: no match server here. */
    @Override
    public void matchGame(GameInfo game, GameMatchContext context, Object extra) {
        // Kept even when context is null. No match is ever taken off this list.
        mMatches.add(context);
        showGameWindow(game);
    }

    /** A team match is kept as the others: no match server here. */
    @Override
    public void teamMatchGame(GameInfo game, com.yy.hiyo.game.service.bean.GameTeamMatchContext context) {
        // Unlike matchGame, no window is shown. A GameTeamMatchContext is a GameMatchContext, so
        // it goes in the same list.
        mMatches.add(context);
    }

    /**
     * The list itself is returned, not a copy, so matches added later show up in it.
     */
    public List<GameMatchContext> getMatches() {
        return mMatches;
    }

    /** Joins game on the next turn of the main thread: no download is needed here. */
    @Override
    public void startJoinGameFlow(GameInfo game, com.yy.hiyo.game.service.bean.GameContextDef.JoinFrom joinFrom) {
        // joinFrom changes nothing here. A fresh GamePlayContext is made on each call, and
        // joinGame runs on the main thread because it pushes a window.
        com.yy.base.taskexecutor.YYTaskExecutor.postToMainThread(() -> joinGame(game, new GamePlayContext(game)));
    }
}
