/*
 * Holds a menu entry's display name and the URI string opened on click.
 */
package com.yy.im.recharge.bottommenu.data

public class MenuItem(val name: String = "", val url: String = "") {
    companion object {

    }
}
