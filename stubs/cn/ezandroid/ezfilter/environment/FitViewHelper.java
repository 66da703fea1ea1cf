package cn.ezandroid.ezfilter.environment;

/**
 * Stand-in for the ezfilter OpenGL renderer: how a frame is fitted into its view.
 */
public class FitViewHelper {

    public enum ScaleType {
        CENTER_CROP, FIT_CENTER
    }
}
