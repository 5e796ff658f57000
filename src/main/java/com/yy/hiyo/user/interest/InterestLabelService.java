package com.yy.hiyo.user.interest;

import com.yy.appbase.AppbaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

/** The interest labels, plainly: opening the page sends OPEN_CHOOSE_INTEREST_LABEL (arg1: source). */
public class InterestLabelService implements IInterestLabelService {
    @Override
    public void openChooseInterestLabel(int source, Object callback) {
        // Goes through the global dispatcher, so whoever registered for the id opens the page.
        MsgDispatcher.getInstance().sendMessage(AppbaseMsgDef.OPEN_CHOOSE_INTEREST_LABEL, source, 0);
    }
}
