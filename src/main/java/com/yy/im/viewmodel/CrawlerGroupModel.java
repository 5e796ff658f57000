package com.yy.im.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * The view model of the crawled-group entrance on the chats tab. The tab attaches and detaches it
 * with its window; it has no state of its own yet.
 */
public class CrawlerGroupModel extends BizViewModel {

    /**
     * Nothing to set up; the application goes to BizViewModel.
     */
    public CrawlerGroupModel(@NonNull Application application) {
        super(application);
    }
}
