package com.yy.im.module.room.refactor.viewmodel

import com.yy.im.chatim.IMViewModel

/**
 * 订阅功能：聊天页没有交给它视图，也没有调用它的地方，只随页面生命周期存在
 */
class ImSubscribeVM : IMViewModel()
