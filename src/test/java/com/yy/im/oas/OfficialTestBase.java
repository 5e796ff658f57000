package com.yy.im.oas;


import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.service.YYUriService;
import com.yy.im.ImTestBase;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** The official pages' tests: the links followed, the window on top and the texts it shows. */
public abstract class OfficialTestBase extends ImTestBase {
    /** The links the app was asked to follow. */
    protected final List<String> links = new ArrayList<>();

    @Before
    public void recordLinks() {
        ServiceManagerProxy.getServiceManager().setService(IYYUriService.class, (env, sm) -> new YYUriService() {
            @Override
            public boolean handleUriString(String uri) {
                links.add(uri);
                return super.handleUriString(uri);
            }
        });
    }

    /** Each stored message of the user, as its text and whether it is read. */
    protected List<String> storedReadFlags() {
        List<String> read = new ArrayList<>();
        service(IDBService.class).boxForCurUser(ImMessageDBBean.class).getAll(rows -> {
            for (ImMessageDBBean kept : rows) {
                read.add(kept.getContent() + " " + kept.isRead());
            }
        });
        settle();
        return read;
    }
}
