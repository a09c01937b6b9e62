/*
 * Connects an Android GL surface to a native engine. Callbacks from the UI thread and other
 * threads only set flags or append to locked lists. onDrawFrame, on the GL thread, then turns them
 * into native calls before drawing the frame. Static helpers reach the current instance through
 * sZallavikRenderer and cover several jobs: sound through a SoundPool, music through one
 * MediaPlayer per file name, alert dialogs whose answers wait in static fields until the next
 * frame, ad views, device and locale data, preferences and root checks. The constructor must run
 * before any helper that reads sZallavikRenderer or cb.
 */
package com.zallavik.adragine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import com.chartboost.sdk.Chartboost;
import com.google.ads.AdRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that turns events arriving on other threads into per-frame queues and flags, then
 * passes them to native code on the GL thread in onDrawFrame. The static helpers reach the current
 * instance through sZallavikRenderer.
 */
public class ZallavikRenderer implements GLSurfaceView.Renderer,
    MediaPlayer.OnCompletionListener {
    
    /* NATIVE METHODS */
    
    // gl state and framework
    protected static native void nativeCreate(AssetManager assetManager);
    protected static native int nativeAppWillExitOnHardwareBackPressed();
    protected static native void nativeOnHardwareBackPressed();
    protected static native void nativePause();
    protected static native void nativeResume();
    protected static native void nativeDone();
    protected static native void nativeInit();
    protected static native void nativeResize(int width, int height, float density);
    protected static native void nativeBeginFrame();
    protected static native void nativeRender();
    protected static native void nativeUpdate();
    protected static native void nativeResetState();
    protected static native void nativeFinishFrame();
    
    // in-app purchases
    protected static native void nativeConfirmPurchase(String productIdentifier);
    protected static native int nativeProductIdentifierIsRegisteredConsumable(String productIdentifier);
    
    // touches and keyboard
    protected static native void nativeMotionEvent(float x, float y, int type/*ACTION_DOWN(0), ACTION_UP(1), ACTION_MOVE(2)*/, int hset, float hx, float hy, int extra);
    /**
     * onDrawFrame passes wasAnswered and asking as 1 for true and 0 for false.
     */
    protected static native void nativeTextInputAlertCallback(String identifier, int wasAnswered, String answer, int asking);
    
    
    protected static native void nativeTest();
    protected static native void nativeUpdateAndRender();
    protected static native void nativeClearFrame();
    
    protected static native void nativeCheckForGLError();
    
    
    /* ATTRIBUTES */
    
    public ZallavikGLSurfaceView mGLSurfaceView = null;
    /**
     * Read in onDrawFrame, which calls nativePause first in the next drawn frame and then clears
     * it.
     */
    public boolean mNextFramePause;
    /**
     * Handled after any queued resizes in the same frame, so native code resumes with the latest
     * size.
     */
    public boolean mNextFrameResume;
    /**
     * Handled after queued purchases and touches, so those events reach native code before its
     * state is reset.
     */
    public boolean mNextFrameStateReset;
    /**
     * Product identifiers waiting for nativeConfirmPurchase; the list is locked on itself and
     * emptied in each drawn frame.
     */
    public ArrayList<String> mNextFrameConfirmPurchase;
    /**
     * Flat list of width, height pairs from onSurfaceChanged, read two at a time; it is also the
     * lock held while mClearAllBuffers is set there.
     */
    public ArrayList<Integer> mNextFrameSurfaceChanged;
    /**
     * Count of frames that still begin by painting the whole screen black: 10 after surface
     * creation, 50 after each size change.
     */
    public int mClearAllBuffers;
    /**
     * Guard on the native frame steps: they run only while this is zero or less, and it is raised
     * before them and lowered after.
     */
    public int mDrawsInProgress;

    /* ATTRIBUTES FOR MUSIC AND SOUND MANAGEMENT */
    public SoundPool mSoundPool;
    public SparseIntArray mSoundStreams; // latest stream ID of each sound ID
    public MediaPlayer mMediaPlayer;
    
    /**
     * A queued touch whose fields go unchanged to nativeMotionEvent; type uses the action codes
     * noted on that method.
     */
    static protected class MotionEvent
    {
        float x;
        float y;
        int type;
        int hset;
        float hx;
        float hy;
        int extra;
    }

    /**
     * Parallel to mMediaPlayersFilenames: the player at index i plays the asset named at index i.
     * androidMusicPlay adds to both together while holding the lock on this list.
     */
    public ArrayList<MediaPlayer> mMediaPlayers;
    public ArrayList<String> mMediaPlayersFilenames;
    /**
     * Touches waiting for the next drawn frame; the list is locked on itself.
     */
    public ArrayList<MotionEvent> mNextFrameMotionEvent;
    /**
     * When set, onDrawFrame calls nativeOnHardwareBackPressed once on the GL thread and clears it.
     */
    public boolean mCallHardwareBackPressed;
    
    /**
     * Each constructor call overwrites this, so the static helpers act on the last renderer built.
     */
    public static ZallavikRenderer sZallavikRenderer; // the current renderer instance
    
    
    /* CONSTRUCTOR */
    
    public ZallavikRenderer(ZallavikGLSurfaceView mainView) {
        super();
        mGLSurfaceView = mainView;
        
        mNextFramePause = false;
        mNextFrameResume = false;
        mNextFrameStateReset = false;
        mNextFrameConfirmPurchase = new ArrayList<String>();
        mNextFrameSurfaceChanged = new ArrayList<Integer>();
        sZallavikRenderer = this;
        
        mMediaPlayer = null;
        mMediaPlayers = new ArrayList<MediaPlayer>();
        mMediaPlayersFilenames = new ArrayList<String>();
        mNextFrameMotionEvent = new ArrayList<MotionEvent>();
        mCallHardwareBackPressed = false;
        // At most 8 streams play at once, on the music audio stream.
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        mSoundStreams = new SparseIntArray();
        
        // text input
        tiaIdentifier = "";
        tiaYesNoQuestion = false;
        tiaWasAnswered = false;
        tiaAnswer = "";
        tiaAsking = false;
        tiaTransmit = false;
        
        // chartboost
        cb = Chartboost.sharedChartboost();
        cb.onCreate(FullscreenActivity.instance, FullscreenActivity.sChartboostAppId, FullscreenActivity.sChartboostAppSignature, null);
        cb.startSession();
    }
    
    
    /* RENDERER METHODS */
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This runs on the GL thread each time a surface is created. Native create and init happen
        // here, the frame guard is reset, and the next 10 frames clear to black.
        nativeCreate(FullscreenActivity.assetManager);
        nativeInit();
        mDrawsInProgress = 0;
        mClearAllBuffers = 10;
    }

    /**
     * The size is not passed to native code here but queued for the next drawn frame, so it
     * reaches native code in frame order. Two changes before a frame, 800x480 then 480x800, give
     * [800, 480, 480, 800] and two resizes in that order.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        synchronized(mNextFrameSurfaceChanged)
        {
            mNextFrameSurfaceChanged.add(w);
            mNextFrameSurfaceChanged.add(h);
            mClearAllBuffers = 50;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // While the countdown lasts, the screen is cleared and a full black quad is drawn with
        // fixed-function GL before the normal frame. Scissor and stencil are disabled first so
        // neither limits the clear or the quad.
        if(mClearAllBuffers > 0)
        {
            mClearAllBuffers--;
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            gl.glDisable(GL10.GL_STENCIL_TEST);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glLoadIdentity();
            
            // Corners span -1 to 1 on both axes; in triangle-strip order they form two triangles
            // covering that square.
            float bboxdata[] =
            {
                   -1.0f, -1.0f,	// bottom left
                    1.0f, -1.0f,	// bottom right
                   -1.0f,  1.0f,    // top left
                    1.0f,  1.0f,	// top right
            };

            // 8 floats at 4 bytes each make 32 bytes, in native byte order, in a direct buffer as
            // glVertexPointer needs.
            ByteBuffer vbb = ByteBuffer.allocateDirect(bboxdata.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            FloatBuffer bboxbuffer = vbb.asFloatBuffer();
            bboxbuffer.put(bboxdata);
            // Rewinds so GL reads from the first vertex.
            bboxbuffer.position(0);
            gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bboxbuffer);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glFlush();
        }
        
        // skip this frame if a previous draw is still in progress
        if(mDrawsInProgress <= 0)
        {
            mDrawsInProgress++;
            // Order of work in a drawn frame: pause, queued resizes, resume, purchases, touches,
            // state reset, text-input answer, back key, then the native frame.
            if(mNextFramePause)
            {
                nativePause();
                mNextFramePause = false;
            }
            synchronized(mNextFrameSurfaceChanged)
            {
                if(mNextFrameSurfaceChanged.size() > 0)
                {
                    // The i + 1 bound skips an odd trailing value. Density comes from the current
                    // display metrics, for example 2.0 on a 320 dpi screen.
                    for (int i = 0; i + 1 < mNextFrameSurfaceChanged.size(); i += 2)
                        nativeResize(mNextFrameSurfaceChanged.get(i).intValue(), mNextFrameSurfaceChanged.get(i + 1).intValue(), mGLSurfaceView.getResources().getDisplayMetrics().density);
                    mNextFrameSurfaceChanged.clear();
                }
            }
            if(mNextFrameResume)
            {
                nativeResume();
                mNextFrameResume = false;
            }
            synchronized(mNextFrameConfirmPurchase)
            {
                if(mNextFrameConfirmPurchase.size() > 0)
                {
                    for(int i = 0; i < mNextFrameConfirmPurchase.size(); i++)
                    {
                        nativeConfirmPurchase(new String(mNextFrameConfirmPurchase.get(i)));
                    }
                    mNextFrameConfirmPurchase.clear();
                }
            }
            synchronized(mNextFrameMotionEvent)
            {
                if(mNextFrameMotionEvent.size() > 0)
                {
                    for(int i = 0; i < mNextFrameMotionEvent.size(); i++)
                    {
                        nativeMotionEvent(mNextFrameMotionEvent.get(i).x, mNextFrameMotionEvent.get(i).y, mNextFrameMotionEvent.get(i).type, mNextFrameMotionEvent.get(i).hset, mNextFrameMotionEvent.get(i).hx, mNextFrameMotionEvent.get(i).hy, mNextFrameMotionEvent.get(i).extra);
                    }
                    mNextFrameMotionEvent.clear();
                }
            }
            if(mNextFrameStateReset)
            {
                nativeResetState();
                mNextFrameStateReset = false;
            }
            // Set by a dialog handler on the UI thread and cleared before the call, so each answer
            // is sent once. The handlers set tiaAsking to false before raising this flag.
            if(tiaTransmit)
            {
                tiaTransmit = false;
                nativeTextInputAlertCallback(tiaIdentifier, tiaWasAnswered ? 1 : 0, tiaAnswer, tiaAsking ? 1 : 0);
            }
            if(mCallHardwareBackPressed)
            {
                mCallHardwareBackPressed = false;
                nativeOnHardwareBackPressed();
            }
            // The stencil test is disabled so that it cannot mask the color and depth clear; the
            // stencil buffer itself is not cleared.
            gl.glDisable(GL10.GL_STENCIL_TEST);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            // Native frame steps run in a fixed order: begin, render, update, finish.
            nativeBeginFrame();
            nativeRender();
            nativeUpdate();
            nativeFinishFrame();
            mDrawsInProgress--;
        }
    }
    
    
    /* OTHER METHODS */
    
    public static void testMethod()
    {
        Log.v("testMethod", "Hello Java!");
    }
    
    /**
     * Loads an asset into the sound pool and returns its sound ID. It returns -1 when no pool
     * exists or when opening or loading the asset throws. SoundPool loads asynchronously, so a
     * play right after this may not sound.
     */
    public static int androidSoundLoad(String filename)
    {
        int soundID = -1;
        Log.w("SoundPool", "load " + filename);
        if(sZallavikRenderer.mSoundPool != null)
        {
            try
            {
                AssetFileDescriptor soundFd = FullscreenActivity.assetManager.openFd(filename);
                // The 1 is SoundPool's load priority argument.
                soundID = sZallavikRenderer.mSoundPool.load(soundFd, 1);
                soundFd.close();
            }
            catch(IOException ex)
            {
                Log.w("SoundPool", ex.getLocalizedMessage());
                soundID = -1;
            }
            catch(Error err)
            {
                Log.w("SoundPool", err.getLocalizedMessage());
                soundID = -1;
            }
        }
        else
            Log.w("SoundPool", "No sound pool exists");
        return soundID;
    }
    
    /**
     * Volumes go straight to SoundPool, which takes 0.0 to 1.0 for each channel.
     */
    public static int androidSoundPlay(int soundID, int multiPlayable, float leftVolume, float rightVolume)
    {
        try
        {
            // multiPlayable is ignored, and each call starts a new stream at priority 1 with no
            // loop. The stream ID returned by play is kept for androidSoundStop, which stops the
            // latest stream of that sound. A return of 1 only means nothing was thrown.
            sZallavikRenderer.mSoundStreams.put(soundID, sZallavikRenderer.mSoundPool.play(soundID, leftVolume, rightVolume, 1, 0, 0.0f));
            return 1;
        }
        catch(Exception ex)
        {
        }
        catch(Error err)
        {
        }
        return 0;
    }
    public static int androidSoundIsPlaying(int soundID)
    {
        return 0;
    }
    /**
     * Stops the stream recorded by the latest androidSoundPlay of this sound; for a sound never
     * played, the lookup gives 0.
     */
    public static int androidSoundStop(int soundID)
    {
        sZallavikRenderer.mSoundPool.stop(sZallavikRenderer.mSoundStreams.get(soundID));
        return 1;
    }
    
    /**
     * Plays a music asset through a MediaPlayer kept for that file name, created on first use and
     * reused afterwards. Returns 1 when the file is already playing, with no restart or volume
     * change, or when it starts. Returns 0 when opening or preparing fails. A nonzero replay makes
     * the track loop.
     */
    public static int androidMusicPlay(String filename, int replay, float leftVolume, float rightVolume)
    {
        synchronized(sZallavikRenderer.mMediaPlayers)
        {
            MediaPlayer mp = null;
            boolean exists = false;
            try
            {
                Log.w("MediaPlayer", "Play file " + filename);
                int count;
                // Each name is recorded only once, so this finds at most one player; if that
                // player is playing, the call ends here.
                for(count = 0; count < sZallavikRenderer.mMediaPlayersFilenames.size(); count++)
                {
                    if(sZallavikRenderer.mMediaPlayersFilenames.get(count).equals(filename))
                    {
                        exists = true;
                        mp = sZallavikRenderer.mMediaPlayers.get(count);
                        if(mp.isPlaying())
                        {
                            return 1;
                        }
                    }
                }
                if(exists == false)
                {
                    mp = new MediaPlayer();
                }
                else
                {
                    // reset puts the reused player back in the idle state, so a new data source
                    // can be set.
                    mp.reset();
                }
                mp.setOnCompletionListener(null);
                AssetFileDescriptor fd = FullscreenActivity.assetManager.openFd(filename);
                // An asset is read by its offset and length within the package file.
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                if(replay != 0)
                {
                    mp.setLooping(true);
                }
                mp.setVolume(leftVolume, rightVolume);
                // prepare blocks the calling thread until the file is ready, while this method
                // holds the lock on mMediaPlayers.
                mp.prepare();
                mp.start();
                // Only a new player is recorded. A reused player that fails later stays recorded
                // and is reset again on the next call.
                if(exists == false)
                {
                    sZallavikRenderer.mMediaPlayers.add(mp);
                    sZallavikRenderer.mMediaPlayersFilenames.add(filename);
                }
                return 1;
            }
            catch(IOException ex)
            {
                Log.w("MediaPlayer", ex.getLocalizedMessage());
            }
            catch(Error err)
            {
                Log.w("MediaPlayer", err.getLocalizedMessage());
            }
            // A new player that failed its first play is released, as it is not recorded.
            if(exists == false && mp != null)
                mp.release();
            return 0;
        }
    }
    /**
     * Returns 1 only when a player exists for the name and is playing; an unknown name gives 0.
     */
    public static int androidMusicIsPlaying(String filename)
    {
        synchronized(sZallavikRenderer.mMediaPlayers)
        {
            int count;
            for(count = 0; count < sZallavikRenderer.mMediaPlayersFilenames.size(); count++)
            {
                if(sZallavikRenderer.mMediaPlayersFilenames.get(count).equals(filename))
                {
                    if(sZallavikRenderer.mMediaPlayers.get(count).isPlaying())
                        return 1;
                    else
                        return 0;
                }
            }
            return 0;
        }
    }

    /**
     * Stops the player for that name and returns 1, or returns 0 if no player was ever made. A
     * stopped player needs reset before it plays again, which androidMusicPlay does.
     */
    public static int androidMusicStop(String filename)
    {
        synchronized(sZallavikRenderer.mMediaPlayers)
        {
            int count;
            for(count = 0; count < sZallavikRenderer.mMediaPlayersFilenames.size(); count++)
            {
                if(sZallavikRenderer.mMediaPlayersFilenames.get(count).equals(filename))
                {
                    sZallavikRenderer.mMediaPlayers.get(count).stop();
                    return 1;
                }
            }
            return 0;
        }
    }
    
    /**
     * Returns the asset's length in bytes, cast to int, or 0 when openFd throws. openFd also
     * throws for an asset stored compressed in the package.
     */
    public static int androidExistsSound(String filename)
    {
        try
        {
            AssetFileDescriptor testFd = FullscreenActivity.assetManager.openFd(filename);
            int fileLength = (int)testFd.getLength();
            testFd.close();
            return fileLength;
        }
        catch(IOException ex)
        {
        }
        catch(Error err)
        {
        }
        return 0;
    }
    
    /**
     * Encodes s as ISO-8859-15 bytes and decodes them with the platform default charset, UTF-8 on
     * Android. For example, "Ã©" becomes bytes C3 A9, which decode to "é". Returns s unchanged if
     * the encoding is unsupported.
     */
    public static String convertFromUTF8(String s)
    {
        try
        {
            return new String(s.getBytes("ISO-8859-15"));
        }
        catch(UnsupportedEncodingException ex)
        {
        }
        return s;
    }
    
    /**
     * State of the single open question: tiaAsking blocks a second question until this one is
     * answered, and tiaTransmit tells onDrawFrame to pass the answer to native code.
     */
    static String tiaIdentifier;
    static boolean tiaYesNoQuestion;
    static boolean tiaWasAnswered;
    static String tiaAnswer;
    static boolean tiaAsking;
    static boolean tiaTransmit;
    
    /**
     * Returns 0 without showing anything if a question is already open; otherwise it posts a
     * dialog with a text field to the UI thread and returns 1. The answer arrives later through a
     * button handler. alertViewStyle 1 masks the input as a password, and
     * textFieldKeyboardTypeStyle 7 asks for an email keyboard.
     */
    public static int tiaAsk(final String identifier, final String title, final String message, final String cancel, final String additional, final int alertViewStyle, final int textFieldKeyboardTypeStyle)
    {
        if(tiaAsking)
            return 0;
        
        // These fields are set on the calling thread before the dialog exists, so tiaAsking is
        // already true when this method returns.
        tiaIdentifier = identifier;
        tiaYesNoQuestion = false;
        tiaWasAnswered = false;
        tiaAnswer = "";
        tiaAsking = true;
        
        final String titleText = ZallavikRenderer.convertFromUTF8(title);
        final String messageText = ZallavikRenderer.convertFromUTF8(message);
        final String cancelText = ZallavikRenderer.convertFromUTF8(cancel);
        final String additionalText = ZallavikRenderer.convertFromUTF8(additional);
        
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                final EditText input = new EditText(FullscreenActivity.context);
                if(alertViewStyle == 1)
                {
                    // The input type goes first: setting it replaces the transformation method.
                    input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    input.setTransformationMethod(new PasswordTransformationMethod());
                }
                if(textFieldKeyboardTypeStyle == 7)
                {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                if(input != null)
                {
                    // The back key or a touch outside the dialog cancels it, which answers as the
                    // negative button does.
                    final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tiaIdentifier = identifier;
                            tiaWasAnswered = false;
                            tiaAnswer = "";
                            tiaAsking = false;
                            tiaTransmit = true; } };
                    // The positive button, labelled with the additional text, reports the field's
                    // text as answered. The negative button, labelled with the cancel text,
                    // reports an empty, unanswered answer.
                    new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText).setView(input).setPositiveButton(additionalText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            tiaIdentifier = identifier;
                            tiaWasAnswered = true;
                            tiaAnswer = input.getText().toString();
                            tiaAsking = false;
                            tiaTransmit = true; } }).setNegativeButton(cancelText, negativeListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE); } }).show();
                }
            }
        });
        
        return 1;
    }
    
    /**
     * Yes/no variant: the answer is "1" for the positive button and "0" for the negative, as
     * for a dialog left with the back key. Both buttons mark the question answered.
     */
    public static int tiaAskWithoutTextInput(final String identifier, final String title, final String message, final String cancel, final String additional)
    {
        if(tiaAsking)
            return 0;
        
        // Same gate as tiaAsk: tiaAsking stays true until a button or a cancel answers.
        tiaIdentifier = identifier;
        tiaYesNoQuestion = true;
        tiaWasAnswered = false;
        tiaAnswer = "";
        tiaAsking = true;
        
        final String titleText = ZallavikRenderer.convertFromUTF8(title);
        final String messageText = ZallavikRenderer.convertFromUTF8(message);
        final String cancelText = ZallavikRenderer.convertFromUTF8(cancel);
        final String additionalText = ZallavikRenderer.convertFromUTF8(additional);
        
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The back key or a touch outside the dialog cancels it, which answers as the
                // negative button does.
                final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tiaIdentifier = identifier;
                        tiaWasAnswered = true;
                        tiaAnswer = "0";
                        tiaAsking = false;
                        tiaTransmit = true;
                    }
                };
                new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText).setPositiveButton(additionalText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tiaIdentifier = identifier;
                        tiaWasAnswered = true;
                        tiaAnswer = "1";
                        tiaAsking = false;
                        tiaTransmit = true;
                    }
                }).setNegativeButton(cancelText, negativeListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }).show();
            }
        });
        
        return 1;
    }
    
    /**
     * An information dialog whose one button only dismisses it. It sets no tia state and skips the
     * tiaAsking check, so several can be open at once.
     */
    public static void tiaAlert(String title, String message, String okay)
    {
        final String titleText = ZallavikRenderer.convertFromUTF8(title);
        final String messageText = ZallavikRenderer.convertFromUTF8(message);
        final String additionalText = ZallavikRenderer.convertFromUTF8(okay);
        
        FullscreenActivity.instance.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    new AlertDialog.Builder(FullscreenActivity.context).setTitle(titleText).setMessage(messageText).setPositiveButton(additionalText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { } }).show();
                }
            });
    }
    
    /**
     * Polled form of the answer flag; it stays set until tiaReset or the next question clears it.
     */
    public static int tiaWasAnswered()
    {
        if(tiaWasAnswered)
            return 1;
        return 0;
    }
    static String tiaGetAnswer()
    {
        return tiaAnswer;
    }
    static String tiaGetIdentifier()
    {
        return tiaIdentifier;
    }
    /**
     * Clears the question so a new one can be asked; tiaTransmit is left unchanged.
     */
    static void tiaReset()
    {
        tiaIdentifier = "";
        tiaYesNoQuestion = false;
        tiaWasAnswered = false;
        tiaAnswer = "";
        tiaAsking = false;
    }

    public static boolean sAdInit = false;
    
    /**
     * Visibility is changed on the UI thread, as Android views require, because callers may be on
     * the GL thread.
     */
    static void adhandlerEnable()
    {
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (sAdInit == false) {
                    sAdInit = true;
                }
                FullscreenActivity.instance.mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    static void adhandlerDisable()
    {
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                FullscreenActivity.instance.mAdView.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Each call requests a new ad for the banner view.
     */
    static void adhandlerRefresh()
    {
        FullscreenActivity.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                FullscreenActivity.instance.mAdView.loadAd(new AdRequest());
            }
        });
    }
    
    public static boolean mShowChartboostMoreApps = false;
    public static Chartboost cb = null;
    
    /**
     * Called directly on the caller's thread, unlike the banner helpers; cb is set by the
     * constructor.
     */
    static void adhandlerShowChartboostMoreApps()
    {
        cb.showMoreApps();
    }
    
    /**
     * The telephony device ID, SIM serial and Android ID are each turned into a string, where null
     * becomes "null", then hashed. The Android ID hash fills the UUID's high 64 bits. In the low
     * 64 bits, the device hash is shifted into the upper half and OR-ed with the SIM hash. The
     * same inputs always give the same string.
     */
    public static String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) FullscreenActivity.context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(
                FullscreenActivity.context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }
    
    /**
     * The manufacturer is left out when the model already starts with it, and the check is
     * case-sensitive. For example, "Maker" with "Maker M1" gives "Maker M1", while "Maker" with
     * "M1" gives "Maker M1" too. A non-empty product name is then added in parentheses.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device_model_name = "";
        if (model.startsWith(manufacturer)) {
            device_model_name += model;
        } else {
            device_model_name += manufacturer + " " + model;
        }
        if(Build.PRODUCT.length() > 0)
            device_model_name += (" (" + Build.PRODUCT + ")");
        return device_model_name;
    }
    
    /**
     * API level 19, for example, gives "android-19".
     */
    public static String getOSVersion() {
        String osversion_name = "android-"
                + Build.VERSION.SDK_INT;
        return osversion_name;
    }
    
    /**
     * Language of the current configuration locale, such as "en".
     */
    public static String getLanguageCode() {
        return FullscreenActivity.context.getResources().getConfiguration().locale.getLanguage();
    }
    
    /**
     * Country of the current configuration locale, such as "US"; it can be empty.
     */
    public static String getCountryCode() {
        return FullscreenActivity.context.getResources().getConfiguration().locale.getCountry();
    }
    
    public static String getPackageName() {
        return FullscreenActivity.context.getPackageName();
    }
    
    /**
     * versionName from the package info, which may be null. Any exception during the lookup gives
     * "unknown".
     */
    public static String getAppVersion() {
        String version;
        try {
            PackageInfo pInfo = FullscreenActivity.context.getPackageManager()
                    .getPackageInfo(FullscreenActivity.context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            version = "unknown";
        }
        return version;
    }
    
    /**
     * preferencesStore opens these lazily and preferencesCommit drops them, so writes build up in
     * one editor until a commit.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    
    /**
     * Stages a string in the shared editor; nothing is saved until preferencesCommit. Any failure
     * is swallowed.
     */
    public static void preferencesStore(String key, String val)
    {
        try
        {
            if(sZallavikRenderer.preferences == null)
            {
                sZallavikRenderer.preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.context);
                sZallavikRenderer.editor = sZallavikRenderer.preferences.edit();
            }
            sZallavikRenderer.editor.putString(new String(key), new String(val));
        }
        catch(Exception ex)
        {
        }
        catch(Error err)
        {
        }
    }
    
    /**
     * Reads the default preferences directly, so values staged but not yet committed are not seen.
     * Returns the stored string, val when the key is absent, or "" if the read throws, as it does
     * for a non-string value.
     */
    public static String preferencesRestore(String key, String val)
    {
        String resultValue = "";
        try
        {
            SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(FullscreenActivity.context);
            resultValue = preferences.getString(new String(key), new String(val));
        }
        catch(Exception ex)
        {
        }
        catch(Error err)
        {
        }
        return resultValue;
    }
    
    /**
     * commit writes synchronously and its result is discarded: 1 only means an editor was open.
     * Clearing both fields makes the next store open a fresh editor.
     */
    public static int preferencesCommit()
    {
        try
        {
            if(sZallavikRenderer.preferences != null)
            {
                // commit & release
                sZallavikRenderer.editor.commit();
                sZallavikRenderer.preferences = null;
                sZallavikRenderer.editor = null;
                return 1;
            }
            else
            {
                return 0;
            }
        }
        catch(Exception ex)
        {
        }
        catch(Error err)
        {
        }
        return 0;
    }
    
    /**
     * The banner hide is posted to the UI thread, while showInterstitial runs at once on the
     * calling thread. Nothing happens when cb was never set.
     */
    public static void showFullscreenBanner()
    {
        Log.v("ZallavikRenderer", "showFullscreenBanner()");
        if(cb != null)
        {
            // CHARTBOOST
            FullscreenActivity.instance.runOnUiThread(new Runnable()
                                                      {
                                                            @Override
                                                            public void run()
                                                            {
                                                                FullscreenActivity.instance.mAdView.setVisibility(View.INVISIBLE);
                                                            }
                                                      });
            cb.showInterstitial();
        }
        
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    }
    
    /**
     * Starts a view intent for the URL from the activity. Only Errors are caught, so an
     * ActivityNotFoundException, thrown when no app handles the URL, propagates.
     */
    public static void openURL(String url)
    {
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            FullscreenActivity.instance.startActivity(i);
        }
        catch(Error err)
        {
        }
    }
    
    /**
     * True if any of three checks finds a sign of root; they run in order and stop at the first
     * match.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }
    
    /**
     * Runs the same checks as isDeviceRooted; returns 42 on a match and 0 otherwise.
     */
    public static int getLAD() {
        if(checkRootMethod1() || checkRootMethod2() || checkRootMethod3())
        {
            return 42;
        }
        return 0;
    }
    
    /**
     * Build.TAGS contains "test-keys" when the system image was signed with test keys rather than
     * release keys.
     */
    public static boolean checkRootMethod1() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Looks for a Superuser app at a fixed system path; an exception counts as not found.
     */
    public static boolean checkRootMethod2() {
        try {
            File file = new File("/system/app/Superuser.apk");
            return file.exists();
        } catch (Exception e) {
        }
        return false;
    }
    
    public static boolean checkRootMethod3() {
        // "which su" prints a path only if an su binary was found
        ArrayList<String> response = executeCommand(SHELL_CMD.check_su_binary);
        // null means the command could not start; an empty list means it printed nothing.
        return response != null && !response.isEmpty();
    }
    
    /**
     * Commands are argument arrays passed straight to exec, with no shell in between.
     */
    public enum SHELL_CMD {
        check_su_binary(new String[] { "/system/xbin/which", "su" });
        String[] command;
        
        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }
    
    /**
     * Starts the command and collects each line of standard output until the stream ends, then
     * destroys the process. Returns null only when exec throws; after a read error it keeps the
     * lines read so far. Standard error is not read.
     */
    public static ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
        String line = null;
        ArrayList<String> fullResponse = new ArrayList<String>();
        Process localProcess = null;
        try {
            localProcess = Runtime.getRuntime().exec(shellCmd.command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                localProcess.getOutputStream()));
        BufferedReader in = new BufferedReader(new InputStreamReader(
                localProcess.getInputStream()));
        try {
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        localProcess.destroy();
        return fullResponse;
    }
}
