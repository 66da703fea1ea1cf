package cn.ezandroid.ezfilter.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ezfilter OpenGL renderer: one filter, its fragment shader and the uniform
 * values to bind when it draws. The shader reads the frame from the sampler inputImageTexture at
 * the varying textureCoordinate. This stand-in keeps both and runs no shader.
 */
public class FilterRender {
    private final String mFragmentShader;
    private final Map<String, float[]> mUniforms = new HashMap<>();

    public FilterRender(String fragmentShader) {
        mFragmentShader = fragmentShader;
    }

    public void setUniform(String name, float... values) {
        mUniforms.put(name, values);
    }
}
