/*
 * Loads the recharge description and shows it in a DescriptionView placed into the page's
 * placeholder. It reloads on creation and on each onShow, throttled to one request per second.
 */
package com.yy.im.recharge.banner

import android.content.Context
import android.text.TextUtils
import com.yy.appbase.callback.ICommonCallback
import com.yy.appbase.ui.widget.YYPlaceHolderView
import com.yy.im.recharge.base.BaseRechargePresenter
import com.yy.im.recharge.base.RechargeDispatcher
import com.yy.im.recharge.data.RechargeDescription

class BannerPresenter(context: Context, placeHolderView: YYPlaceHolderView?, dispatcher: RechargeDispatcher) : BaseRechargePresenter(context, placeHolderView, dispatcher) {

    private val dataLoader = RechargeDataLoader()
    private var descView: DescriptionView? = null
    /**
     * Starts at 0, so the first load always passes the throttle; an onShow 400 ms after
     * construction is ignored. The time is set before the request finishes, so a failed load also
     * blocks retries for a second.
     */
    private var lastLoadTime = 0L

    init {
        loadData()
    }

    private fun loadData() {
        val now = System.currentTimeMillis()
        // ignore reloads requested within one second of the last one
        if (now - lastLoadTime < 1000) {
            return
        }
        lastLoadTime = now
        dataLoader.loadDescription(object : ICommonCallback<RechargeDescription> {
            override fun onSuccess(t: RechargeDescription?, vararg extraParams: Any) {
                t?.let {
                    showData(it)
                }
            }

            override fun onFail(errCode: Int, msg: String?, vararg ext: Any) {
                // load failures are ignored
            }

        })
    }

    fun showData(data: RechargeDescription) {
        if (isDestroyed() || TextUtils.isEmpty(data.text)) {
            return
        }
        // The view is created and inflated into the placeholder once, then reused; without a
        // placeholder nothing is shown, and the next call tries again.
        if (descView == null) {
            getPlaceHolderView()?.apply {
                descView = DescriptionView(getPageContext(), UriJumpHandler())
                inflate(descView)
            }
        }
        descView?.setDescription(data)
    }

    override fun onShow() {
        super.onShow()
        loadData()
    }

    interface JumpListener {
        fun onJumpUrl(jumpUrl: String)
    }

}
