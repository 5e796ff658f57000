/*
 * Converts RechargeBottomTabInfo protocol messages into BottomTabInfo objects, each holding a
 * tab's name, URL and its list of MenuItem entries. fromTabInfoList runs each input through
 * fromTabInfo and keeps the input order.
 */
package com.yy.im.recharge.bottommenu.data

import kotlin.jvm.JvmStatic

import net.ihago.money.api.paylevel.RechargeBottomTabInfo

public class BottomTabInfo{
    var tabName : String = ""
    var tabUrl : String = ""
    var menuItems : MutableList<MenuItem>? = null

    companion object{
        @JvmStatic
        public fun fromTabInfo(bottomTabInfo: RechargeBottomTabInfo) : BottomTabInfo{
            val tabInfo = BottomTabInfo()
            tabInfo.tabName = bottomTabInfo.tab_info.tab_name
            tabInfo.tabUrl = bottomTabInfo.tab_info.tab_url
            // menuItems is set to a fresh list right here, so the !! below cannot fail. An empty
            // menu_infos gives an empty list, not null.
            tabInfo.menuItems = mutableListOf()
            bottomTabInfo.menu_infos.forEach {
                tabInfo.menuItems!!.add(MenuItem(it.item_name, it.item_url))
            }
            return tabInfo
        }

        @JvmStatic
        public fun fromTabInfoList(list : MutableList<RechargeBottomTabInfo>): MutableList<BottomTabInfo>{
            val infoList = mutableListOf<BottomTabInfo>()
            // The output has one entry per input, in the same order. An empty input gives an empty
            // list.
            list.forEach {
                infoList.add(fromTabInfo(it))
            }
            return infoList
        }
    }
}
