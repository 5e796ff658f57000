package com.yy.base.event.fw;

/** The actions of the app's framework events. */
public class FWEventActionKey {
    /** New visitors of the user's home page; the event's data: how many (Integer). */
    public static final int FWAction_On_Visitor_Add = 1;
}
