package cn.ezandroid.ezfilter.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.core.output.BitmapOutput;

/**
 * Stand-in for the ezfilter OpenGL renderer: a source frame and the filters on it. It runs no
 * shader, so output hands over the source frame as it is.
 */
public class RenderPipeline {
    private final Bitmap mFrame;
    private final List<FilterRender> mFilterRenders = new ArrayList<>();

    public RenderPipeline(Bitmap frame) {
        mFrame = frame;
    }

    public void addFilterRender(FilterRender filterRender) {
        mFilterRenders.add(filterRender);
    }

    public void removeFilterRender(FilterRender filterRender) {
        mFilterRenders.remove(filterRender);
    }

    public void clearFilterRenders() {
        mFilterRenders.clear();
    }

    public void addRenderToDestroy(FilterRender filterRender) {
        // No GL resources are held here, so there is nothing to release.
    }

    public void output(BitmapOutput.BitmapOutputCallback callback, boolean readPixels) {
        callback.bitmapOutput(mFrame);
    }
}
