/*
 * Holds the integer ids used for data binding: a run of numbered ids CODE_0 to CODE_59, each equal
 * to its own index, then named ids that either alias a numbered one or continue the count from 60
 * upward. The fields are public static but not final, so they are not compile-time constants,
 * cannot serve as switch case labels, and any code may reassign them at run time.
 */
package com.yy.im;

public class ImCodeTable {
    /**
     * Each CODE_n holds n, so CODE_0 through CODE_59 cover 0 to 59 with no gaps; the named ids
     * further down depend on that range being taken.
     */
    public static int CODE_0 = 0;
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;
    public static int CODE_16 = 16;
    public static int CODE_17 = 17;
    public static int CODE_18 = 18;
    public static int CODE_19 = 19;
    public static int CODE_20 = 20;
    public static int CODE_21 = 21;
    public static int CODE_22 = 22;
    public static int CODE_23 = 23;
    public static int CODE_24 = 24;
    public static int CODE_25 = 25;
    public static int CODE_26 = 26;
    public static int CODE_27 = 27;
    public static int CODE_28 = 28;
    public static int CODE_29 = 29;
    public static int CODE_30 = 30;
    public static int CODE_31 = 31;
    public static int CODE_32 = 32;
    public static int CODE_33 = 33;
    public static int CODE_34 = 34;
    public static int CODE_35 = 35;
    public static int CODE_36 = 36;
    public static int CODE_37 = 37;
    public static int CODE_38 = 38;
    public static int CODE_39 = 39;
    public static int CODE_40 = 40;
    public static int CODE_41 = 41;
    public static int CODE_42 = 42;
    public static int CODE_43 = 43;
    public static int CODE_44 = 44;
    public static int CODE_45 = 45;
    public static int CODE_46 = 46;
    public static int CODE_47 = 47;
    public static int CODE_48 = 48;
    public static int CODE_49 = 49;
    public static int CODE_50 = 50;
    public static int CODE_51 = 51;
    public static int CODE_52 = 52;
    public static int CODE_53 = 53;
    public static int CODE_54 = 54;
    public static int CODE_55 = 55;
    public static int CODE_56 = 56;
    public static int CODE_57 = 57;
    public static int CODE_58 = 58;
    public static int CODE_59 = 59;

    // The names the bindings read. BR gives every bindable property and variable one id; the
    // bindings in com.yy.im.binding show that the "any property" id is CODE_0 and that the item
    // variable of the list rows is CODE_13. The other names get fresh ids after CODE_59.
    /** Any property: the id BaseObservable.notifyChange sends. */
    public static int _all = CODE_0;
    /**
     * Same value as _all, so a check against either name matches the same id 0.
     */
    public static int all = CODE_0;
    /** The row variable that BindableListAdapter subclasses set. */
    public static int item = CODE_13;
    /**
     * Named ids start at 60, one past CODE_59, and rise by one per field up to 77, which keeps
     * them clear of the numbered range and of each other.
     */
    public static int chatSession = 60;
    public static int session = 61;
    public static int avatarUrl = 62;
    public static int avatarUrls = 63;
    public static int defaultAvatarRes = 64;
    public static int timestamp = 65;
    public static int unreadCount = 66;
    public static int unreadText = 67;
    public static int muted = 68;
    public static int title = 69;
    public static int summary = 70;
    public static int status = 71;
    public static int extraCount = 72;
    public static int detailUnreadCount = 73;
    public static int detailTitle = 74;
    public static int showAvatar = 75;
    public static int showDivider = 76;
    /**
     * The last id handed out is 77; a new name should take 78 so that no two bindable names share
     * an id.
     */
    public static int subtitle = 77;
}
