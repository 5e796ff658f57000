package com.yy.appbase.service;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.MyBox;

import java.util.HashMap;
import java.util.Map;

/**
 * The store kept in memory for the life of the process: a box per user and bean class, and the
 * global boxes per bean class.
 */
public class DBService implements IDBService {
    private final Map<String, MyBox<?>> boxes = new HashMap<>();

    @Override
    public <T> MyBox<T> boxForCurUser(Class<T> cls) {
        // The uid is read at call time, so after an account switch the new user gets a separate
        // box. Earlier boxes stay in the map.
        return box("user:" + AccountUtil.getUid(), cls);
    }

    @Override
    public <T> MyBox<T> boxForGlobal(Class<T> cls) {
        return box("global", cls);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> MyBox<T> box(String owner, Class<T> cls) {
        // Keys look like "user:42/com.x.Bean" or "global/com.x.Bean".
        String key = owner + "/" + cls.getName();
        MyBox<?> box = boxes.get(key);
        if (box == null) {
            box = new MyBox<T>();
            boxes.put(key, box);
        }
        return (MyBox<T>) box;
    }
}
