package com.obsavel.libgeneral.thread

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.lang.ref.WeakReference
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

    //使用WeakReference管理线程，避免内存泄漏
    private val enThreadHashMap = HashMap<String, WeakReference<EnThread>>()

    /**
     * 统一创建线程池
     *
     * @param poolType 线程池Key
     * @return
     */
    fun getEnThread(poolType: Int): EnThread {

        // The key is the pool type plus an underscore, so type 2 maps to "2_". Each type shares
        // one EnThread while it is still reachable elsewhere.
        val key = "${poolType}_"
        val targetWeak = enThreadHashMap[key]
        //因线程池是弱引用，存在key却没有值时，需要清空该key并重新创建
        if (targetWeak == null) {
            val enThread = EnThread(poolType)
            enThreadHashMap[key] = WeakReference(enThread)

            return enThread
        } else {
            // Once the referent is collected, the stale entry is replaced by a fresh EnThread of
            // the same type.
            if (targetWeak.get() == null) {

                enThreadHashMap.remove(key)

                val enThread = EnThread(poolType)
                enThreadHashMap[key] = WeakReference(enThread)

                return enThread
            } else {

                return targetWeak.get()!!
            }


        }

    }

    /**
     * Logging for this object is switched under LC_TOOL_THREAD.
     */
    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_THREAD
    }


}
