package com.yy.im.model;

import androidx.databinding.BaseObservable;

import com.yy.im.ImCodeTable;

/**
 * A section title of the contacts list. Its row (TitleTextBinding) watches the title.
 */
public class TitleInfo extends BaseObservable {
    private String title;

    public TitleInfo(String title) {
        // No change notice is sent here; only setTitle notifies.
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Without this notice the bound row keeps showing the old title.
        notifyPropertyChanged(ImCodeTable.CODE_45);
    }
}
