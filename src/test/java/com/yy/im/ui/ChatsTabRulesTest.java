package com.yy.im.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.im.ImCodeTable;
import com.yy.im.ImModuleData;
import com.yy.im.R;
import com.yy.im.binding.ChatSessionItemBinding;
import com.yy.im.binding.PullListBinding;
import com.yy.im.model.ChatSession;
import com.yy.im.model.TitleInfo;
import com.yy.im.session.ImModuleImpl;
import com.yy.im.ui.window.ChatSessionPageWindow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the chats tab's jobs rest on. */
public class ChatsTabRulesTest extends ChatsTabTestBase {
    private final List<Integer> clicked = new ArrayList<>();
    private final List<Integer> pressed = new ArrayList<>();

    @Override
    protected ImModule createModule() {
        return new ImModuleImpl(new ImModuleData()) {
            @Override
            public void handleClickItem(ChatSession session, View view, int position, int listType) {
                clicked.add(position);
                super.handleClickItem(session, view, position, listType);
            }

            @Override
            public void handleLongClickItem(ChatSession session, View view, int position, int listType) {
                pressed.add(position);
                super.handleLongClickItem(session, view, position, listType);
            }
        };
    }

    @Test
    public void theModuleHearsARowsPlaceInTheSessionsNotInTheListWithItsHeader() {
        storeChats();
        ChatSessionPageWindow page = showTab();
        assertEquals(List.of("Strangers", "Bob", "Ann"), titles(rowsIn(page)));
        assertEquals(1, listIn(page).getHeaderViewsCount());

        tapRow(page, "Bob");
        longPressRow(page, "Ann");

        assertEquals(List.of(1), clicked);
        assertEquals(List.of(2), pressed);
    }

    @Test
    public void aRowFollowsItsSession() {
        storeChats();
        ChatSessionPageWindow page = showTab();
        ChatSession bob = rowsIn(page).get(1);

        bob.setTitle("Bobby");
        bob.setUnreadCount(120);
        settle();
        layout();

        List<String> shown = texts(rowView(page, "Bobby"));
        assertTrue(shown.toString(), shown.contains("99+"));
    }

    @Test
    public void aListRowShowsItsItemAndFollowsIt() {
        ViewDataBinding row = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.im_contact_title_item, null, false);
        TitleInfo title = new TitleInfo("Friends");
        assertTrue(row.setVariable(ImCodeTable.item, title));
        row.executePendingBindings();
        assertEquals("Friends", ((TextView) row.getRoot()).getText().toString());

        title.setTitle("Follows");
        settle();
        assertEquals("Follows", ((TextView) row.getRoot()).getText().toString());
    }

    @Test
    public void aLayoutIsBoundOnlyFromItsOwnRoot() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewDataBinding row = DataBindingUtil.inflate(inflater, R.layout.im_chat_session_item, null, false);
        assertTrue(row instanceof ChatSessionItemBinding);
        assertTrue(DataBindingUtil.inflate(inflater, R.layout.im_session_list, null, false) instanceof PullListBinding);
        // A layout with no binding gets none.
        assertNull(DataBindingUtil.inflate(inflater, R.layout.im_fb_tips_component, null, false));

        View notARow = inflater.inflate(R.layout.im_session_list, null, false);
        try {
            new androidx.databinding.DataBinderMapperImpl().getDataBinder(null, notARow, R.layout.im_chat_session_item);
            fail("a root of another layout was bound");
        } catch (IllegalArgumentException expected) {
        }
    }
}
