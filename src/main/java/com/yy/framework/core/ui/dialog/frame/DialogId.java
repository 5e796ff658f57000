/*
 * Int ids for dialogs: the first group is 1 to 4, not in declaration order, and the second group
 * runs from 60 to 64.
 */
package com.yy.framework.core.ui.dialog.frame;

public class DialogId {
    public static final int FollowGuideDialog = 1;
    public static final int GamePublicSessonButtonDialog = 2;
    public static final int OkCancelTitleDialog = 4;
    public static final int DeleteConfirmDialog = 3;
    public static final int OkCancelDialog = 60;
    public static final int PunishToastDialog = 61;
    public static final int AppealDialog = 62;
    public static final int ImRevokeGuideDialog = 63;
    public static final int ProgressDialog = 64;
}
