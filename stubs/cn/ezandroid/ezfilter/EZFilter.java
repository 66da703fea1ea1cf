package cn.ezandroid.ezfilter;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraDevice;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.environment.SurfaceFitView;

/**
 * Stand-in for the ezfilter OpenGL renderer, which no registry serves: builds a RenderPipeline
 * from a camera or a bitmap. It draws nothing, runs no shader and records nothing. The camera
 * gives no frames here, so a camera pipeline's frame is blank, of the preview size.
 */
public class EZFilter {

    public static Builder input(CameraDevice camera, Size previewSize) {
        return new Builder(Bitmap.createBitmap(previewSize.getWidth(), previewSize.getHeight(),
                Bitmap.Config.ARGB_8888));
    }

    public static Builder input(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    public static class Builder {
        private final Bitmap mFrame;
        private final List<FilterRender> mFilterRenders = new ArrayList<>();

        Builder(Bitmap frame) {
            mFrame = frame;
        }

        public Builder addFilter(FilterRender filterRender) {
            mFilterRenders.add(filterRender);
            return this;
        }

        public Builder enableRecord(String outputPath, boolean recordVideo, boolean recordAudio) {
            return this;
        }

        public RenderPipeline into(SurfaceFitView view) {
            RenderPipeline pipeline = new RenderPipeline(mFrame);
            for (FilterRender filterRender : mFilterRenders) {
                pipeline.addFilterRender(filterRender);
            }
            return pipeline;
        }
    }
}
