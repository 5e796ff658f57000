// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals.services.user;


import com.hummer.im.model.id.User;
import com.hummer.im._internals.shared.ServiceProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The open user and what HMR.open was given for it (region and push tags). Other services (and
 * the app's Channel) depend on it, so it opens first.
 */
public final class UserService implements ServiceProvider.Service {
    private volatile User me;
    private volatile String region = "";
    private volatile Set<String> tags = Collections.emptySet();

    public User getMe() {
        return me;
    }

    public String getRegion() {
        return region;
    }

    public Set<String> getTags() {
        return tags;
    }

    /** Called by HMR.open before the services open. */
    public void begin(User user, String region, Set<String> tags) {
        this.region = region == null ? "" : region;
        this.tags = tags == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(tags));
        this.me = user;
    }

    /** Called by HMR when the session ends. */
    public void end() {
        me = null;
        region = "";
        tags = Collections.emptySet();
    }
}
