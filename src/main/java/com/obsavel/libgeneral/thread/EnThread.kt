/*
 * Wraps one executor, chosen once in init from an EnToolThread pool-type constant. Every task goes
 * to EnDelayTaskDispatcher together with that executor and a delay in milliseconds, which is 0 for
 * the one-argument overload. Nothing here shuts the executor down, so its threads outlive a
 * dropped reference, and EnToolThread caches one instance per type.
 */
package com.obsavel.libgeneral.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EnThread(poolType: Int) {

    //线程池对象
    private var executorService: ExecutorService? = null

    /**
     * Any poolType other than the five constants, such as 0, falls back to a single-thread
     * executor.
     */
    init {
        //初始化线程池
        executorService = when (poolType) {
            EnToolThread.THREAD_TYPE_CACHED ->
                //缓存线程池（有多少任务，提供多少线程，可无限创建）
                Executors.newCachedThreadPool()

            // Fixed and scheduled pools are sized once from the processor count, e.g. 8 threads on
            // an 8-core device.
            EnToolThread.THREAD_TYPE_FIXED ->
                //固定个数线程池（有多少任务提供多少线程，固定创建数量的线程）
                Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

            EnToolThread.THREAD_TYPE_SCHEDULED ->
                //定时任务的线程池
                Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors())

            EnToolThread.THREAD_TYPE_SINGE ->
                //创建一个单线程线程池
                Executors.newSingleThreadExecutor()

            EnToolThread.THREAD_TYPE_SINGE_SCHEDULED ->
                //创建一个单线程线程池，并且支持定时周期性执行任务
                Executors.newSingleThreadScheduledExecutor()
            else -> Executors.newSingleThreadExecutor()

        }

    }


    /**
     * 处理任务（0延迟）
     *
     * @param runnable
     */
    fun executor(runnable: Runnable?) {

        if (executorService == null) {
            return
        }

        //延迟任务时序控制
        EnDelayTaskDispatcher.get()
            .postDelay(0, executorService!!, runnable)


    }

    /**
     * 处理延迟任务
     *
     * @param runnable    任务
     * @param delayMillis 延迟任务毫秒数
     */
    fun executor(runnable: Runnable?, delayMillis: Long) {

        if (executorService == null) {
            return
        }

        //延迟任务时序控制
        EnDelayTaskDispatcher.get()
            .postDelay(delayMillis, executorService!!, runnable)


    }


}
