package com.zallavik.adragine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Does the device's part for the tests: starts the app under Robolectric, stands in for the GL
 * thread with a GL10 that records the calls it gets, and reads the engine stand-in's lines.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    
    protected static final File ENGINE_LOG = new File(System.getenv("ZALLAVIK_ENGINE_LOG"));
    
    protected final List<String> mGLCalls = new ArrayList<String>();
    protected final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> {
                mGLCalls.add(method.getName());
                return null;
            });
    protected ActivityController<FullscreenActivity> mController;
    protected FullscreenActivity mActivity;
    protected ZallavikRenderer mRenderer;
    
    @Before
    public void startApp() {
        ENGINE_LOG.delete();
        mController = Robolectric.buildActivity(FullscreenActivity.class).setup();
        mActivity = mController.get();
        mRenderer = mActivity.mGLSurfaceView.mRenderer;
    }
    
    /** What the GL thread does when the surface is first shown at the given size. */
    protected void showSurface(int width, int height) {
        mRenderer.onSurfaceCreated(mGL, null);
        mRenderer.onSurfaceChanged(mGL, width, height);
    }
    
    /** Draws one frame and returns the engine lines that it printed. */
    protected List<String> frame() throws IOException {
        int before = engineLines().size();
        mRenderer.onDrawFrame(mGL);
        List<String> lines = engineLines();
        return lines.subList(before, lines.size());
    }
    
    protected static List<String> engineLines() throws IOException {
        return ENGINE_LOG.exists() ? Files.readAllLines(ENGINE_LOG.toPath()) : new ArrayList<String>();
    }
}
