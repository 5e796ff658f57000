package com.yy.appbase.data;

/**
 * A channel whose aggregate notices the IM SDK should receive: the channel id and its region.
 */
public class NotifySourceBean {
    /**
     * Both values are kept exactly as given and cannot change once the bean is made; nothing here
     * checks them for null.
     */
    private final String cid;
    private final String region;

    public NotifySourceBean(String cid, String region) {
        this.cid = cid;
        this.region = region;
    }

    public String getCid() {
        return cid;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "NotifySourceBean{cid=" + cid + ", region=" + region + "}";
    }
}
