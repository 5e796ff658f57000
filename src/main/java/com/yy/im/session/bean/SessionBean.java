package com.yy.im.session.bean;

/**
 * What a presenter shows: its session type code, the class of the data its sessions are built
 * from, and the class of those sessions (the bean class a presenter is looked up by).
 */
public class SessionBean {
    private final int type;
    private final Class<?> dataClass;
    private final Class<?> beanClass;

    /**
     * All three values are fixed here. beanClass is the key a presenter is looked up by.
     */
    public SessionBean(int type, Class<?> dataClass, Class<?> beanClass) {
        this.type = type;
        this.dataClass = dataClass;
        this.beanClass = beanClass;
    }

    public int getType() {
        return type;
    }

    public Class<?> getDataClass() {
        return dataClass;
    }

    /** The class of the sessions the presenter shows. */
    public Class<?> getBeanClass() {
        return beanClass;
    }
}
