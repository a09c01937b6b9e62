package com.zallavik.adragine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL view that owns the renderer. Touches, pause and resume are only queued or flagged here;
 * the renderer hands them to native code on the next frame.
 */
public class ZallavikGLSurfaceView extends GLSurfaceView {
    
    public ZallavikRenderer mRenderer;
    
    public ZallavikGLSurfaceView(Context context) {
        super(context);
        mRenderer = new ZallavikRenderer(this);
        setRenderer(mRenderer);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ZallavikRenderer.MotionEvent motionEvent = new ZallavikRenderer.MotionEvent();
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                motionEvent.type = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                motionEvent.type = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                motionEvent.type = 2;
                break;
            default:
                return true;
        }
        // A second finger's down and up are reported for that finger.
        int index = event.getActionIndex();
        motionEvent.x = event.getX(index);
        motionEvent.y = event.getY(index);
        if(event.getHistorySize() > 0)
        {
            motionEvent.hset = 1;
            motionEvent.hx = event.getHistoricalX(index, 0);
            motionEvent.hy = event.getHistoricalY(index, 0);
        }
        motionEvent.extra = event.getPointerId(index);
        synchronized(mRenderer.mNextFrameMotionEvent)
        {
            mRenderer.mNextFrameMotionEvent.add(motionEvent);
        }
        return true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mRenderer.mNextFramePause = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mRenderer.mNextFrameResume = true;
    }
}
