/*
 * Flags a launch whose intent action differs from android.intent.action.MAIN, including a null
 * action; computed once at class load, replaceable through the setter.
 */
package com.yy.im.compress;

import com.yy.base.env.RuntimeContext;

public class LaunchState {
    private static String mainAction = "android.intent.action.MAIN" ;
    private static boolean notMainAction = !mainAction.equals(RuntimeContext.action);

    public static boolean isNotMainAction() {
        return notMainAction;
    }

    public static void setNotMainAction(boolean notMainAction) {
        LaunchState.notMainAction = notMainAction;
    }
}
