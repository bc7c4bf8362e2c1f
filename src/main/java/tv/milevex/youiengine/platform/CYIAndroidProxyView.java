/*
 * Hosts an Android view in a container and, when render-to-texture is on, draws that container
 * into a Surface over a SurfaceTexture built on a GL texture handle from native code, then posts a
 * native notice to the engine queue that the texture changed. View changes are posted to the UI
 * thread with runOnUiThread, while mSurface and mSurfaceTexture are shared across threads and
 * guarded by mSurfaceLock. The container tracks whether its child redrew since the last snapshot,
 * so update requests a new snapshot only when something changed.
 */
package tv.milevex.youiengine.platform;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

public class CYIAndroidProxyView extends AbsoluteLayout
{
    private static final String LOG_TAG = "CYIAndroidProxyView";

    private CYIActivity activity;

    private long mNativePointer;

    private final Object mSurfaceLock = new Object();
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private int mNativeTextureHandle;
    private int mWidth = 0, mHeight = 0;

    private View mPlatformView;
    private SnapshotContainer mContainer;

    public CYIAndroidProxyView(final CYIActivity activity, long pNative)
    {
        super(activity);
        this.activity = activity;
        mNativePointer = pNative;
        mNativeTextureHandle = nativeGetTextureHandle( mNativePointer );
        // The Surface wraps the SurfaceTexture so that Canvas drawing in dispatchDraw lands in the
        // native texture.
        mSurfaceTexture = new SurfaceTexture( mNativeTextureHandle );
        mSurface = new Surface( mSurfaceTexture );
        final CYIAndroidProxyView view = this;
        // The container is built later on the UI thread, so mContainer can be null until this task
        // runs, which is why later UI tasks check it.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                setLayoutAnimation( null );
                mContainer = new SnapshotContainer( activity );
                mContainer.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT ) );
                addView( mContainer );
                activity.addPlatformView( view );
            }
        } );
    }

    /**
     * Wraps the hosted view and, when enabled, copies each of its draws into mSurface as a
     * snapshot for the engine.
     */
    public class SnapshotContainer extends FrameLayout implements ViewTreeObserver.OnPreDrawListener
    {
        private boolean mbRenderToTexture = false;
        private boolean mbDispatchedDraw = false;
        private boolean mbChildViewDirty = false;

        SnapshotContainer(CYIActivity activity)
        {
            super(activity);
        }

        void setRenderToTexture( boolean bRenderToTexture )
        {
            mbRenderToTexture = bRenderToTexture;
        }

        void requestSnapshot()
        {
            // Example: the child changes, onPreDraw sets the dirty flag, the next update lands
            // here and invalidates, and dispatchDraw then sets mbDispatchedDraw so the following
            // pre-draw clears both flags.
            if ( mbRenderToTexture && mbChildViewDirty )
                postInvalidate();
        }

        @Override
        public void addView( View child )
        {
            child.getViewTreeObserver().addOnPreDrawListener( this );
            super.addView( child );
        }

        @Override
        public void removeView( View child )
        {
            child.getViewTreeObserver().removeOnPreDrawListener( this );
            super.removeView( child );
        }

        @Override
        public boolean onPreDraw()
        {
            // A pre-draw right after this container's own dispatchDraw means the snapshot is
            // current; any other pre-draw marks the child dirty. Returning true lets the draw go
            // on.
            if ( mbDispatchedDraw )
            {
                mbDispatchedDraw = false;
                mbChildViewDirty = false;
            }
            else
                mbChildViewDirty = true;
            return true;
        }

        @Override
        protected void dispatchDraw(Canvas canvas)
        {
            if ( mbRenderToTexture ) {
                synchronized ( mSurfaceLock ) {
                    // lockHardwareCanvas exists only from API 23, so older or software-drawn views
                    // use lockCanvas. The lock keeps _updateSurfaceTextureHandle and _cleanup from
                    // releasing the surface mid-draw.
                    final Canvas surfaceCanvas = ( isHardwareAccelerated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) ?
                            mSurface.lockHardwareCanvas() : mSurface.lockCanvas( null );
                    super.dispatchDraw( surfaceCanvas );
                    mSurface.unlockCanvasAndPost( surfaceCanvas );
                }

                // The notice runs on the engine queue, after the frame has been posted to the
                // surface.
                activity.getTextureView().postToEngineQueue(new Runnable() {
                    @Override
                    public void run() {
                        nativeTextureUpdated(mNativePointer);
                    }
                });
            }

            // The child is drawn to the screen canvas too, whether or not a snapshot was taken.
            super.dispatchDraw(canvas);
            mbDispatchedDraw = true;
        }
    }

    native void nativeTextureUpdated( long pNative );
    native int nativeGetTextureHandle( long pNative );
    native void nativeOnTouchOccurred();

    /**
     * Informs native of each touch passing through, then defers to the default interception.
     */
    public @Override boolean onInterceptTouchEvent( MotionEvent ev )
    {
        nativeOnTouchOccurred();
        return super.onInterceptTouchEvent( ev );
    }

    public void update()
    {
        try {
            // updateTexImage latches the newest posted frame into the texture, which needs the GL
            // context owning that texture to be current.
            mSurfaceTexture.updateTexImage();
        } catch (final Exception e) {
        }
        // The container exists only once the constructor's UI task has run.
        if ( mContainer != null )
            mContainer.requestSnapshot();
    }

    private void releasePlatformView()
    {
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ( mPlatformView != null )
                    mContainer.removeView( mPlatformView );
                mPlatformView = null;
            }
        } );
    }

    private void _updateSurfaceTextureHandle()
    {
        // A fresh SurfaceTexture does not keep the old buffer size, so the stored width and height
        // are applied again before update latches a frame.
        synchronized ( mSurfaceLock ) {
            mNativeTextureHandle = nativeGetTextureHandle( mNativePointer );
            mSurface.release();
            mSurfaceTexture.release();
            mSurfaceTexture = new SurfaceTexture( mNativeTextureHandle );
            mSurface = new Surface( mSurfaceTexture );
            mSurfaceTexture.setDefaultBufferSize( mWidth, mHeight );
        }
        update();
    }

    private void _setPlatformView(View contents) {
        // Both tasks go to the UI thread in order, so the old view is removed before the new one
        // is added.
        releasePlatformView();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlatformView = contents;
                mPlatformView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
                mContainer.addView( mPlatformView );
            }
        } );
    }

    public void _setViewRectangle(int x, int y, final int w, final int h)
    {
        mWidth = w;
        mHeight = h;
        // The buffer is resized at once; layout waits for the UI thread. Example: (100, 50, 640,
        // 360) sizes the container 640 by 360 at the origin and translates it by 100 and 50.
        mSurfaceTexture.setDefaultBufferSize( mWidth, mHeight );
        activity.runOnUiThread( new Runnable() {
           @Override
           public void run() {
               if ( w != mContainer.getWidth() || h != mContainer.getHeight() )
                   mContainer.setLayoutParams( new LayoutParams( w, h, 0, 0 ) );
               mContainer.setTranslationX( x );
               mContainer.setTranslationY( y );
           }
        } );
    }

    public void _setVisibility(final boolean bVisible)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mContainer != null )
                    mContainer.setVisibility( bVisible ? View.VISIBLE : View.GONE );
            }
        } );
    }

    public void _cleanup()
    {
        final CYIAndroidProxyView view = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removePlatformView( view );
                // Released under the lock so no dispatchDraw is writing to the surface meanwhile.
                synchronized ( mSurfaceLock ) {
                    mSurface.release();
                    mSurfaceTexture.release();
                }
            }
        } );
    }

    public void _toggleTexturePresentation( final boolean bRenderToTexture )
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mContainer != null ) {
                    mContainer.setRenderToTexture( bRenderToTexture );
                    // Invalidating forces a dispatchDraw, so the new mode applies on the next
                    // frame.
                    mContainer.invalidate();
                }
            }
        } );
    }
}
