/*
 * Stores official-account records in a database box obtained from the DB service and keyed by
 * said. Saving looks the key up first: a miss adds the record, and a hit merges the new data into
 * the stored record on a worker task and writes it back. Loading reports the first match or fails
 * with code -1. Every call does nothing when the box is null.
 */
package com.yy.im.oas.data

import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.data.MyBox
import com.yy.appbase.data.oas.OfficialAccountsDb
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.env.RuntimeContext
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP

class OfficialAccountsCache {
    /**
     * The box is fetched on first use and cast with as?, so it is null if the service returns
     * another type, and every method then silently does nothing.
     */
    private val oasDbBox by lazy {
        ServiceManagerProxy.getInstance().getService(IDBService::class.java).boxForCurUser(OfficialAccountsDb::class.java) as? MyBox<OfficialAccountsDb>
    }

    init {
        // Only debuggable builds throw when this is constructed before app start has finished;
        // release builds go ahead.
        if (!RuntimeContext.sIsAppStartFinished && RuntimeContext.sIsDebuggable) {
            throw IllegalStateException("还没初始化完成，不能使用官方号数据")
        }
    }

    fun saveAccount(db: OfficialAccountsDb) {
        oasDbBox?.getItemByIndex(db.said, object : MyBox.IGetItemsCallBack<OfficialAccountsDb> {
            override fun onLoaded(items: ArrayList<OfficialAccountsDb>) {
                if (FP.empty(items)) {
                    oasDbBox?.addItem(db)
                } else {
                    // Only the first match is used; any further rows under the same said are left
                    // untouched.
                    val old = items[0]
                    YYTaskExecutor.execute{
                        old.update(db)
                        oasDbBox?.updateItem(old, true)
                    }
                }
            }
        })
    }

    fun deleteAccount(said: String) {
        oasDbBox?.deleteByIndexs(mutableListOf(said))
    }

    fun loadAccount(said: String, callback: ICommonCallback<OfficialAccountsDb>) {
        oasDbBox?.getItemByIndex(said, object : MyBox.IGetItemsCallBack<OfficialAccountsDb> {
            override fun onLoaded(items: ArrayList<OfficialAccountsDb>) {
                if (FP.empty(items)) {
                    callback.onFail(-1, "empty")
                } else {
                    callback.onSuccess(items[0])
                }
            }
        })
    }
}
