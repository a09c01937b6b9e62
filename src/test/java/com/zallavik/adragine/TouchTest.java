/*
 * Feeds Android touch events to the GL view and checks the lines printed on the next frame. Each
 * line's fields are x, y, type, history flag, historical x, historical y and pointer id.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

public class TouchTest extends AppHost {
    
    @Test
    public void touchesReachTheEngineOnTheNextFrameInOrder() throws Exception {
        showSurface(480, 800);
        ZallavikGLSurfaceView view = mActivity.mGLSurfaceView;
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 15, 25, 0);
        // The batch moves the current point to 30, 40 and keeps 15, 25 as the first historical
        // point.
        move.addBatch(20, 30, 40, 1, 1, 0);
        view.dispatchTouchEvent(move);
        // A cancel takes the switch's default branch and queues nothing, so it prints no line.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 30, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 30, 40, 0));
        
        assertEquals(Arrays.asList("nativeMotionEvent 10 20 0 0 0 0 0", "nativeMotionEvent 30 40 2 1 15 25 0",
                "nativeMotionEvent 30 40 1 0 0 0 0"),
                frame().stream().filter(line -> line.startsWith("nativeMotionEvent")).collect(Collectors.toList()));
        // The frame empties the queue it replayed.
        assertTrue(mRenderer.mNextFrameMotionEvent.isEmpty());
    }
    
    @Test
    public void aSecondFingerIsReportedWithItsOwnPositionAndId() throws Exception {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        properties[1].id = 1;
        coords[1].x = 50;
        coords[1].y = 60;
        // Pointer index 1 is packed above the action, so getActionIndex returns 1 and the second
        // finger's position and id 1 are reported.
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        mActivity.mGLSurfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, secondUp, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        
        assertTrue(frame().contains("nativeMotionEvent 50 60 1 0 0 0 1"));
    }
}
