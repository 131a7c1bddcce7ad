/*
 * Hosts a game's view on a Presentation bound to a private VirtualDisplay rather than showing it
 * directly. The display's frames land in a SurfaceTexture, and a GLSurfaceView renderer blits them
 * onto the real screen. A forwarding view stacked over the GL view passes input back to the game
 * view holder, scaling touches through mEventMatrix. When a local broadcast hands over a recording
 * surface, drawn frames are also blitted into it, every frame below 48 fps and every other one
 * above, with timestamps shifted back by time spent stopped. The activity must call getInstance,
 * onCreate and then setContentView; state is shared between the UI thread, the GL thread and a
 * handler thread, and pass-through mode instead forwards content calls to the activity unchanged.
 */
package com.lanravo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.android.grafika.gles.WindowSurface;
import com.lanravo.LanravoActivityInterface;
import com.lanravo.sync.YojimboSyncBridge;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * One instance per process, obtained through getInstance; it also listens for layout changes of
 * the GL surface view once setContentView has registered it.
 */
public class GameActivityDelegate implements View.OnLayoutChangeListener {

  private static final String TAG = "LanravoActivity";

  public static final String START_MATCH_INTENT_EXTRA = "com.lanravo.sdk.START_MATCH";
  public static final String RECORD_REPLAY_ENABLED = "com.lanravo.sdk.RECORD_REPLAY_ENABLED";
  /**
   * Read by onCreate as a boolean extra on the activity's intent, default false; when the extra is
   * false, pass-through is turned off before the package-name check is reached.
   */
  public static final String TRANSIENT_ACTIVITY_FLAG = "com.lanravo.sdk.TRANSIENT_ACTIVITY_FLAG";

  /**
   * Backed by a HandlerThread created once in onCreate and reused afterwards; SurfaceTexture frame
   * callbacks are delivered on its looper, not on the GL or UI thread.
   */
  private Handler mHandler;
  private ActivityBroadcastReceiver mBroadcastReceiver;
  private IntentFilter mIntentFilter;

  // shows the frames of the VirtualDisplay the game is presented on.
  private GLSurfaceView mGLSurfaceView;

  private GamePresentation mGamePresentation;
  private View mGameView;
  /**
   * Maps touch-device axis units to display pixels and is set in createVirtualDisplay; it stays
   * the identity when no input device with motion ranges is found, so touches then pass through
   * unscaled.
   */
  private Matrix mEventMatrix = new Matrix();
  private EventForwardingView mEventForwardingView;
  private ViewGroup mGameViewHolder;
  /**
   * Weak so the singleton does not keep a finished activity reachable; getInstance replaces it on
   * every call and onDestroy clears it.
   */
  private WeakReference<Activity> mGameActivity;

  // Counts drawn frames; used to record only every other frame on fast displays.
  private long mFrameNum;

  // The current replay video streaming surface.
  private WindowSurface mRecordingWindowSurface;
  /**
   * Volatile because the stop broadcast clears it on the main thread, queued runnables and
   * destroyContext write it on the GL thread, and onDrawFrame reads it.
   */
  private volatile boolean mIsRecording;

  // The width and height of the replay video resolution.
  private int mVideoWidth;
  private int mVideoHeight;

  // The EglCore for replay recording.
  private EglCore mEglCore;

  // The time of the last pause or resume.
  private long mPauseTime;
  // Time spent paused, during a recording.
  private long mPresentationTimeDelta;

  // The GLSurfaceView's context, made current again after drawing into the recording surface.
  private EGLContext mDrawingContext;
  // Used to drop every other recorded frame on high refresh rate displays.
  private double mDisplayFps;

  /**
   * Runs on the GLSurfaceView's GL thread and also serves as the frame listener of the
   * VirtualDisplay's SurfaceTexture, so that each new frame leads to one render call in when-dirty
   * mode.
   */
  class GameRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      mOpenGLInited = true;

      // Any older SurfaceTexture was bound to a texture of an earlier context, so it is released
      // here and rebuilt with the current texture id in onSurfaceChanged.
      if (mVDSurfaceTexture != null) {
        mVDSurfaceTexture.release();
      }
      mVDSurfaceTexture = null;

      // destroyContext nulls mFullFrameBlit, so the blit program and its external texture are
      // rebuilt only after the context was lost; while the context is preserved they are reused.
      if (mFullFrameBlit == null) {
        mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        // texture that receives the VirtualDisplay frames.
        mTextureId = mFullFrameBlit.createTextureObject();
      }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onSurfaceChanged(GL10 gl, final int width, final int height) {
      // Built on the context current on this thread, the one made in createContext, so surfaces
      // made from this core later draw with the same GL objects, including mTextureId; the
      // recording receiver builds it the same way if it gets there first.
      if (mEglCore == null) {
        mEglCore = new EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE);
      }

      if (mVirtualDisplay == null) {
        // Orientation follows the GL surface's shape: a 2340x1080 surface gives landscape, while a
        // square or taller one gives portrait.
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (width > height) {
          orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
          orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        createVirtualDisplay(orientation == Configuration.ORIENTATION_LANDSCAPE);
      }
      // The VirtualDisplay renders into a Surface wrapping the external texture; the buffer size
      // is the oriented pixel size from createVirtualDisplay, and frame callbacks arrive on
      // mHandler.
      if (mVDSurfaceTexture == null) {
        mVDSurfaceTexture = new SurfaceTexture(mTextureId);
        mVDSurfaceTexture.setDefaultBufferSize(mWidthPixels, mHeightPixels);
        Surface surface = new Surface(mVDSurfaceTexture);
        mVirtualDisplay.setSurface(surface);

        // listen for the VirtualDisplay's surface texture to have data
        mVDSurfaceTexture.setOnFrameAvailableListener(this, mHandler);
      }

      if (mGamePresentation == null) {

        // Posted to the UI thread because views and the Presentation must be handled there;
        // mIsDrawing turns true only after show, so until then onDrawFrame just latches frames.
        mGLSurfaceView.post(new Runnable() {
          @Override
          public void run() {
            // the game view holder matches the size of the GL surface view.
            mGameViewHolder.setRight(width);
            mGameViewHolder.setBottom(height);

            mGamePresentation = new GamePresentation(mGameActivity.get(), mVirtualDisplay.getDisplay());

            // Shifts the forwarding view back by the GL view's offset in the window, so its
            // coordinates start at the GL view's top-left; its height is then set to the holder's.
            int[] loc = {0, 0};
            mGLSurfaceView.getLocationInWindow(loc);
            mEventForwardingView.setTranslationX(-loc[0]);
            mEventForwardingView.setTranslationY(-loc[1]);
            mEventForwardingView.setBottom(mEventForwardingView.getTop() + mGameViewHolder.getHeight());

            mGamePresentation.show();
            mIsDrawing = true;
          }
        });
      }

    }

    @Override
    public void onDrawFrame(GL10 gl) {
      // Before the presentation is shown, frames are still latched and dropped, so the
      // SurfaceTexture keeps taking new ones from the display without anything being drawn.
      if (!mIsDrawing) {
        mVDSurfaceTexture.updateTexImage();
        return;
      }

      int height = mGLSurfaceView.getHeight();

      try {
        // latch the frame
        mVDSurfaceTexture.updateTexImage();
        // the timestamp of the frame just latched
        long presentationNanos = mVDSurfaceTexture.getTimestamp();

        // get the transform matrix
        mVDSurfaceTexture.getTransformMatrix(mTempMatrix);

        // The viewport uses the VirtualDisplay's pixel width but the GL view's current height.
        gl.glViewport(0, 0, mWidthPixels, height);

        // blit the framebuffer contents.
        mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);

        gl.glFlush();

        if (mIsRecording) {
          // At 60 fps only frames with an even mFrameNum are recorded, roughly 30 per second;
          // below 48 fps every drawn frame is recorded.
          if (mDisplayFps < 48.0 || (mFrameNum & 0x1) == 0) {
            if (mRecordingWindowSurface != null) {
              // The GL view's draw surface is saved so it can be made current again once the frame
              // has gone to the recording surface.
              EGLSurface surface = mEGL10.eglGetCurrentSurface(EGL10.EGL_DRAW);

              mRecordingWindowSurface.makeCurrent();
              // Subtracting the time spent stopped keeps the video timeline continuous: a frame at
              // 40 s after a 15 s stop is stamped 25 s.
              mRecordingWindowSurface.setPresentationTime(presentationNanos - mPresentationTimeDelta);

              // clear before drawing into the recording surface.
              GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
              GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);

              // The recording viewport is the video size from the recording broadcast, not the
              // screen size, so the same texture is scaled into the video frame.
              GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
              // blit the framebuffer contents.
              mFullFrameBlit.drawFrame(mTextureId, mTempMatrix);

              mRecordingWindowSurface.swapBuffers();

              // make the GL surface view's surface current again.
              mEGL10.eglMakeCurrent(mEGLDisplay, surface, surface, mDrawingContext);
            }
          }
        }

        // Only frames that reach the drawing path are counted, so the parity check alternates
        // among drawn frames.
        ++mFrameNum;

      }
      catch (RuntimeException re) {
        // A failing frame is logged and skipped; the renderer goes on with the next frame, and
        // recording stays on.
        ContraUtils.log(TAG, "e", re, "drawing a replay frame");
      }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
      // a new frame is available, ask for it to be drawn
      if (mGLSurfaceView != null) {
        // With RENDERMODE_WHEN_DIRTY this request is what drives onDrawFrame, one request per
        // frame from the VirtualDisplay.
        mGLSurfaceView.requestRender();
      }
    }
  }

  /**
   * Set on the UI thread once the presentation is shown, cleared on the GL thread in
   * destroyContext, and read in onDrawFrame.
   */
  private volatile boolean mIsDrawing;

  // receives the frames of the VirtualDisplay.
  private SurfaceTexture mVDSurfaceTexture;

  // the GLES object used to blit.
  private FullFrameRect mFullFrameBlit;
  // the texture id for the VD SurfaceTexture
  private int mTextureId;

  /**
   * 4x4 texture transform of the SurfaceTexture, refilled on each frame and used for both the
   * screen blit and the recording blit.
   */
  private float[] mTempMatrix = new float[16];

  /**
   * True between onResume and onPause; recording broadcasts that arrive while it is false are
   * ignored.
   */
  private boolean mIsRunning;

  /**
   * Decided in onCreate; once it is true, onCreate returns at its first check on later calls, so
   * pass-through lasts for the life of the singleton.
   */
  private boolean mPassThrough = false;

  /**
   * Frame period from the display refresh rate: 60 Hz gives round(1e9 / 60) = 16666667 ns.
   */
  private long mRefreshPeriodNanos;
  /**
   * Oriented pixel size of the VirtualDisplay content, set in createVirtualDisplay and used for
   * the texture buffer and the screen viewport.
   */
  private int mWidthPixels;
  private int mHeightPixels;
  private VirtualDisplay mVirtualDisplay;

  private boolean mOpenGLInited = false;
  /**
   * Captured by the context factory so onDrawFrame can restore the GL view's surface after
   * recording.
   */
  private EGL10 mEGL10;
  private EGLDisplay mEGLDisplay;

  /**
   * Called for the GL surface view after setContentView registers this listener.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // keep the game view holder and the forwarding view aligned with the GL surface view.
    mGameViewHolder.setTop(top);
    mGameViewHolder.setBottom(bottom);
    mEventForwardingView.setBottom(bottom);
  }

  /**
   * Registered with the local broadcast manager in onCreate; it handles two actions, starting and
   * stopping replay recording.
   */
  private class ActivityBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
      if (!mIsRunning) return;

      // The work is queued onto the GL thread because the EglCore and the WindowSurface must be
      // created against that thread's current context; recording is flagged on only after the
      // surface exists.
      if (intent.getAction().equals("com.lanravo.replay.recording.new_recording_surface")) {

        mGLSurfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {

            try {

              Surface surface = intent.getParcelableExtra("surface");
              if (mEglCore == null) {
                mEglCore = new EglCore(EGL14.eglGetCurrentContext(), EglCore.FLAG_RECORDABLE);
              }

              // A second new-surface broadcast replaces the previous recording surface, and its
              // EGL surface is released first.
              if (mRecordingWindowSurface != null) {
                mRecordingWindowSurface.release();
              }

              mRecordingWindowSurface = new WindowSurface(mEglCore, surface, false);

              Point size = intent.getParcelableExtra("surface_size");
              // keep the aspect ratio of the GL surface view, height rounded to a multiple of 16
              size.y = (int) (size.x * (double) mGLSurfaceView.getHeight() / mGLSurfaceView.getWidth());
              size.y = (int) Math.round(size.y / 16.0) * 16;

              mVideoWidth = size.x;
              mVideoHeight = size.y;
              mIsRecording = true;

            } catch (RuntimeException re) {
              // A failure here leaves mIsRecording as it was, so a first start that fails does not
              // turn recording on.
              ContraUtils.log(TAG, "e", re, "starting a replay recording");
            }
          }
        });
      } else if (intent.getAction().equals("com.lanravo.replay.recording.stop_recording_service")) {
        // ignore a stop request when not recording.
        if (!mIsRecording) {
          return;
        }

        // Cleared at once on this thread so onDrawFrame stops drawing into the recording surface;
        // the surface itself is released later on the GL thread.
        mIsRecording = false;
        mGLSurfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {
            // Holds the same lock as onPause while resetting the pause bookkeeping, so the next
            // recording starts with no time offset.
            synchronized (GameActivityDelegate.this) {
              mPauseTime = 0;
              mPresentationTimeDelta = 0;

              if (mRecordingWindowSurface != null) {
                mRecordingWindowSurface.release();
              }
              mRecordingWindowSurface = null;
            }
          }
        });
      }
    }
  }

  /**
   * Private so instances come only from getInstance.
   */
  private GameActivityDelegate() {
  }

  private static GameActivityDelegate sInstance;
  /**
   * Creates the one instance on first use; every call rebinds it to the given activity, so the
   * most recent caller owns the delegate.
   */
  public static synchronized GameActivityDelegate getInstance(Activity activity) {
    if (sInstance == null) {
      sInstance = new GameActivityDelegate();
    }

    sInstance.mGameActivity = new WeakReference<>(activity);
    return sInstance;
  }

  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  public void onCreate() {
    if (mPassThrough) return;

    // LG H9 devices and pre-Lollipop devices use passthrough
    if (Build.MANUFACTURER.equalsIgnoreCase("LGE")
        && Build.MODEL.startsWith("LG-H9")) {
      mPassThrough = true;
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      mPassThrough = true;
    } else if (!mGameActivity.get().getIntent().getBooleanExtra(TRANSIENT_ACTIVITY_FLAG, false)) {
      mPassThrough = false;
    } else if (mGameActivity.get().getPackageName().contains("appium")) {
      mPassThrough = true;
    }
    if (mPassThrough) return;

    // Registered through the application context, so it is tied to the app rather than to the
    // activity instance.
    mBroadcastReceiver = new ActivityBroadcastReceiver();
    mIntentFilter = new IntentFilter("com.lanravo.replay.recording.new_recording_surface");
    mIntentFilter.addAction("com.lanravo.replay.recording.stop_recording_service");

    // listen for when the current recording service tells us it has made a new
    // recording surface, or when it wants us to stop recording.
    LocalBroadcastManager.getInstance(mGameActivity.get().getApplicationContext()).registerReceiver(mBroadcastReceiver, mIntentFilter);

    // need a thread/Looper to listen for texture frames.
    if (mHandler == null) {
      HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
      handlerThread.start();
      mHandler = new Handler(handlerThread.getLooper());
    }

    mGLSurfaceView = new GLSurfaceView(mGameActivity.get().getApplicationContext());
    mGLSurfaceView.setEGLContextClientVersion(2);
    // Asks to keep the EGL context across pauses; when the device still drops it, destroyContext
    // tears down the GL and display state so it is rebuilt on the next surface.
    mGLSurfaceView.setPreserveEGLContextOnPause(true);

    // override GLSurfaceView's EGLContextFactory so that we keep hold of the context.
    mGLSurfaceView.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
                                          private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

                                          @Override
                                          public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                                            LanravoPreferences.instance();

                                            // hold on to the EGL state to restore the drawing surface after recording
                                            mEGL10 = egl;
                                            mEGLDisplay = display;
                                            // Requests an OpenGL ES 2 context with an attribute
                                            // list of key-value pairs ended by EGL_NONE, and keeps
                                            // it for restoring after recording frames.
                                            mDrawingContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
                                            return mDrawingContext;
                                          }

                                          @Override
                                          public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                                            // After the context is gone, the blit, the drawing and
                                            // recording flags and the VirtualDisplay are reset so
                                            // that onSurfaceCreated and onSurfaceChanged rebuild
                                            // them in order.
                                            egl.eglDestroyContext(display, context);
                                            // forces a recreation of the blit object.
                                            mFullFrameBlit = null;
                                            mIsDrawing = false;
                                            mIsRecording = false;
                                            mVirtualDisplay.release();
                                            mVirtualDisplay = null;
                                            // The recording core shares the destroyed context, so the next
                                            // context gets a new one.
                                            if (mEglCore != null) {
                                              mEglCore.release();
                                              mEglCore = null;
                                            }
                                            // The presentation sits on the released display, so it is dismissed and
                                            // onSurfaceChanged shows a new one on the next display.
                                            final GamePresentation presentation = mGamePresentation;
                                            mGamePresentation = null;
                                            if (presentation != null) {
                                              // destroyContext runs on the GL thread, so
                                              // dismissing the dialog is posted to the main
                                              // looper.
                                              new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                  presentation.dismiss();
                                                }
                                              });
                                            }
                                          }
                                        }
    );


    GameRenderer renderer = new GameRenderer();
    // setRenderMode is called after setRenderer, which GLSurfaceView requires.
    mGLSurfaceView.setRenderer(renderer);
    // render only when a new frame arrives from the VirtualDisplay.
    mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

  }

  /**
   * Called from onSurfaceChanged on the GL thread; it returns early when a display already exists,
   * so the size, refresh rate and touch scale are fixed until destroyContext releases it.
   */
  private void createVirtualDisplay(boolean landscape) {
    if (mVirtualDisplay != null) return;

    // need the original sizes to properly transform the touch events.
    DisplayManager dm = (DisplayManager) mGameActivity.get().getSystemService(Context.DISPLAY_SERVICE);
    // Uses display 0, the default display, for size, density and refresh rate.
    Display display = dm.getDisplay(0);
    Point size = new Point();
    display.getRealSize(size);
    mWidthPixels = size.x;
    mHeightPixels = size.y;
    DisplayMetrics metrics = new DisplayMetrics();
    display.getRealMetrics(metrics);
    mDisplayFps = display.getRefreshRate();
    // A 60 Hz panel gives a refresh period of 16666667 ns, and mDisplayFps of 60 makes onDrawFrame
    // record every other frame.
    mRefreshPeriodNanos = Math.round(1e9 / mDisplayFps);

    // Oriented from the real metrics: 1080x2340 metrics become 2340x1080 for landscape and stay
    // 1080x2340 for portrait.
    if (landscape) {
      mWidthPixels = Math.max(metrics.heightPixels, metrics.widthPixels);
      mHeightPixels = Math.min(metrics.heightPixels, metrics.widthPixels);
    } else {
      mWidthPixels = Math.min(metrics.heightPixels, metrics.widthPixels);
      mHeightPixels = Math.max(metrics.heightPixels, metrics.widthPixels);
    }
    int dens = metrics.densityDpi;

    int[] deviceIds = InputDevice.getDeviceIds();
    // take the first touchscreen we find.
    InputDevice indev = findTouchScreenDevice(deviceIds);
    if (indev == null) {
      indev = findMotionRangeDevice(deviceIds);
    }
    if (indev != null) {
      InputDevice.MotionRange xaxis = indev.getMotionRange(MotionEvent.AXIS_X);
      InputDevice.MotionRange yaxis = indev.getMotionRange(MotionEvent.AXIS_Y);

      // match the input axes to the display orientation, then scale events to pixels.
      if (landscape) {
        if (xaxis.getMax() > yaxis.getMax()) {
          xaxis = indev.getMotionRange(MotionEvent.AXIS_X);
          yaxis = indev.getMotionRange(MotionEvent.AXIS_Y);
        } else {
          xaxis = indev.getMotionRange(MotionEvent.AXIS_Y);
          yaxis = indev.getMotionRange(MotionEvent.AXIS_X);
        }
      } else {
        if (yaxis.getMax() > xaxis.getMax()) {
          xaxis = indev.getMotionRange(MotionEvent.AXIS_X);
          yaxis = indev.getMotionRange(MotionEvent.AXIS_Y);
        } else {
          xaxis = indev.getMotionRange(MotionEvent.AXIS_Y);
          yaxis = indev.getMotionRange(MotionEvent.AXIS_X);
        }
      }
      // Scale from axis units to pixels: an x axis with max 4095 on a 1080-pixel width gives 1080
      // / 4096, about 0.264, and an axis max of 1079 gives 1.0.
      float xScale = mWidthPixels / (xaxis.getMax() + 1f);
      float yScale = size.y / (yaxis.getMax() + 1f);
      mEventMatrix.setScale(xScale, yScale);
    }

    // Creates a presentation-capable display that shows only its own content, with no surface yet;
    // onSurfaceChanged attaches the SurfaceTexture's surface afterwards.
    mVirtualDisplay = dm.createVirtualDisplay("lanravo", mWidthPixels, size.y, dens, null, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);

  }

  /**
   * Returns the first device whose sources include the touchscreen bit, or null if none does.
   */
  private InputDevice findTouchScreenDevice(int[] deviceIds) {
    for (int id : deviceIds) {
      InputDevice indev = InputDevice.getDevice(id);
      if ((indev.getSources() & InputDevice.SOURCE_TOUCHSCREEN) != 0) {
        return indev;
      }
    }

    return null;
  }

  /**
   * Fallback used when no touchscreen is found: the first device that reports any motion range, or
   * null.
   */
  private InputDevice findMotionRangeDevice(int[] deviceIds) {
    for (int id : deviceIds) {
      InputDevice indev = InputDevice.getDevice(id);
      if (indev.getMotionRanges() != null && !indev.getMotionRanges().isEmpty()) {
        return indev;
      }
    }

    return null;
  }

  /**
   * Static, so the flag and the overlay outlive a single activity; setSyncMatchInProgress sets the
   * flag and cleanupSyncMatchState clears it.
   */
  private static boolean mIsSyncMatchInProgress;
  public static void setSyncMatchInProgress() {
    GameActivityDelegate.mIsSyncMatchInProgress = true;
  }

  private static View mSyncOverlayView;
  /**
   * Clears the flag, hides any overlay view and drops the overlay's static instance.
   */
  public static void cleanupSyncMatchState() {
    mIsSyncMatchInProgress = false;
    if (mSyncOverlayView != null) {
      mSyncOverlayView.setVisibility(View.GONE);
    }
    SyncOverlayView.clearInstance();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void onResume() {
    // The resume time is stored as well, so mPauseTime holds whichever of pause or resume happened
    // last.
    mPauseTime = System.nanoTime();

    if (mGLSurfaceView != null) {
      mGLSurfaceView.onResume();
    }

    if (mIsSyncMatchInProgress) {
      YojimboSyncBridge.onActivityResumed();
    }

    ContraUtils.log(TAG, "d", "RESUME");
    mIsRunning = true;
  }

  /**
   * Synchronized on the delegate, the same lock taken by the stop-recording runnable.
   */
  public synchronized void onPause() {
    mIsRunning = false;
    mPauseTime = System.nanoTime();
    if (mGLSurfaceView != null) {
      mGLSurfaceView.onPause();
    }

    if (mIsSyncMatchInProgress) {
      YojimboSyncBridge.onActivityPaused();
    }

    ContraUtils.log(TAG, "d", "PAUSE");
  }

  public void onStop() {
    ContraUtils.log(TAG, "d", "STOP");
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void onRestart() {
    if (mPassThrough) return;
    // onRestart follows onStop and comes before onResume, so mPauseTime still holds the pause
    // time: a pause at 10 s and a restart at 25 s add 15 s to the offset subtracted from recorded
    // timestamps.
    mPresentationTimeDelta += (System.nanoTime() - mPauseTime);
  }

  // puts the game view into a holder shown on the presentation, with the GL surface view
  // and the event forwarding view as the activity's content.
  public void setContentView(View view) {
    if (mPassThrough) {
      ((LanravoActivityInterface) mGameActivity.get()).setContentViewInternal(view);
      return;
    }

    // The holder built below is not attached to the activity; GamePresentation.onCreate moves it
    // onto the VirtualDisplay, while the activity shows only the GL view.
    mGameView = view;

    FrameLayout topView = new FrameLayout(mGameActivity.get());
    FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    FrameLayout holder = new FrameLayout(mGameActivity.get());
    holder.setLayoutParams(fillParent);

    holder.addView(view);

    mGameViewHolder = holder;
    topView.addView(mGLSurfaceView);

    // The sync overlay is attached to the holder, so it is rendered on the VirtualDisplay along
    // with the game.
    if (mIsSyncMatchInProgress &&
        mGameActivity != null && mGameActivity.get() != null) {
      if (LanravoPreferences.instance().getSyncAnalyticsStatus() > 0) {
       mSyncOverlayView = SyncOverlayView.getInstance(mGameActivity.get(), holder);
       YojimboSyncBridge.startAnalytics();
      }
    }

    mEventForwardingView = new EventForwardingView(mGameActivity.get());
    ((LanravoActivityInterface) mGameActivity.get()).setContentViewInternal(topView);
    // Added after the main content so it lies above the GL view and receives input first, then
    // passes it to the holder.
    mGameActivity.get().addContentView(mEventForwardingView, fillParent);

    mEventForwardingView.setScaleY(1);

    // From here on, layout changes of the GL view resize the holder and the forwarding view.
    mGLSurfaceView.addOnLayoutChangeListener(this);
    GameUtils.gameIsReady();
  }

  public void setContentView(int layoutResID) {
    if (mPassThrough) {
      ((LanravoActivityInterface) mGameActivity.get()).setContentViewInternal(layoutResID);
      return;
    }

    // Inflated with no parent, then handled like a view passed in directly.
    View view = mGameActivity.get().getLayoutInflater().inflate(layoutResID, null);
    setContentView(view);
  }

  public View findViewById(int id) {
    if (mPassThrough) {
      return ((LanravoActivityInterface) mGameActivity.get()).findViewByIdInternal(id);
    }

    // Searches only the holder, which by now may sit on the presentation rather than in the
    // activity.
    return mGameViewHolder.findViewById(id);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  // destroy the Presentation and View, clean up references.
  public void onDestroy() {
    if (mGamePresentation != null) {
      mGamePresentation.dismiss();
      mGamePresentation = null;
    }

    mGameViewHolder = null;

    mGLSurfaceView = null;
    mEventForwardingView = null;

    LocalBroadcastManager.getInstance(mGameActivity.get()).unregisterReceiver(mBroadcastReceiver);
    mGameActivity = null;
  }

  /**
   * Shows the game holder on the VirtualDisplay; key events reaching it are passed to the activity
   * and always reported as handled.
   */
  private class GamePresentation extends Presentation {

    public GamePresentation(Context outerContext, Display display) {

      super(outerContext, display);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
      mGameActivity.get().dispatchKeyEvent(event);
      return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
      mGameActivity.get().onKeyDown(keyCode, event);
      return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
      mGameActivity.get().onKeyUp(keyCode, event);
      return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // A view can have only one parent, so the holder is detached from any previous one before it
      // becomes this dialog's content.
      ViewParent vp = mGameViewHolder.getParent();
      if (vp instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) vp;
        vg.removeView(mGameViewHolder);
      }
      // shows the game view holder on the presentation.
      setContentView(mGameViewHolder);
      // Sizes the holder to the GL view so the game lays out at the size the screen shows.
      mGameViewHolder.setTop(0);
      mGameViewHolder.setBottom(mGLSurfaceView.getHeight());
      mGameViewHolder.setRight(mGLSurfaceView.getWidth());

      // Not cancelable, so back presses do not dismiss the presentation.
      setCancelable(false);
    }

  }

  /**
   * Receives input on top of the GL surface view and forwards it to the game view holder,
   * scaling touch events to the VirtualDisplay coordinates.
   */
  private class EventForwardingView extends View {
    public EventForwardingView(Context context) {
      super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      // Touch events are scaled in place by mEventMatrix before dispatch; the other dispatch
      // methods below pass their events to the holder unchanged.
      event.transform(mEventMatrix);
      return mGameViewHolder.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
      return mGameViewHolder.dispatchDragEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
      return mGameViewHolder.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      return mGameViewHolder.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
      return mGameViewHolder.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
      return mGameViewHolder.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
      return mGameViewHolder.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
      return mGameViewHolder.dispatchUnhandledMove(focused, direction);
    }


  }

  private static void drawExtra(GL10 gl, long presentationNanos, int width, int height, int top) {
    if ((presentationNanos >> 29) % 4 == 0) return;

    gl.glClearColor(.78f, 0.f, 0f, 1.0f);
    gl.glEnable(GL10.GL_SCISSOR_TEST);
    gl.glScissor(height / 2, top - (int) (height * 1.5), width, height);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    gl.glDisable(GL10.GL_SCISSOR_TEST);
  }

  /**
   * Returns false only for the three landscape values checked; any other requested orientation,
   * and a missing activity, count as portrait.
   */
  private boolean isPortrait() {
    boolean portrait = true;
    if (mGameActivity != null && mGameActivity.get() != null) {
      int orientation = mGameActivity.get().getRequestedOrientation();
      if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
          orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
          orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
        portrait = false;
      }
    }

    return portrait;
  }

  /**
   * Returns true when no instance exists yet.
   */
  static boolean isPortraitOrientation() {
    return (sInstance != null ? sInstance.isPortrait() : true);
  }
}
