/*
 * Hands blocking calls to a growing set of worker threads, so the caller waits on a chosen worker
 * instead of doing the work on its own thread. Each call picks a live worker: the first free one,
 * or else the one with the lowest score of ten times its queued tasks plus the milliseconds its
 * current task has run; a new worker is created when none is suitable. A main-looper timer checks
 * every 10 seconds and retires dead or long-running workers once more than three exist. The worker
 * list is guarded by locker, and workers are quit outside the lock.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Callable;

//避免在某些视频同步处理时发生ANR问题，启用后对于同步化的调用将换到一个子线程上执行
public class ANRAvoidThreadPool{
    private static String TAG = "anr_avoid";
    private static int MAX_QUIT_RUNNING_COST = 10000;
    private static ANRAvoidThreadPool s_pool = null;
    public ANRAvoidThreadPool(){
        // Field initializers, including mainHandler = null and thread_checker, run before this
        // body, so the assignment here stands and the runnable being posted is already set.
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(thread_checker, MAX_QUIT_RUNNING_COST);
    }
    public static ANRAvoidThreadPool getInstance(){
        if(s_pool == null) {
            synchronized (ANRAvoidThreadPool.class) {
                if (s_pool == null) {
                    s_pool = new ANRAvoidThreadPool();
                }
            }
        }
        return s_pool;
    }
    private ArrayList<ANRAvoidThread> threads = new ArrayList<>();
    private Object locker = new Object();
    private Handler mainHandler = null;
    /**
     * Reposts itself after each check, so pruning repeats every MAX_QUIT_RUNNING_COST milliseconds
     * on the main looper.
     */
    private Runnable thread_checker = new Runnable() {
        @Override
        public void run() {
            releaseANRThread();
            if(mainHandler != null) {
                mainHandler.postDelayed(thread_checker, MAX_QUIT_RUNNING_COST);
            }
        }
    };

    public <V> V invokeAtFrontUninterruptibly(final Callable<V> callable, long timeout ){
        ANRAvoidThread anrAvoidThread = getANRAvoidThread();
        if(anrAvoidThread != null) {
            return anrAvoidThread.invokeAtFrontUninterruptibly(callable, timeout);
        }
        return null;
    }

    private ANRAvoidThread getANRAvoidThread(){
        synchronized (locker) {
            long pending_task_run_cost = 0;
            long running_time = 0;
            ANRAvoidThread cur_thread = null;
            for (ANRAvoidThread thread : threads) {
                if(thread.isDeath()){
                    continue;
                }else if(thread.isFree()){
                    cur_thread = thread;
                    running_time = 0;
                    pending_task_run_cost = 0;
                    break;
                }else if(cur_thread == null){
                    cur_thread = thread;
                    running_time = thread.getRunningTime();
                    pending_task_run_cost = thread.getPendingTask();
                }else{
                    long run = thread.getRunningTime();
                    long pending_cost = thread.getPendingTask();
                    // Example: a worker with 2 queued tasks that has been running for 300 ms
                    // scores 320, and one with none queued running for 1000 ms scores 1000, so the
                    // first is kept; each queued task weighs as much as 10 ms of running time.
                    if(10*pending_task_run_cost + running_time > 10*pending_cost + run){
                        cur_thread = thread;
                        running_time = run;
                        pending_task_run_cost = pending_cost;
                    }
                }
            }

            // Because && binds tighter than ||, a new worker is added when no live worker exists,
            // when the best one has been running for over 5000 ms, or when it has more than 5
            // queued tasks while fewer than 3 workers exist.
            if(cur_thread == null || running_time > 5000 || pending_task_run_cost > 5 && threads.size()<3){
                cur_thread = new ANRAvoidThread();
                threads.add(cur_thread);
                Log.d(TAG, "create anr avoid thread, total "+ threads.size()+" threads");
            }
            return cur_thread;
        }
    }

    public void releaseANRThread(){
        ArrayList<ANRAvoidThread> need_del = null;
        synchronized (locker) {
            // Workers are pruned only when more than three exist; with three or fewer, even dead
            // ones stay in the list and are skipped during selection.
            if(threads.size() <= 3){
                return;
            }
            for (ANRAvoidThread thread : threads) {
                long cost = thread.getRunningTime();
                if(thread.isDeath() || cost > MAX_QUIT_RUNNING_COST){
                    if(need_del == null){
                        need_del = new ArrayList<>();
                    }
                    need_del.add(thread);
                }
            }
            if(need_del != null){
                for (ANRAvoidThread thread : need_del) {
                    threads.remove(thread);
                }
            }
        }

        // Quitting happens after the lock is released. A quit looper stops without running the
        // messages still queued, so callers waiting on those tasks wait until their own timeout.
        if(need_del != null){
            Log.d(TAG, "quit "+need_del.size()+" anr threads");
            for (ANRAvoidThread thread : need_del) {
                thread.quitThread();
            }
            need_del.clear();
        }
    }
}
