package cn.ezandroid.ezfilter.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ezfilter OpenGL renderer's view: it keeps its scale type and draws nothing.
 */
public class SurfaceFitView extends View {
    public static final int RENDERMODE_WHEN_DIRTY = 0;

    private FitViewHelper.ScaleType mScaleType;

    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(FitViewHelper.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setRenderMode(int renderMode) {
        // It draws nothing, so there are no frames to schedule.
    }

    public void requestRender() {
        invalidate();
    }
}
