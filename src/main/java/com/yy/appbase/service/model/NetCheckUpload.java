package com.yy.appbase.service.model;

/**
 * The server's answer to a friend-source check (contacts, location, Facebook): what it wants
 * uploaded before it can suggest friends from that source. Its callers only pass it along.
 */
public class NetCheckUpload {
    /** The server wants this source's friends uploaded. */
    public boolean need;
}
