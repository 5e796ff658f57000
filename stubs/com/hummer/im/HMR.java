// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hummer.im._internals.chat.ChatServiceImpl;
import com.hummer.im._internals.log.Log;
import com.hummer.im._internals.mq.MQServiceImpl;
import com.hummer.im._internals.roaming.RoamingServiceImpl;
import com.hummer.im._internals.services.user.UserService;
import com.hummer.im._internals.shared.ServiceProvider;
import com.hummer.im.model.completion.CompletionUtils;
import com.hummer.im.model.completion.RichCompletion;
import com.hummer.im.model.id.User;
import com.hummer.im.service.Channel;
import com.hummer.im.service.ChatService;
import com.hummer.im.service.MQService;
import com.hummer.im.service.RoamingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: init once, then open for a user and close again. While open, the services
 * (ChatService, MQService, RoamingService) talk to the server through the app's Channel.
 */
public final class HMR {
    private static final String TAG = "HMR";
    private static final String VERSION = "1.0.0-standin";

    public enum State {
        /** Not initialized. */
        Unavailable,
        Closed,
        Opening,
        Opened,
    }

    public interface Completion {
        void onSuccess();

        void onFailed(Error error);
    }

    public interface CompletionArg<T> {
        void onSuccess(T result);

        void onFailed(Error error);
    }

    public interface StateListener {
        void onUpdateHummerState(State fromState, State toState);
    }

    private static final List<StateListener> sStateListeners = new CopyOnWriteArrayList<>();
    private static final UserService sUserService = new UserService();
    private static State sState = State.Unavailable;
    private static long sAppId;
    /** Bumped by every open and close, so a superseded open stops where it is. */
    private static int sGeneration;

    static {
        ServiceProvider.register(UserService.class, sUserService);
        ServiceProvider.register(MQService.class, new MQServiceImpl());
        ServiceProvider.register(ChatService.class, new ChatServiceImpl());
        ServiceProvider.register(RoamingService.class, new RoamingServiceImpl());
    }

    private HMR() {
    }

    /** Initializes the SDK for an app; later calls are ignored. appVersion may be null. */
    public static void init(Context context, long appId, @Nullable String appVersion) {
        synchronized (HMR.class) {
            if (sState != State.Unavailable) {
                Log.i(TAG, "init ignored, already initialized");
                return;
            }
            sAppId = appId;
        }
        ServiceProvider.initServices();
        Log.i(TAG, "init appId=" + appId + ", appVersion=" + appVersion);
        setState(State.Closed);
    }

    public static long getAppId() {
        return sAppId;
    }

    public static synchronized State getState() {
        return sState;
    }

    /** The open user: one object from open until close, null while closed. */
    @Nullable
    public static User getMe() {
        return sUserService.getMe();
    }

    public static <T> T getService(Class<T> cls) {
        return ServiceProvider.get(cls);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void addStateListener(StateListener listener) {
        if (listener != null && !sStateListeners.contains(listener)) {
            sStateListeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        sStateListeners.remove(listener);
    }

    /**
     * Opens the SDK for uid: the services open one after the other (UserService and the Channel first), then the
     * state is Opened. Opening again for the open uid succeeds at once; opening while another
     * open is in flight or another user is open fails. region and tags go to the server.
     */
    public static void open(long uid, String region, Set<String> tags, @Nullable Completion completion) {
        final int generation;
        final List<ServiceProvider.Service> services;
        Error refusal = null;
        boolean alreadyOpen = false;
        synchronized (HMR.class) {
            User me = sUserService.getMe();
            if (sState == State.Unavailable) {
                refusal = new Error(Error.CODE_INVALID_STATE, "HMR is not initialized");
            } else if (uid <= 0) {
                refusal = new Error(Error.CODE_INVALID_ARGUMENT, "invalid uid " + uid);
            } else if (sState == State.Opened && me != null && me.getId() == uid) {
                alreadyOpen = true;
            } else if (sState != State.Closed) {
                refusal = new Error(Error.CODE_INVALID_STATE, "HMR is " + sState
                        + (me != null ? " for " + me.getId() : "") + ", close it first");
            } else if (ServiceProvider.get(Channel.class) == null) {
                refusal = new Error(Error.CODE_NO_CHANNEL, "no Channel registered");
            }
            if (refusal != null || alreadyOpen) {
                generation = 0;
                services = null;
            } else {
                generation = ++sGeneration;
                sUserService.begin(new User(uid), region, tags);
                services = ServiceProvider.orderedServices();
                // Opening right away, so a second open in the meantime is refused.
                sState = State.Opening;
            }
        }
        if (alreadyOpen) {
            CompletionUtils.dispatchSuccess(completion);
            return;
        }
        if (refusal != null) {
            Log.e(TAG, "open refused: " + refusal.desc);
            CompletionUtils.dispatchFailure(completion, refusal);
            return;
        }
        notifyState(State.Closed, State.Opening);
        Log.i(TAG, "open uid=" + uid + ", region=" + region + ", tags=" + tags);
        openNext(services, 0, generation, completion);
    }

    private static void openNext(final List<ServiceProvider.Service> services, final int index,
                                 final int generation, final Completion completion) {
        boolean superseded;
        synchronized (HMR.class) {
            superseded = generation != sGeneration;
        }
        if (superseded) {
            CompletionUtils.dispatchFailure(completion, new Error(Error.CODE_INVALID_STATE, "open cancelled by close"));
            return;
        }
        if (index >= services.size()) {
            Log.i(TAG, "opened for " + getMe());
            setState(State.Opened);
            CompletionUtils.dispatchSuccess(completion);
            return;
        }
        final ServiceProvider.Service service = services.get(index);
        RichCompletion next = new RichCompletion("open " + service.getClass().getSimpleName())
                .onSuccess(() -> openNext(services, index + 1, generation, completion))
                .onFailure(error -> {
                    Log.e(TAG, "open failed at " + service.getClass().getSimpleName() + ": " + error);
                    boolean current;
                    synchronized (HMR.class) {
                        current = generation == sGeneration;
                        if (current) {
                            ++sGeneration;
                        }
                    }
                    if (current) {
                        closeServices(services.subList(0, index + 1));
                        sUserService.end();
                        setState(State.Closed);
                    }
                    CompletionUtils.dispatchFailure(completion, error);
                });
        try {
            service.openService(next);
        } catch (RuntimeException e) {
            CompletionUtils.dispatchFailure(next, new Error(Error.CODE_EXCEPTION, "openService threw " + e, e));
        }
    }

    /** Closes the services in reverse order and forgets the user; closing when closed succeeds. */
    public static void close(@Nullable Completion completion) {
        List<ServiceProvider.Service> services;
        synchronized (HMR.class) {
            if (sState == State.Unavailable || sState == State.Closed) {
                CompletionUtils.dispatchSuccess(completion);
                return;
            }
            ++sGeneration;
            services = ServiceProvider.orderedServices();
        }
        Log.i(TAG, "close for " + getMe());
        closeServices(services);
        sUserService.end();
        setState(State.Closed);
        CompletionUtils.dispatchSuccess(completion);
    }

    private static void closeServices(List<ServiceProvider.Service> services) {
        List<ServiceProvider.Service> reversed = new ArrayList<>(services);
        Collections.reverse(reversed);
        for (ServiceProvider.Service s : reversed) {
            try {
                s.closeService();
            } catch (RuntimeException e) {
                Log.e(TAG, "closeService of " + s.getClass().getSimpleName() + " threw " + e);
            }
        }
    }

    private static void setState(State state) {
        State prev;
        synchronized (HMR.class) {
            prev = sState;
            if (prev == state) {
                return;
            }
            sState = state;
        }
        notifyState(prev, state);
    }

    private static void notifyState(State prev, State state) {
        for (StateListener l : sStateListeners) {
            l.onUpdateHummerState(prev, state);
        }
    }
}
