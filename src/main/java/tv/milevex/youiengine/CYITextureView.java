/*
 * Key and touch input on this view are forwarded to the native engine, while work for the engine
 * passes through two static queues of Runnable tasks that a single surface thread drains one task
 * at a time, taking the priority queue first. A static pause flag holds that thread at the top of
 * its loop until resume is called. processEngineQueue lets a caller post a priority task and block
 * until it has run. The view tracks the globally focused view so that input on the surface takes
 * focus back unless an IYIFocusHandler holds it.
 */
package tv.milevex.youiengine;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;
import java.util.Deque;

public class CYITextureView extends TextureView implements ViewTreeObserver.OnGlobalFocusChangeListener
{
    private static final String LOG_TAG = "CYITextureView";

    /**
     * Event type codes handed to nativeOnKeyEvent; onKeyEvent passes down or up.
     */
    private static final int YI_KEY_DOWN = 0;
    private static final int YI_KEY_UP = 1;
    private static final int YI_KEY_INPUT = 2;

    /**
     * Touch action codes handed to nativeOnTouchEvent; doTouchEvent maps cancel, outside and
     * pointer-up all onto YI_ACTION_UP.
     */
    private static final int YI_ACTION_DOWN = 0;
    private static final int YI_ACTION_UP = 1;
    private static final int YI_ACTION_MOVE = 2;

    /**
     * Static, so one thread is shared by every instance and setThread on any instance replaces it;
     * it must be set before the first key or touch event, since those handlers call it without a
     * null check.
     */
    private static CYISurfaceThread mSurfaceThread;
    public Surface mSurface = null;

    /**
     * Written by the global focus listener and read by handleFocusForEvent.
     */
    private View mCurrentlyFocusedView = null;

    /**
     * runQueue signals this monitor when both queues are empty after a task, and
     * processEngineQueue waits on it.
     */
    static final Object mNotifyEmpty = new Object();
    /**
     * Guards mPaused; the surface thread waits on it while paused and resume wakes it.
     */
    static final Object mNotifyPaused = new Object();

    /**
     * Volatile so isPaused and processEngineQueue can read it without taking mNotifyPaused.
     */
    private static volatile boolean mPaused = false;

    /**
     * Adds and polls on both queues happen under mUpdateQueueLock; the priority queue is drained
     * before this one.
     */
    private static Deque<Runnable> mUpdateQueue = new ArrayDeque<Runnable>();
    private static Deque<Runnable> mPriorityUpdateQueue = new ArrayDeque<Runnable>();
    private static Object mUpdateQueueLock = new Object();

    public enum EnginePriority
    {
        High, // will be inserted into priority queue
        Normal // normal queue
    }

    public CYITextureView(Context context)
    {
        super(context);
        initView(context, null, 0);
    }

    public CYITextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CYITextureView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus)
    {
        mCurrentlyFocusedView = newFocus;
    }

    public static boolean isPaused()
    {
        return mPaused;
    }

    /**
     * Only sets the flag: the surface thread sees it at the top of its next pass, so a task that
     * is already running finishes first.
     */
    public static void pause()
    {
        synchronized (mNotifyPaused) {
            mPaused = true;
        }
    }

    public static void resume()
    {
        // Clearing the flag and notifying under the same lock the thread waits on means the wakeup
        // cannot fall between its check and its wait.
        synchronized (mNotifyPaused) {
            mPaused = false;
            mNotifyPaused.notifyAll();
        }
    }

    /**
     * Posts to the normal queue; notifyAll ends the timed wait in runQueue so the task is picked
     * up without waiting out the 200 ms.
     */
    public static void postToEngineQueue(Runnable run)
    {
        synchronized (mUpdateQueueLock) {
            mUpdateQueue.add(run);
            mUpdateQueueLock.notifyAll();
        }
    }

    public static void postToEngineQueue(Runnable run, EnginePriority priority)
    {
        synchronized (mUpdateQueueLock) {
            if (priority == EnginePriority.High) {
                mPriorityUpdateQueue.add(run);
            } else {
                mUpdateQueue.add(run);
            }
            mUpdateQueueLock.notifyAll();
        }
    }

    // post a given task to the priority queue and, if the surface is ready, wait until the queues are empty.
    // will temporarily resume the engine if it is paused.
    public static void processEngineQueue(Runnable run)
    {
        // Remembered so the engine is paused again afterwards if it was resumed here.
        boolean oldPause = mPaused;
        // Readiness is sampled once; the chosen branch does not look again.
        boolean isSurfaceReady = mSurfaceThread != null && mSurfaceThread.isSurfaceReady();
        if (isSurfaceReady && mPaused) {
            resume();
        }

        // If the surface is not ready, this returns at once and the task stays queued until the
        // thread drains it. Otherwise the task is posted while holding mNotifyEmpty, so the
        // surface thread cannot signal before this thread waits, and the wait goes on until the
        // task has run: a signal for an earlier task, or a spurious wakeup, does not end it.
        if (!isSurfaceReady) {
            postToEngineQueue(run, EnginePriority.High);
        } else {
            try {
                final boolean[] ran = { false };
                synchronized (mNotifyEmpty) {
                    postToEngineQueue(new Runnable() { public void run() { run.run(); ran[0] = true; } }, EnginePriority.High);
                    while (!ran[0])
                        mNotifyEmpty.wait();
                }
            } catch (InterruptedException e) {
                // The interrupt ends the wait without the task having run; it stays queued, and
                // the interrupt status is cleared by the exception.
                Log.e(LOG_TAG, "Interrupted during engine queue processing");
            }
            // Only the ready branch can have resumed the engine, so only it restores the pause.
            if (oldPause)
                pause();
        }
    }

    @Override
    public boolean onKeyDown(int yiKey, KeyEvent event)
    {
        handleFocusForEvent();
        // Returns true for navigation and tab keys and false for back, which is not forwarded.
        return mSurfaceThread.doKeyDown(yiKey, event);
    }

    @Override
    public boolean onKeyUp(int yiKey, KeyEvent event)
    {
        handleFocusForEvent();
        return mSurfaceThread.doKeyUp(yiKey, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // For a pointer-down or pointer-up the index is that of the pointer that changed; for
        // other actions it is 0.
        int index = event.getActionIndex();
        float touched_x = event.getX(index);
        float touched_y = event.getY(index);
        // Native hit test: over a platform view the event is neither forwarded nor claimed, so
        // false is returned.
        boolean bEventTargetIsPlatformView = nativeEventTargetIsPlatformView(touched_x, touched_y);
        boolean handled = !bEventTargetIsPlatformView;
        if (!bEventTargetIsPlatformView) {
            handleFocusForEvent();
            handled = mSurfaceThread.doTouchEvent(event);
        }
        return handled;
    }

    public CYISurfaceThread getThread()
    {
        return mSurfaceThread;
    }

    public void setThread(CYISurfaceThread thread)
    {
        mSurfaceThread = thread;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle)
    {
        // Registering here keeps mCurrentlyFocusedView current; focusable in touch mode lets
        // requestFocus succeed after a touch.
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalFocusChangeListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void handleFocusForEvent()
    {
        // CYIEditText implements IYIFocusHandler, so while it has focus, surface input leaves the
        // focus with it.
        if (mCurrentlyFocusedView != this && !(mCurrentlyFocusedView instanceof IYIFocusHandler)) {
            requestFocus();
        }
    }

    native void nativeOnKeyEvent(int keyCode, int keyValue, int eventType, boolean shiftKey, boolean altKey, boolean controlKey, boolean metaKey);
    native void nativeOnTouchEvent(float touch_x, float touch_y, int pointerID, int eventType);
    native boolean nativeEventTargetIsPlatformView(float touch_x, float touch_y);

    public class CYISurfaceThread extends Thread
    {
        /**
         * Volatile because other threads set these while the loop reads them.
         */
        private volatile boolean mSurfaceThreadRunning = false;
        private volatile boolean mSurfaceReady = false;
        private Object mSurfaceReadyLock = new Object();

        @Override
        public void run()
        {
            // Each pass first waits out a pause, then runs at most one task, or sleeps up to 200 ms
            // while the surface is not ready or there is no task.
            while (mSurfaceThreadRunning) {
                // If the application is currently paused, sleep until the pause flag is cleared
                synchronized (mNotifyPaused) {
                    // Looping on the flag covers spurious wakeups; an interrupt is logged and the
                    // wait resumes while still paused.
                    while (mPaused) {
                        try {
                            mNotifyPaused.wait();
                        } catch (InterruptedException e) {
                            Log.e(LOG_TAG, "Surface thread has been interrupted");
                        }
                    }
                }

                // Check whether the current surface is ready to receive events from the engine.
                // Engine events will be posted to a thread-safe queue. The helper function runQueue
                // will grab any tasks out of the queue and run them.
                if (mSurfaceReady) {
                    runQueue();
                } else {
                    // Sleep and try again later if the surface is not ready yet
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        public boolean isSurfaceReady()
        {
            return mSurfaceReady;
        }

        public boolean isRunning()
        {
            return mSurfaceThreadRunning;
        }

        public void setRunning(boolean run)
        {
            mSurfaceThreadRunning = run;
        }

        public void setSurfaceReady(boolean isReady)
        {
            mSurfaceReady = isReady;
        }

        boolean doKeyDown(int yiKey, KeyEvent event)
        {
            boolean shouldQuit = false;

            // Back is not forwarded and returns false, leaving it to the default Android handling.
            if (yiKey != KeyEvent.KEYCODE_BACK) {
                shouldQuit = onKeyEvent(yiKey, event, YI_KEY_DOWN);
            } else {
                return false;
            }

            return shouldQuit;
        }

        boolean doKeyUp(int yiKey, KeyEvent event)
        {
            boolean shouldQuit = false;

            if (yiKey != KeyEvent.KEYCODE_BACK) {
                shouldQuit = onKeyEvent(yiKey, event, YI_KEY_UP);
            } else {
                return false;
            }

            return shouldQuit;
        }

        private boolean onKeyEvent(int yiKey, KeyEvent event, final int eventType)
        {
            final int yiKeyCode = yiKey;
            // Modifiers are read from the event on the calling thread, and the native call is made
            // directly rather than through the engine queue.
            final int metaState = event.getMetaState();
            // Applies the modifiers, so a shifted letter key yields its upper-case character; keys
            // with no character yield 0.
            final int keyValue = event.getUnicodeChar(metaState);
            final boolean shiftKey = event.isShiftPressed();
            final boolean controlKey = event.isCtrlPressed();
            final boolean altKey = event.isAltPressed();
            final boolean metaKey = event.isMetaPressed();

            nativeOnKeyEvent(yiKeyCode, keyValue, eventType, shiftKey, altKey, controlKey, metaKey);

            // All keyboard actions for specified keys affect engine focus for 10ft devices
            return KeyEvent.KEYCODE_DPAD_LEFT       == yiKey ||
                    KeyEvent.KEYCODE_DPAD_RIGHT     == yiKey ||
                    KeyEvent.KEYCODE_DPAD_DOWN      == yiKey ||
                    KeyEvent.KEYCODE_DPAD_UP        == yiKey ||
                    KeyEvent.KEYCODE_TAB       == yiKey  ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && yiKey >= KeyEvent.KEYCODE_DPAD_UP_LEFT && yiKey <= KeyEvent.KEYCODE_DPAD_DOWN_RIGHT);
        }

        public boolean doTouchEvent(MotionEvent event)
        {


            // The masked action drops the pointer index bits, so ACTION_POINTER_DOWN matches for
            // any pointer.
            int action = event.getActionMasked();
            float touched_x = 0.0f;
            float touched_y = 0.0f;
            int pointerID = 0;
            int pointerCount = 0;
            int index = 0;

            switch(action)
            {
                // Example: two fingers down and the second lifts gives ACTION_POINTER_UP at index
                // 1, so an up is sent for that pointer's id alone.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP: {
                	
                	index = event.getActionIndex();
                    touched_x = event.getX(index);
                    touched_y = event.getY(index);
                    pointerID = event.getPointerId(index);
                    nativeOnTouchEvent(touched_x, touched_y, pointerID, YI_ACTION_UP);

                } break;

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                	
                	index = event.getActionIndex();
                    touched_x = event.getX(index);
                    touched_y = event.getY(index);
                    pointerID = event.getPointerId(index);
                    nativeOnTouchEvent(touched_x, touched_y, pointerID, YI_ACTION_DOWN);

                } break;

                // A move event carries every active pointer, so one move is sent per pointer.
                case MotionEvent.ACTION_MOVE:
                {
                    pointerCount = event.getPointerCount();

                    for(index = 0; index < pointerCount; index++)
                    {
                        touched_x = event.getX(index);
                        touched_y = event.getY(index);
                        pointerID = event.getPointerId(index);
                        nativeOnTouchEvent(touched_x, touched_y, pointerID, YI_ACTION_MOVE);
                    }

                } break;
            }

            // True for every action, including those not listed above.
            return true;
        }

        private void runQueue() {
            // Sizes are checked without the lock as a fast path; the poll itself is locked.
            if (mUpdateQueue.size() > 0 || mPriorityUpdateQueue.size() > 0) {
                Runnable task = null;
                synchronized (mUpdateQueueLock) {
                    // Priority tasks go first; one task per call lets the loop check the pause
                    // flag between tasks.
                    task = mPriorityUpdateQueue.poll();
                    if (task == null)
                        task = mUpdateQueue.poll();
                }
                // The task runs outside the lock so other threads can post while it runs.
                if (task != null)
                    task.run();
                // If there are no tasks remaining in either queue, notify any waiting threads
                // that the queue is currently empty
                if (mPriorityUpdateQueue.size() == 0 && mUpdateQueue.size() == 0) {
                    // With tasks still queued no signal is sent, so a caller in processEngineQueue
                    // keeps waiting until both queues drain.
                    synchronized (mNotifyEmpty) {
                        mNotifyEmpty.notifyAll();
                    }
                }
            } else {
                // Both queues are empty: wait for a post (or 200 ms, to see a pause or stop)
                // instead of spinning.
                synchronized (mUpdateQueueLock) {
                    // Rechecking under the lock means a post between the size check above and the
                    // wait is not missed.
                    if (mUpdateQueue.isEmpty() && mPriorityUpdateQueue.isEmpty()) {
                        try {
                            mUpdateQueueLock.wait(200);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }
    }
}
