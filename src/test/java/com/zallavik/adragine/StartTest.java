/*
 * Checks what the first start leaves behind: the statics set in onCreate, the hidden banner and
 * the Chartboost session. It also checks the engine lines for surface creation, each resize and
 * each frame, and that only the first 50 frames draw with GL.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class StartTest extends AppHost {
    
    @Test
    public void startBuildsTheAppAndDrawsFrames() throws Exception {
        assertSame(mActivity, FullscreenActivity.instance);
        assertSame(mActivity, FullscreenActivity.context);
        assertSame(mActivity.getAssets(), FullscreenActivity.assetManager);
        assertSame(mRenderer, ZallavikRenderer.sZallavikRenderer);
        assertSame(mActivity.mGLSurfaceView, mRenderer.mGLSurfaceView);
        assertEquals(View.INVISIBLE, mActivity.mAdView.getVisibility());
        // startSession is expected as the second message logged under the Chartboost tag.
        assertEquals("startSession", ShadowLog.getLogsForTag("Chartboost").get(1).msg);
        
        // the GL thread's part: the surface is created, shown at two sizes, then drawn
        mRenderer.onSurfaceCreated(mGL, null);
        mRenderer.onSurfaceChanged(mGL, 480, 800);
        mRenderer.onSurfaceChanged(mGL, 800, 480);
        for (int i = 0; i < 3; i++) {
            mRenderer.onDrawFrame(mGL);
        }
        // Each resize is passed on, and the single nativeResume queued by the resume during setup
        // comes before the first frame.
        assertEquals(Arrays.asList("nativeCreate", "nativeInit",
                "nativeResize 480 800 1", "nativeResize 800 480 1", "nativeResume",
                "nativeBeginFrame", "nativeRender", "nativeUpdate", "nativeFinishFrame",
                "nativeBeginFrame", "nativeRender", "nativeUpdate", "nativeFinishFrame",
                "nativeBeginFrame", "nativeRender", "nativeUpdate", "nativeFinishFrame"), engineLines());
    }
    
    @Test
    public void theSurfaceIsClearedBlackWhileTheCountIsPositive() throws Exception {
        showSurface(480, 800);
        // Calls made while showing the surface are dropped, so only drawing calls are counted.
        mGLCalls.clear();
        for (int i = 0; i < 50; i++) {
            mRenderer.onDrawFrame(mGL);
        }
        assertEquals(50, mGLCalls.stream().filter("glDrawArrays"::equals).count());
        mRenderer.onDrawFrame(mGL);
        // The 51st frame makes no draw call, so the count stays at 50.
        assertEquals(50, mGLCalls.stream().filter("glDrawArrays"::equals).count());
    }
}
