/*
 * Builds stored sub-account rows from server SubAccountInfo records and copies existing rows field
 * by field. copy gives a new bean with the same six field values, so setting a field on the copy
 * leaves the source row unchanged.
 */
package com.yy.appbase.data;

import net.ihago.base.api.subaccount.SubAccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An official sub-account as kept: a row of the sub-account box, found by its id.
 */
public class SubAccountDBBean extends BaseDBBean {
    public String subAccountId;
    public int subAccountType;
    public String ownerId;
    public int status;
    public String name;
    public String iconUrl;

    @Override
    public Object getIndex() {
        return subAccountId;
    }

    /**
     * A null source gives null rather than an empty bean.
     */
    public static SubAccountDBBean copy(SubAccountDBBean source) {
        if (source == null) {
            return null;
        }
        SubAccountDBBean bean = new SubAccountDBBean();
        bean.subAccountId = source.subAccountId;
        bean.subAccountType = source.subAccountType;
        bean.ownerId = source.ownerId;
        bean.status = source.status;
        bean.name = source.name;
        bean.iconUrl = source.iconUrl;
        return bean;
    }

    public static SubAccountDBBean from(SubAccountInfo info) {
        SubAccountDBBean bean = new SubAccountDBBean();
        bean.subAccountId = info.sub_account_id;
        // The server's type and status are boxed and may be absent; an absent value is stored as
        // 0.
        bean.subAccountType = info.sub_account_type != null ? info.sub_account_type : 0;
        bean.ownerId = info.owner_id;
        bean.status = info.status != null ? info.status : 0;
        bean.name = info.name;
        bean.iconUrl = info.icon_url;
        return bean;
    }

    /**
     * A null list gives an empty list, never null; the order of infos is kept and each element
     * goes through from(info).
     */
    public static List<SubAccountDBBean> from(List<SubAccountInfo> infos) {
        List<SubAccountDBBean> beans = new ArrayList<>();
        if (infos != null) {
            for (SubAccountInfo info : infos) {
                beans.add(from(info));
            }
        }
        return beans;
    }
}
