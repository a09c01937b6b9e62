/*
 * Checks that lifecycle steps and the back key reach the engine only as lines at the start of the
 * next drawn frame, and that destroy ends the engine.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class LifecycleTest extends AppHost {
    
    @Test
    public void leavingAndComingBackReachTheEngineOnTheNextFrameInOrder() throws Exception {
        showSurface(480, 800);
        // This frame drains the nativeResume queued during setup, so the next frame shows only the
        // new steps.
        frame();
        // The pause, restart and resume set flags that the next frame replays in the order pause,
        // resume, reset.
        mController.pause().stop().restart().start().resume();
        assertEquals(Arrays.asList("nativePause", "nativeResume", "nativeResetState",
                "nativeBeginFrame", "nativeRender", "nativeUpdate", "nativeFinishFrame"), frame());
        
        mController.pause().stop().destroy();
        List<String> lines = engineLines();
        assertEquals("nativeDone", lines.get(lines.size() - 1));
    }
    
    @Test
    public void theBackKeyIsLeftToTheEngineOnTheNextFrame() throws Exception {
        showSurface(480, 800);
        frame();
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key up that follows the down is what makes the activity call onBackPressed.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        List<String> lines = engineLines();
        assertEquals("nativeAppWillExitOnHardwareBackPressed", lines.get(lines.size() - 1));
        assertEquals(Arrays.asList("nativeOnHardwareBackPressed", "nativeBeginFrame", "nativeRender", "nativeUpdate", "nativeFinishFrame"), frame());
        // The engine kept the key, so onBackPressed only set the flag and the activity stays open.
        assertFalse(mActivity.isFinishing());
    }
}
