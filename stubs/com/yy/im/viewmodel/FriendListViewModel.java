// Stands in for src/main/java/com/yy/im/viewmodel/FriendListViewModel.java while that file is
// still on build-exclude.txt (issue 9): only its nested UidRequest, copied as it is, which the
// toast controller sends. Delete this file once the real FriendListViewModel is in the build.
package com.yy.im.viewmodel;

import com.yy.im.listener.IdListChangeListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class FriendListViewModel {
    public static class UidRequest {
        private WeakReference<IdListChangeListener> listenerRef;
        private List<Long> uids;

        public UidRequest(IdListChangeListener listener, List<Long> uids) {
            // Held weakly so a pending request does not keep its listener alive; a collected
            // listener is skipped.
            listenerRef = new WeakReference<>(listener);
            this.uids = uids;
        }
    }
}
