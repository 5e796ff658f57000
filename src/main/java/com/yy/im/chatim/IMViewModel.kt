/*
 * Base for chat view models: it reaches page data through the shared IMContext and looks up
 * services on each access.
 */
package com.yy.im.chatim

import androidx.fragment.app.FragmentActivity

import com.yy.appbase.service.IServiceManager
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.hiyo.mvp.base.BasePresenter

abstract class IMViewModel : BasePresenter<IMContext>() {

    /**
     * 与此窗口交互对方的uid
     */
    val mTargetUid: Long by lazy {
        // Read once and cached, so mMsgBundle must already be set; IMModule sets it in init.
        mvpContext.mMsgBundle.targetUid
    }

    val mContext: FragmentActivity by lazy {
        mvpContext.context
    }

    val serviceManager: IServiceManager
        get() {
            return ServiceManagerProxy.getServiceManager() as IServiceManager
        }

    companion object
}
