package com.yy.im.ui.adapter;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.yy.im.ImCodeTable;
import com.yy.im.model.ChatSession;

import java.util.List;
import java.util.Map;

/**
 * The session list's adapter: one row per ChatSession of the LiveData, each bound to the row
 * layout its view type maps to (a session mapper's layouts). A row layout's binding takes the
 * session as its chatSession or its session variable.
 */
public class ChatListModel extends BindableListAdapter<ChatSession> {

    /** Told each time a row is bound, that is each time a session is put on screen. */
    public interface SessionItemClickListener {
        void onSessionClick(View view, ChatSession session, int position);
    }

    /**
     * Kept as given, not copied, so later changes to the caller's map show here.
     */
    private final Map<Integer, Integer> layoutIds;
    private SessionItemClickListener sessionItemClickListener;

    public ChatListModel(MutableLiveData<List<ChatSession>> liveData, Map<Integer, Integer> layoutIds) {
        super(liveData);
        this.layoutIds = layoutIds;
    }

    public void setSessionItemClickListener(SessionItemClickListener listener) {
        sessionItemClickListener = listener;
    }

    @Override
    public void bindItem(ViewDataBinding databinding, ChatSession item, int position) {
        // setVariable returns false when the layout declares no such variable, so a layout with
        // only a session variable still gets the item.
        if (!databinding.setVariable(ImCodeTable.chatSession, item)) {
            databinding.setVariable(ImCodeTable.session, item);
        }
        // The row is measured right after this; it must show its session already.
        databinding.executePendingBindings();
        // Called after the bindings have run, so the listener sees the row already showing item.
        if (sessionItemClickListener != null) {
            sessionItemClickListener.onSessionClick(databinding.getRoot(), item, position);
        }
    }

    @Override
    public Map<Integer, Integer> getLayoutIds() {
        return layoutIds;
    }
}
