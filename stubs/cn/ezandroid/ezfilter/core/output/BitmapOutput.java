package cn.ezandroid.ezfilter.core.output;

import android.graphics.Bitmap;

/**
 * Stand-in for the ezfilter OpenGL renderer: where a pipeline hands the frame it outputs.
 */
public class BitmapOutput {

    public interface BitmapOutputCallback {
        void bitmapOutput(Bitmap bitmap);
    }
}
