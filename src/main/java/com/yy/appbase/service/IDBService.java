package com.yy.appbase.service;

import com.yy.appbase.data.MyBox;

/** The app's store: one box of rows per bean class, for the signed-in user or global. */
public interface IDBService {
    /** The box of cls for the user signed in now. */
    <T> MyBox<T> boxForCurUser(Class<T> cls);

    /** The box of cls shared by all users. */
    <T> MyBox<T> boxForGlobal(Class<T> cls);
}
