package com.yy.im.model;

import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;
import com.yy.im.session.bean.SameCityBean;

/**
 * Session type 18, id "-11": the same-city row, which leads to the posts of the user's city.
 */
public class SameCitySession extends ChatSession<SameCityBean> {

    public SameCitySession(SameCityBean bean) {
        super(18, bean);
    }

    @Override
    public void refreshData() {
        setSessionId("-11");
        setStatus(1);
        setTitle(ResourceUtils.getString(R.string.title_same_city));
        setSummary(getLastMessage().city != null ? getLastMessage().city : "");
        setDefaultAvatarRes(R.drawable.icon_same_city);
    }
}
