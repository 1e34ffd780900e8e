package com.obsavel.libgeneral.thread

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.util.HashMap

/**
 * 线程池管理器
 */
object EnToolThread : EnBaseLogSwitch() {


    //缓存线程池（有多少任务，提供多少线程，可无限创建）
    const val THREAD_TYPE_CACHED = 1


    //固定个数线程池（有多少任务提供多少线程，固定创建数量的线程）
    const val THREAD_TYPE_FIXED = 2

    //定时任务的线程池
    const val THREAD_TYPE_SCHEDULED = 3

    //创建一个单线程线程池
    const val THREAD_TYPE_SINGE = 4

    //创建一个单线程线程池，并且支持定时周期性执行任务
    const val THREAD_TYPE_SINGE_SCHEDULED = 5

    //短时间创建的线程最大个数
    const val MAX_THREAD_COUNT_PRE_PROCESS = 1

    //每种类型的线程池只创建一个并一直持有（线程池的线程不会随引用回收而关闭）
    private val enThreadHashMap = HashMap<String, EnThread>()

    /**
     * 统一创建线程池
     *
     * @param poolType 线程池Key
     * @return
     */
    fun getEnThread(poolType: Int): EnThread {

        // The key is the pool type plus an underscore, so type 2 maps to "2_". Each type shares
        // one EnThread for the life of the process.
        val key = "${poolType}_"
        val target = enThreadHashMap[key]
        if (target == null) {
            val enThread = EnThread(poolType)
            enThreadHashMap[key] = enThread

            return enThread
        } else {
            return target
        }

    }

    /**
     * Logging for this object is switched under LC_TOOL_THREAD.
     */
    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_THREAD
    }


}
