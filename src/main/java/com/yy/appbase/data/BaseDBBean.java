package com.yy.appbase.data;

/**
 * Base of the stored beans. A MyBox gives each row an id when it is added, and finds rows by
 * getIndex(), the bean's own key (a session id, a send time...), in getItemByIndex and
 * deleteByIndexs.
 */
public abstract class BaseDBBean {
    /**
     * Zero until the bean is added to a box; MyBox looks a row up by id only when it is above
     * zero.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The key the bean is looked up by; null when it has none. */
    public Object getIndex() {
        return null;
    }
}
