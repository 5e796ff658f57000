/*
 * Shows the recharge bottom tab bar inside the presenter's placeholder view. Construction at once
 * starts the tab request through RechargeTabModel. On success, showTabs creates one TabListView,
 * inflates it into the placeholder and updates its tabs. Then, 200 ms later on the main thread, it
 * scrolls the controller's chat view to the bottom. Failures and null results leave the bar
 * unshown.
 */
package com.yy.im.recharge.tab

import android.content.Context
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.ui.widget.YYPlaceHolderView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.ui.DefaultWindow
import com.yy.im.recharge.RechargeWindow
import com.yy.im.recharge.base.BaseRechargePresenter
import com.yy.im.recharge.base.RechargeDispatcher
import com.yy.im.recharge.bottommenu.data.BottomTabInfo
import com.yy.im.recharge.bottommenu.ui.TabListView

class RechargeTabPresenter(
    context: Context,
    view: YYPlaceHolderView?,
    dispatcher: RechargeDispatcher,
    val controller: RechargeWindow?
) : BaseRechargePresenter(context, view, dispatcher) {
    /**
     * Declared before the init block, so its null initializer runs first and init then sets the
     * model before loadTabInfo uses it.
     */
    private var model: RechargeTabModel? = null
    private var tabView: TabListView? = null

    private fun loadTabInfo() {
        model?.requestTabs(object : ICommonCallback<List<BottomTabInfo>> {
            override fun onSuccess(t: List<BottomTabInfo>?, vararg ext: Any?) {
                if (t != null) {
                    showTabs(t)
                }
            }

            override fun onFail(errCode: Int, msg: String?, vararg ext: Any?) {
            }
        })
    }

    fun showTabs(datas: List<BottomTabInfo>) {
        // Drops results that arrive once isDestroyed() reports true.
        if (isDestroyed()) {
            return
        }

        // Created once; if getPlaceHolderView() returns null, tabView stays null, setTabs is
        // skipped, and the next showTabs tries again.
        if (tabView == null) {
            getPlaceHolderView()?.apply {
                // controller must be a DefaultWindow or null, otherwise this cast throws
                // ClassCastException.
                tabView = TabListView(this@RechargeTabPresenter.getContext(), controller as DefaultWindow?)
                inflate(tabView!!)
            }
        }
        tabView?.setTabs(datas)

        // Posted with a 200 ms delay on the main thread and runs even if tabView could not be
        // created.
        YYTaskExecutor.postToMainThread(Runnable {
            controller?.chatView?.scrollToBottom()
        }, 200)
    }

    /**
     * Placed after the property declarations so that both fields are initialized before the
     * request starts.
     */
    init {
        model = RechargeTabModel()
        loadTabInfo()
    }
}
