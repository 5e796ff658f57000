/*
 * All state comes from two final fields: the owner supplies the bean, the storage box and the
 * parser, and the session is the row to update. The row is written on the calling thread, while
 * the view refresh is deferred to the main thread.
 */
package com.yy.im.parse.item;

import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;

 /**
  * Writes the serialized holder message into the given session as its last message, then refreshes
  * the message's session view on the main thread.
  */
 class SessionUpdateTask implements Runnable  {

    final ChatSessionDBBean session;
    final SessionUpdateOwner holder;

    SessionUpdateTask(SessionUpdateOwner saveOwner, ChatSessionDBBean session){
        this.holder = saveOwner;
        this.session = session;
    }

    @Override
    public void run() {
        // If serialisation throws, the empty string is still written as the last message.
        String msg = "";
        try{
            msg = JsonParser.toJson(holder.bean);
        }
        catch (Exception e){
            MLog.error(holder.parser.parserName, "updateNormalSession", e);
        }
        session.setLastMsg(msg);
        holder.box.updateItem(session, false);

        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The refresh reads the bean's session id and reserve fields when the main thread
                // runs it, not when run was called.
                holder.parser.updateSessionMessage(holder.bean.getSessionId(), holder.bean.getReserve1(), StringUtils.safeParseInt(holder.bean.getReserve2()));
            }
        });
    }
}
