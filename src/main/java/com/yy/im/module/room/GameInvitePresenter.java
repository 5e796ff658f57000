/*
 * Builds local game-invite chat messages and runs the invite button flow for an IM conversation.
 * sendLocalGameInviteMsg filters a GameMessageModel and builds an invite card plus an optional
 * companion text or tips message. It limits cards per game id through persistTasks, then writes
 * each record to the local database via insertMsg and broadcasts it through NotificationCenter.
 * onClickInvite looks up the game and downloads it when it is not yet valid, binding to its
 * download state. Either that direct path or onState ends in onReadyToInvite on the listener. Two
 * concurrent maps hold per-game pk-id sources that callers fill and read separately.
 */
package com.yy.im.module.room;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.AConfigData;
import com.yy.appbase.unifyconfig.config.IMContentConfig;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.event.kvo.helper.KvoBinder;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.SystemUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.game.base.bean.GameDownloadInfo;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameService;
import com.yy.hiyo.im.ImService;
import com.yy.im.R;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.utils.ImMessageFactory;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Description:</p>
 * <p>邀请游戏状态逻辑处理，包括和 IM 的配合</p>
 */
public class GameInvitePresenter {

    /**
     * Called when the chosen game is installed and the invite can start; it is reached either
     * directly from onClickInvite or from onState after a download finishes.
     */
    public interface GameInviteListener {
        void onReadyToInvite(GameInfo gameInfo);
    }

    private final KvoBinder kvoBinder = new KvoBinder(this);
    /**
     * Game id of the most recent click; onState only proceeds for a finished download whose gameId
     * matches it, so an earlier click's download finishing later is ignored.
     */
    private String lastClickGid;

    private GameInviteListener listener;
    /**
     * Text pool for the companion invite message, filled lazily; it stays null until
     * loadImContentList finds a list for the current language, so the config lookup repeats on
     * each call until then.
     */
    private List<String> imContentList;

    /**
     * Game ids that recently got a persisted invite card, each mapped to the task that removes it;
     * entries are added in scheduleRemoval and removed when the task runs on the main thread.
     */
    private ArrayMap<String, PersistInviteTask> persistTasks = new ArrayMap<>();

    /**
     * Sources recorded per game id by addPkIdSource; getPkIdSource falls back to 99 when an id is
     * absent.
     */
    private ConcurrentHashMap<String, Integer> pkIdSources;
    /**
     * Filled by addDefaultPkIdSource and read by getDefaultPkIdSource, which falls back to 0.
     */
    private ConcurrentHashMap<String, Integer> defaultPkIdSources;

    public GameInvitePresenter(GameInviteListener listener) {
        this.listener = listener;
        pkIdSources = new ConcurrentHashMap<>();
        defaultPkIdSources = new ConcurrentHashMap<>();
    }

    /**
     * Records or overwrites the source for gid; ConcurrentHashMap throws NullPointerException for
     * a null gid.
     */
    public void addPkIdSource(String gid, int source){
        MLog.debug("IMGameInvitePresenter", "addPkIdFromMsg pkId: %s, source: %s", gid, source);
        pkIdSources.put(gid, source);
    }

    public void addDefaultPkIdSource(String gid, int source){
        MLog.debug("IMGameInvitePresenter", "addPkIdFromMsg pkId: %s, source: %s", gid, source);
        defaultPkIdSources.put(gid, source);
    }

    /**
     * Returns the recorded source, or 99 for an empty or unknown gid; e.g. after
     * addPkIdSource("g1", 1), getPkIdSource("g1") gives 1 and getPkIdSource("g2") gives 99.
     */
    public int getPkIdSource(String gid){
        if(!FP.empty(gid)){
            if(pkIdSources != null){
                Integer source = pkIdSources.get(gid);
                if(source == null)
                    return 99;
                return source;
            }
        }
        return 99;
    }

    /**
     * Same lookup against defaultPkIdSources, with 0 as the fallback value.
     */
    public int getDefaultPkIdSource(String gid){
        if(!FP.empty(gid)){
            if(defaultPkIdSources != null){
                Integer source = defaultPkIdSources.get(gid);
                if(source == null)
                    return 0;
                return source;
            }
        }
        return 0;
    }

    /**
     * Produces nothing for a time-limit type of 2 or a game with mode 6. A valid invite option
     * yields a game card, plus a companion message when pkIdSource is 1 or the GAME_AI_MSG test is
     * in group B. Any other option yields only a tips message built from the raw content.
     */
    public void sendLocalGameInviteMsg(GameMessageModel gameMessageModel, boolean needsNotifyReceive, int pkIdSource) {
        if(gameMessageModel == null)
            return;

        if(gameMessageModel.getGameTimeLimitType() == 2)
            return;

        IGameInfoService gameInfoService = ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);
        String gid = gameMessageModel.getGameId();
        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gid);
        if(gameInfo != null && gameInfo.getGameMode() == 6)
            return;

        // A sender of 0 marks a message sent by the local user; isInviteOptValid pairs that flag
        // with the type.
        boolean isSelf = gameMessageModel.getFrom() == 0;
        int opt = gameMessageModel.getType();

        if(MLog.isLogLevelBlowInfo()){
            MLog.info("IMGameInvitePresenter", "sendLocalGameInviteMsg gid: %s  isSelf: %s  opt: %s toUserUid: %s  toUserName: %s  content: %s"
                    , gameMessageModel.getGameId(), isSelf, opt
                    , gameMessageModel.getToUserId(), gameMessageModel.getToUserName(), gameMessageModel.getContent());
        }

        ChatMessageData gameInviteMsgData;
        ChatMessageData imInviteMsgData = null;
        // An invalid option gets no card, only a tips line; that line is null when the content is
        // empty or the target uid is not positive, and the insertion block below is then skipped.
        if(!isInviteOptValid(isSelf, opt)){
            gameInviteMsgData = createPlainInviteMessage(gameMessageModel.getContent(), gameMessageModel.getToUserId());
        }else {
            // The companion text uses sendTime + 1 so its timestamp is one millisecond after the
            // card's.
            long sendTime = System.currentTimeMillis();
            gameInviteMsgData = createGameInviteMessage(gameMessageModel.getToUserName(), gameMessageModel.getToUserId(),
                    gameMessageModel.getGameName(), gameMessageModel.getGameId(), sendTime, pkIdSource);
            // Source 1 gets a fixed system tips text instead of a random one, and it is inserted
            // before the card further down.
            if(1 == pkIdSource){
                String precipitationGameInviteSysText = ResourceUtils.getString(R.string.tips_precipitation_im_game_invite_sys_text);
                imInviteMsgData = createPlainInviteMessage(precipitationGameInviteSysText, gameMessageModel.getToUserId());
            }else if(NAB.B.equals(NewABDefine.GAME_AI_MSG.getTest())) {
                String imContent = randImContent();
                if(!TextUtils.isEmpty(imContent)){
                    imInviteMsgData = ImMessageFactory.createTextMessage(gameMessageModel.getToUserId() , imContent ,
                            sendTime + 1 , 0);
                }
                if(MLog.isLogLevelBlowInfo()){
                    MLog.info("IMGameInvitePresenter", "textContent = %s mMessageListener is null %s", imContent);

                }
            }
            // A second card for the same game id within 30 seconds is dropped here, and the
            // companion message goes with it because insertion below requires a card.
            if(!canPersistInviteMessage(gameInviteMsgData)){
                gameInviteMsgData = null;
            }
        }
        // Insertion order depends on the source: with source 1 the system text goes above the
        // card, otherwise the random text goes below it.
        if(ServiceManagerProxy.getServiceManager() != null && gameInviteMsgData != null) {
            if(1 ==  pkIdSource &&
                    imInviteMsgData != null){
                //沉淀卡片邀请系统文本要在邀请卡之前展示
                if(MLog.isLogLevelBlowInfo()){
                    MLog.info("IMGameInvitePresenter", "insertMsg  is imInviteMsg", new Object[0]);
                }
                insertMsg(imInviteMsgData);
            }
            insertMsg(gameInviteMsgData);
            if(null != imInviteMsgData && 1 != pkIdSource){
                if(MLog.isLogLevelBlowInfo()){
                    MLog.info("IMGameInvitePresenter", "insertMsg  is imInviteMsg", new Object[0]);
                }
                insertMsg(imInviteMsgData);
            }
            // insertMsg already posted IM_RECEIVE_SINGLE_MESSAGE for the card or tips line, so
            // this posts it once more for the same bean.
            if (needsNotifyReceive) {
                NotificationCenter.getGlobalInstance().notify(
                        Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, gameInviteMsgData.dbBean));
            }
        }
    }

    /**
     * Writes the record to the local database through the IM send service, then posts a receive
     * notification and a new-message notification, both carrying the same bean.
     */
    private void insertMsg(ChatMessageData messageData){
        ImService imService = (ImService) ServiceManagerProxy.getServiceManager().getService(ImService.class);
        imService.getSendService().addMessageToLocalDb(messageData.dbBean);
        NotificationCenter.getGlobalInstance().notify(
                Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, messageData.dbBean));
        NotificationCenter.getGlobalInstance().notify(
                Notification.obtain(ChatNotificationDef.IM_ADD_NEW_MSG, messageData.dbBean));
    }

    // 同一个 gameId 30 秒内不能再发持久化邀请消息
    private boolean canPersistInviteMessage(ChatMessageData chatMessageData){
        if(chatMessageData == null)
            return false;

        ImMessageDBBean dbBean = chatMessageData.dbBean;

        PersistInviteTask persistInviteTask = persistTasks.get(dbBean.getGameId());
        if(persistInviteTask == null){
            persistInviteTask = new PersistInviteTask(dbBean.getGameId());
            persistInviteTask.scheduleRemoval(30000L);
            return true;
        }else {
            MLog.debug("IMGameInvitePresenter", "canPersistInviteMessage no, gameId: " + dbBean.getGameId());
        }
        return false;
    }

    /**
     * Picks a random entry of the text pool, or returns an empty string when the pool is missing
     * or empty, which makes the caller skip the companion message. With a pool of 3, rand falls in
     * 0..2, and the bounds check falls back to index 0.
     */
    private String randImContent() {
        String textContent = "";
        List<String> list = loadImContentList();
        if(list != null && list.size() > 0){
            int rand = (int) (Math.random() * imContentList.size());
            if(rand < imContentList.size()){
                textContent = imContentList.get(rand);
            }else{
                textContent = imContentList.get(0);
            }
        }else if(MLog.isLogLevelBlowInfo()){
            MLog.info("IMGameInvitePresenter", "randImContent  is null");
        }
        return textContent;
    }

    /**
     * Returns the cached pool; otherwise it searches the IM_INVITE_CONFIG data for the first
     * language entry matching SystemUtils.getLang() that has a non-null source list, and caches
     * that list. A missing config, a missing entry list or no match leaves the cache null.
     */
    private List<String> loadImContentList(){
        if(null != imContentList){
            return imContentList;
        }
        AConfigData config = (AConfigData) UnifyConfig.INSTANCE.getConfigData(BssCode.IM_INVITE_CONFIG);
        if(config instanceof IMContentConfig && ((IMContentConfig) config).getImContentList() != null){
            List<IMContentConfig.ContentResource> languageList =  ((IMContentConfig) config).getImContentList().getLangList();
            if(languageList == null){
                return null;
            }
            for (IMContentConfig.ContentResource each : languageList) {
                if(each != null && each.getSource() != null && TextUtils.equals(SystemUtils.getLang(), each.getLang())){
                    imContentList = each.getSource();
                    break;
                }
            }
        }
        return imContentList;
    }

    /**
     * Null when the content is empty or toId is not positive.
     */
    private ChatMessageData createPlainInviteMessage(String content, long toId){
        if(!FP.empty(content) && toId > 0){
            return ImMessageFactory.createTipsMessage(content, toId);
        }
        return null;
    }

    /**
     * Null unless the user name, game name and game id are non-empty and the target uid is
     * positive; canPersistInviteMessage then returns false for it.
     */
    private ChatMessageData createGameInviteMessage(String toUserName, long toUserId,
                                                            String gameName, String gameId, long sendTime, int pkIdSource){
        if(!FP.empty(toUserName)  && toUserId > 0 && !FP.empty(gameId)
                && !FP.empty(gameName)){
            return ImMessageFactory.createGameInviteMessage(toUserName, toUserId, gameName, gameId, sendTime, pkIdSource);
        }
        return null;
    }

    /**
     * Only two pairs are valid: self with type 1, and the other side with type 0. Every other
     * combination falls back to a plain tips message.
     */
    private boolean isInviteOptValid(boolean isSelf, int opt) {
        if (isSelf && opt == 1) {
            return true;
        } else if (!isSelf && opt == 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores pkIdSource on the GameInfo and remembers the clicked id. A game that is not yet valid
     * is downloaded with the home source, and its download info is bound for state changes; a
     * valid game goes straight to the listener. An unknown game id is logged and dropped.
     */
    public void onClickInvite(String gameId, int pkIdSource){
        if(MLog.isLogLevelBlowInfo())
            MLog.info("IMGameInvitePresenter", "onClickInvite gid: %s", gameId);
        IGameInfoService gameInfoService = ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);
        GameInfo gameInfo = gameInfoService.getGameInfoByGid(gameId);

        if(gameInfo == null) {
            MLog.error("IMGameInvitePresenter", "onClickInvite gameInfo is null gid: %s", gameId);
            return;
        }
        gameInfo.setPrecipitationSource(pkIdSource);

        lastClickGid = gameId;
        IGameService gameService = ServiceManagerProxy.getServiceManager().getService(IGameService.class);
        boolean isDownLoad = gameService.isGameValid(gameInfo);
        if(MLog.isLogLevelBlowInfo())
            MLog.info("IMGameInvitePresenter", "onClickInvite gid: %s  isDownLoad: %s", gameId, isDownLoad);

        if(!isDownLoad) {
            gameInfo.downloadInfo.setFrom(GameDownloadInfo.DownloadFrom.home);
            gameService.downloadGame(gameInfo);

            kvoBinder.singleBindSourceTo(gameInfo.downloadInfo);
        } else {
            onReadyToInvite(gameInfo);
        }
    }

    /**
     * Handles state changes of the bound download info on the thread declared in the annotation.
     * On finish, it re-reads the GameInfo by lastClickGid and notifies the listener only when the
     * ids match. On failure, it only logs the error code and info.
     */
    @KvoMethodAnnotation(name = "state", sourceClass = GameDownloadInfo.class, thread = 1)
    public void onState(KvoEventIntent intent){
        GameDownloadInfo downloadInfo = (GameDownloadInfo) intent.source();
        if(intent.newValue() == GameDownloadInfo.DownloadState.download_finish) {
            if(MLog.isLogLevelBlowInfo())
                MLog.info("IMGameInvitePresenter", "download finish gid: %s  mLastClickGid: %s", downloadInfo.gameId, lastClickGid);
            if (StringUtils.equal(downloadInfo.gameId, lastClickGid)) {

                IGameInfoService gameInfoService = ServiceManagerProxy.getServiceManager().getService(IGameInfoService.class);
                GameInfo gameInfo = gameInfoService.getGameInfoByGid(lastClickGid);
                onReadyToInvite(gameInfo);
            }
        } else if(downloadInfo.getState() == GameDownloadInfo.DownloadState.download_fail) {
            String param = StringUtils.formatWitUSLocal("{\"errorCode\": %d, \"errorInfo\": %s}",
                    downloadInfo.downloadErrCode, downloadInfo.downloadErrInfo);
            if(MLog.isLogLevelBlowInfo())
                MLog.info("IMGameInvitePresenter", "download gid: %s fail msg: %s", downloadInfo.gameId, param);
        }
    }

    private void onReadyToInvite(GameInfo gameInfo) {
        if(listener != null) {
            if(MLog.isLogLevelBlowInfo())
                MLog.info("IMGameInvitePresenter", "onReadyToInvite start invite gid: %s", gameInfo.getGid());
            listener.onReadyToInvite(gameInfo);
        }
    }


    /**
     * Clears KVO links, the click id, the listener and pkIdSources; with the listener null,
     * onReadyToInvite does nothing afterwards.
     */
    public void release() {
        kvoBinder.clearAllKvoConnections();
        lastClickGid = null;
        listener = null;
        pkIdSources.clear();
    }

    /**
     * 邀请游戏卡片本地持久化的时间控制
     */
    public class PersistInviteTask implements Runnable {
        private String gameId;
        public PersistInviteTask(String gameId) {
            this.gameId = gameId;
        }

        /**
         * Runs on the main thread after the delay and frees the game id, so
         * canPersistInviteMessage allows a new card for it.
         */
        @Override
        public void run() {
            MLog.debug("IMGameInvitePresenter", "InvitePersistTask finish remove gameId: " + gameId);
            persistTasks.remove(gameId);
        }

        /**
         * Registers the task in persistTasks before posting it, so the limit applies at once;
         * removal happens delayMills later.
         */
        public void scheduleRemoval(long delayMills) {
            persistTasks.put(gameId, this);
            YYTaskExecutor.postToMainThread(this, delayMills);
        }
    }
}
