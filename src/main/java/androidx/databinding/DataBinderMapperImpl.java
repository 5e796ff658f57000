package androidx.databinding;

import android.view.View;

import com.yy.im.R;
import com.yy.im.binding.ChatSessionItemBinding;
import com.yy.im.binding.ContactItemBinding;
import com.yy.im.binding.FriendListBinding;
import com.yy.im.binding.PullListBinding;
import com.yy.im.binding.SessionDetailBinding;
import com.yy.im.binding.SessionItemBinding;
import com.yy.im.binding.TitleTextBinding;

/**
 * The app's binding classes by layout, as the data-binding compiler would write this mapper:
 * a layout's binding is built only when the inflated root carries the layout's tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.im_session_list) {
            if ("layout/im_session_list_0".equals(tag)) {
                return new PullListBinding(bindingComponent, view);
            }
            throw invalidTag("im_session_list", tag);
        } else if (layoutId == R.layout.im_chat_session_item) {
            if ("layout/im_chat_session_item_0".equals(tag)) {
                return new ChatSessionItemBinding(bindingComponent, view);
            }
            throw invalidTag("im_chat_session_item", tag);
        } else if (layoutId == R.layout.im_session_item) {
            if ("layout/im_session_item_0".equals(tag)) {
                return new SessionItemBinding(bindingComponent, view);
            }
            throw invalidTag("im_session_item", tag);
        } else if (layoutId == R.layout.im_session_detail) {
            if ("layout/im_session_detail_0".equals(tag)) {
                return new SessionDetailBinding(bindingComponent, view);
            }
            throw invalidTag("im_session_detail", tag);
        } else if (layoutId == R.layout.im_contact_title_item) {
            if ("layout/im_contact_title_item_0".equals(tag)) {
                return new TitleTextBinding(bindingComponent, view);
            }
            throw invalidTag("im_contact_title_item", tag);
        } else if (layoutId == R.layout.im_contact_time_division) {
            if ("layout/im_contact_time_division_0".equals(tag)) {
                return new TitleTextBinding(bindingComponent, view);
            }
            throw invalidTag("im_contact_time_division", tag);
        } else if (layoutId == R.layout.im_contact_user_item) {
            if ("layout/im_contact_user_item_0".equals(tag)) {
                return new ContactItemBinding(bindingComponent, view);
            }
            throw invalidTag("im_contact_user_item", tag);
        } else if (layoutId == R.layout.im_friend_list_page) {
            if ("layout/im_friend_list_page_0".equals(tag)) {
                return new FriendListBinding(bindingComponent, view);
            }
            throw invalidTag("im_friend_list_page", tag);
        }
        return null;
    }

    private static IllegalArgumentException invalidTag(String layout, Object tag) {
        return new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
    }
}
