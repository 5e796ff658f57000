package com.yy.im.module.room.refactor.viewmodel
