/*
 * Saves session click report data from ImReport.SessionClickReporter to per-user JSON files in the
 * external cache, then reports and deletes those files after startup. Save messages write the
 * reporter's current pairs (type 1) or beans (type 2) on the executor, at most once per ten
 * seconds for each kind. After the startup notification, if the uid is non-negative, the pair file
 * is read, merged into pairMap, deleted and reported right away, and the bean file follows five
 * seconds later. Each kind has its own lock, so a write never overlaps a read-and-delete of the
 * same file.
 */
package com.yy.im.report

import android.os.Message
import android.text.TextUtils
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.core.DefaultController
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.filestorage.FileStorageUtils
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.Environment
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationDef
import com.yy.im.messagedefs.ChatMessageDef
import com.yy.im.report.session.SessionReportBean
import java.io.File
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

class ChatSessionReportController(env: Environment) : DefaultController(env) {

    /**
     * Gson type for the type 1 file, built once on first use and shared by its reads and writes.
     */
    private val mJsonType: Type by lazy {
        PairMapTypeToken().type
    }
    private val mBeanJsonType: Type by lazy {
        BeanMapTypeToken().type
    }

    /**
     * Staging map filled from the type 1 file on the executor, passed to reportPairs and then
     * cleared.
     */
    private val pairMap = HashMap<String, Pair<Int, String>>()
    private val beanMap = HashMap<String, SessionReportBean>()

    /**
     * Guards the type 1 file across saveJsonData and reportData; beanLock does the same for type
     * 2.
     */
    private val jsonLock = ReentrantLock()
    private val beanLock = ReentrantLock()

    /**
     * Time the last save was scheduled, in milliseconds; starting at 0 lets the first save through
     * at once.
     */
    private var lastJsonSaveTime = 0L
    private var lastBeanSaveTime = 0L

    /**
     * msgIdEleventh saves pairs and msgIdTenth saves beans; a null message or any other id does
     * nothing.
     */
    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            with(msg) {
                when (what) {
                    ChatMessageDef.msgIdEleventh -> saveJsonData()
                    ChatMessageDef.msgIdTenth -> saveBeanData()
                }
            }
        }
    }

    override fun notify(notification: Notification?) {
        super.notify(notification)
        if (notification != null) {
            when (notification.id) {
                NotificationDef.N_STARTUP_FINISHED_AFTER_10_SECONDS -> onStartupFinished()
            }
        }
    }

    private fun onStartupFinished() {
        // A negative uid stops both reports here, since the file paths are built from the uid.
        if (AccountUtil.getUid() < 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(ChatSessionReportController::class.java.simpleName, "report not login")
            }
            return
        }
        reportData(1)
        // The delay is posted to the main thread, but reportData still moves the file work onto
        // the executor.
        YYTaskExecutor.postToMainThread(Runnable {
            reportData(2)
        }, 5000)
    }

    private fun reportData(type: Int) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(ChatSessionReportController::class.java.simpleName, "reportDataType type=$type")
        }
        if (type == 1) {
            YYTaskExecutor.execute(Runnable {
                val path = getReportFilePath(1)
                try {
                    jsonLock.lock()
                    val file = File(path)
                    // With no file, the read is skipped but reportPairs is still called with
                    // whatever pairMap holds.
                    if (file.exists()) {
                        val redMap = JsonParser.parseJsonFile(
                            path,
                            mJsonType)
                                as Map<String, Pair<Int, String>>?
                        redMap?.let {
                            for ((key, value) in it) {
                                // Entries with a null or empty key are dropped.
                                if (!TextUtils.isEmpty(key)) {
                                    pairMap[key] = value
                                }
                            }
                        }
                        // Deleting while still holding the lock keeps the same data from being
                        // reported again at the next startup.
                        file.delete()
                    }
                } finally {
                    jsonLock.unlock()
                }
                ImReport.SessionClickReporter.reportPairs(pairMap)
                pairMap.clear()
            })
        } else if (type == 2) {
            YYTaskExecutor.execute(Runnable {
                val path = getReportFilePath(2)
                try {
                    beanLock.lock()
                    val file = File(path)
                    if (file.exists()) {
                        val redMap = JsonParser.parseJsonFile(
                            path,
                            mBeanJsonType) as Map<String, SessionReportBean>?

                        redMap?.let {
                            for ((key, value) in it) {
                                if (!TextUtils.isEmpty(key)) {
                                    beanMap[key] = value
                                }
                            }
                        }
                        file.delete()
                    }
                } finally {
                    beanLock.unlock()
                }
                ImReport.SessionClickReporter.reportBeans(beanMap)
                beanMap.clear()
            })
        }
    }

    private fun saveJsonData() {
        val runnable = Runnable {
            val pairs = ImReport.SessionClickReporter.pairs()
            val size = pairs.size
            // With nothing to save, no write happens and any existing file is left as it is.
            if (size > 0) {
                try {
                    jsonLock.lock()
                    // The write replaces the file with a copy of the reporter's pairs at this
                    // moment.
                    val data = HashMap<String, Pair<Int, String>>(size)
                    data.putAll(ImReport.SessionClickReporter.pairs())
                    JsonParser.writeJsonFile(
                        getReportFilePath(1),
                        data,
                        mJsonType)
                } finally {
                    jsonLock.unlock()
                }
            }
        }
        // Save at most once every 10 seconds
        if (System.currentTimeMillis() - lastJsonSaveTime > 10000) {
            YYTaskExecutor.execute(runnable)
            lastJsonSaveTime = System.currentTimeMillis()
        }
    }

    private fun saveBeanData() {
        val runnable = Runnable {
            val beans = ImReport.SessionClickReporter.beans()
            val size = beans.size
            // As with pairs, an empty bean map writes nothing and keeps the old file.
            if (size > 0) {
                try {
                    beanLock.lock()
                    val data = HashMap<String, SessionReportBean>(size)
                    data.putAll(ImReport.SessionClickReporter.beans())
                    JsonParser.writeJsonFile(
                        getReportFilePath(2),
                        data,
                        mBeanJsonType)
                } finally {
                    beanLock.unlock()
                }
            }
        }
        // Save at most once every 10 seconds
        if (System.currentTimeMillis() - lastBeanSaveTime > 10000) {
            YYTaskExecutor.execute(runnable)
            lastBeanSaveTime = System.currentTimeMillis()
        }
    }

    // File name is the reversed uid followed by a per-type suffix
    private fun getReportFilePath(type: Int): String {
        // Files go directly under the external cache root, so each uid gets its own pair of names.
        val externalCacheRootDir = FileStorageUtils.getInstance().externalCacheRootDir
        // Type 1 takes the first suffix, and any other type takes the second.
        val name = if (type == 1) {
            "7891tada".let { "${AccountUtil.getUid().toString().reversed()}$it" }
        } else {
            ("1987" + "tada").let { "${AccountUtil.getUid().toString().reversed()}$it" }
        }
        return "$externalCacheRootDir${File.separator}$name"
    }
}
