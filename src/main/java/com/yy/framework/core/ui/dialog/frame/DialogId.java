package com.yy.framework.core.ui.dialog.frame;

public class DialogId {
    public static final int FollowGuideDialog = 1;
    public static final int GamePublicSessonButtonDialog = 2;
}
