/*
 * Owns one background HandlerThread plus a main-thread Handler and routes work to the background
 * looper, falling back to the main thread or the caller's thread once the background thread is no
 * longer alive. The constructor starts the thread at once, so every other method may be called
 * right after it; quitThread or finalize stops it. When keep-alive is on, a KeepAliver reposts
 * itself onto the work handler at a fixed period for as long as the looper runs.
 */
package hl.productor.aveditor.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Callable;

public class WorkHandlerThread {
    static final String TAG = "workHThread";
    private HandlerThread workThread;
    private KeepAliver keepAliver;
    private Handler workHandler;
    private Handler mainHandler;

    public WorkHandlerThread(String threadName){
        // Defaults to keep-alive on with a 5000 ms repost period.
        this(threadName, true, 5000);
    }

    /**
     * Shared counter appended to thread names, e.g. "SyncThread1", then "SyncThread2"; it is read
     * and incremented only under the class lock in the constructor.
     */
    static int s_index = 1;
    public WorkHandlerThread(String threadName, boolean keepAlive, int period){
        if(TextUtils.isEmpty(threadName)){
            threadName = "SyncThread";
        }
        synchronized (WorkHandlerThread.class){
            // start() must come before getLooper(), which blocks until the new thread has created
            // its looper.
            workThread = new HandlerThread(threadName+s_index, Process.THREAD_PRIORITY_URGENT_AUDIO);
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            s_index++;
            if(keepAlive){
                keepAliver = new KeepAliver(workHandler, period);
            }
        }
    }

    public Handler getWorkHandler(){
        return workHandler;
    }
    /**
     * Falls back to the main looper once the work thread has died, so callers still receive a
     * running looper.
     */
    public Looper getWorkLooper(){
        if(workThread.isAlive()){
            return workThread.getLooper();
        }
        return Looper.getMainLooper();
    }

    /**
     * After the thread dies, delayed work moves to the main thread instead of running inline as
     * post does.
     */
    public void postDelayed(Runnable r, long period){
        try{
            if(workThread.isAlive()){
                workHandler.postDelayed(r, period);
            }else{
                mainHandler.postDelayed(r, period);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
    /**
     * With a dead work thread the runnable runs synchronously on the calling thread, and any
     * exception it throws is logged and swallowed.
     */
    public void post(Runnable r){
        try{
            if(workThread.isAlive()){
                workHandler.post(r);
            }else{
                r.run();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Only the work handler's queue is searched, so runnables that postDelayed routed to the main
     * handler are not removed.
     */
    public void removeCallbacks(Runnable r){
        workHandler.removeCallbacks(r);
    }

    /**
     * Runs r immediately when already on the work looper's thread, avoiding a queue round trip, or
     * when the thread is dead; otherwise it is queued.
     */
    public void runOnWorkThread(Runnable r){
        try{
            if((Thread.currentThread() == getWorkLooper().getThread())
                    ||
                    !workThread.isAlive()){
                r.run();
            }else{
                workHandler.post(r);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void invokeAtFrontUninterruptibly(Runnable r){
        try{
            if(workThread.isAlive()){
                ThreadUtils.invokeAtFrontUninterruptibly(workHandler, r);
            }else{
                r.run();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the callable's result, or null when it or the hand-off throws.
     */
    public <V> V invokeAtFrontUninterruptibly(Callable<V> c){
        try{
            if(workThread.isAlive()){
                return ThreadUtils.invokeAtFrontUninterruptibly(workHandler, c);
            }else{
                return c.call();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * HandlerThread.quit drops pending messages, including the KeepAliver repost; afterwards the
     * methods above take their fallback branches.
     */
    public void quitThread(){
        if(workThread!=null && workThread.isAlive()){
            workThread.quit();
        }
        return;
    }
    @Override
    protected void finalize()  {

        Log.d("AVSync", this+"finalize");
        if(workThread!=null && workThread.isAlive()){
            workThread.quit();
            workThread = null;
        }

    }

    /**
     * Reposts itself every periodMs from construction on, so the work queue always holds a pending
     * message while the looper runs; once the looper quits, postDelayed fails and the cycle ends.
     */
    static class KeepAliver implements Runnable {
        private Handler handler;
        private int periodMs;
        public KeepAliver(Handler handler, int period){
            this.handler = handler;
            this.periodMs = period;
            if(this.handler !=null){
                this.handler.postDelayed(this, this.periodMs);
            }
        }

        @Override
        public void run() {
            if(this.handler !=null){
                this.handler.postDelayed(this, this.periodMs);
            }
        }
    }
}
