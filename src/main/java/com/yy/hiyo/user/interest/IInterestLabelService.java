package com.yy.hiyo.user.interest;

/** The user module's interest labels. */
public interface IInterestLabelService {
    /** Opens the page to choose interest labels from source; callback (may be null) hears the choice. */
    void openChooseInterestLabel(int source, Object callback);
}
