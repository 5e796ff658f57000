package com.yy.hiyo.im.view;

/** The menu a long press on a chat message opens: which items it shows, and their taps. */
public interface IMessagePopMenu {

    /** The items shown. */
    class Config {
        /**
         * All start false, so an item shows only once it is set.
         */
        public boolean showCopy;
        public boolean showRevoke;
        public boolean showDelete;
        public boolean showReport;
        public boolean showAddEmoji;

        /**
         * Example: copy and delete shown gives 2. A count of 0 means a menu with no rows.
         */
        public int getItemCount() {
            int count = 0;
            for (boolean shown : new boolean[]{showCopy, showRevoke, showDelete, showReport, showAddEmoji}) {
                if (shown) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The taps on the items; the menu closes first. */
    interface IFunClick {
        void onDeleteClick();

        void onRevokeClick();

        void onTranslateClick();

        void onCopy();

        void onMention();

        void onReport();

        void onAddEmoji();
    }
}
