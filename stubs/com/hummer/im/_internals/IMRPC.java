// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im._internals;

import com.hummer.im.Error;
import com.hummer.im.service.Channel;

/**
 * One SDK request for the Channel to carry: a function name and the request bytes. The channel
 * hands back exactly one outcome, the reply bytes or an error.
 */
public abstract class IMRPC implements Channel.RPC {

    /** The server function, e.g. "SendP2PMessage". */
    public abstract String getHummerFunction();

    /** The encoded request; null when it cannot be built. */
    public abstract byte[] getRequestBytes();

    public abstract void handleResponse(byte[] body);

    public abstract void handleError(Error error);
}
