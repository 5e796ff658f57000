/*
 * Ties a page's lifecycle to its presenters: the page drives a LifecycleRegistry through onEvent,
 * getViewModel builds each presenter class once by reflection, inits it with this context and
 * subscribes it to that registry, and onDestroy sends ON_DESTROY, then ends every presenter built
 * so far. After onDestroy, onEvent does nothing.
 */
package com.yy.hiyo.mvp.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.yy.base.logger.MLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The context of one page: its lifecycle, driven by onEvent, and its presenters, one of each
 * class, built on first getViewModel and ended by onDestroy.
 */
public class PageMvpContext implements IMvpContext, LifecycleOwner {
    private final FragmentActivity mContext;
    private final String mName;
    private final LifecycleRegistry mLifecycle;
    /**
     * Keyed by the class asked for; insertion order is build order, the order onDestroy ends them
     * in.
     */
    private final Map<Class<?>, BasePresenter> mPresenters = new LinkedHashMap<>();
    private boolean mDestroyed;

    public PageMvpContext(FragmentActivity context, String name) {
        mContext = context;
        mName = name;
        mLifecycle = new LifecycleRegistry(this);
    }

    @Override
    public FragmentActivity getContext() {
        return mContext;
    }

    public String getName() {
        return mName;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public boolean isDestroy() {
        return mDestroyed;
    }

    /** Moves the page's lifecycle, and so its presenters', to the state after event. */
    public void onEvent(Lifecycle.Event event) {
        if (mDestroyed) {
            return;
        }
        mLifecycle.handleLifecycleEvent(event);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BasePresenter> T getViewModel(Class<T> cls) {
        BasePresenter presenter = mPresenters.get(cls);
        if (presenter == null) {
            try {
                // Needs a constructor without arguments; any reflective failure becomes an
                // IllegalStateException naming the class.
                presenter = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't build " + cls.getName(), e);
            }
            // Stored before onInit, so a presenter asking for its own class during onInit gets
            // itself back, not a second copy.
            mPresenters.put(cls, presenter);
            presenter.onInit(this);
            if (!mDestroyed) {
                // LifecycleRegistry replays events up to the current state to a late observer, so
                // a presenter built while resumed still sees ON_CREATE, ON_START and ON_RESUME.
                mLifecycle.addObserver(presenter);
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("PageMvpContext", "%s built %s", mName, cls.getSimpleName());
            }
        }
        return (T) presenter;
    }

    /** Ends the page: ON_DESTROY for the lifecycle, then each presenter's onDestroy. */
    public void onDestroy() {
        if (mDestroyed) {
            return;
        }
        // A page that never reached CREATED gets no ON_DESTROY; its presenters are still ended
        // below.
        if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
        mDestroyed = true;
        // Ended from a copy taken before the map is emptied, so map changes during a presenter's
        // onDestroy leave the loop alone.
        List<BasePresenter> presenters = new ArrayList<>(mPresenters.values());
        mPresenters.clear();
        for (BasePresenter presenter : presenters) {
            presenter.onDestroy();
        }
    }
}
