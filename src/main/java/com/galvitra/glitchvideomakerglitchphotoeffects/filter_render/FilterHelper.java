package com.galvitra.glitchvideomakerglitchphotoeffects.filter_render;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galvitra.glitchvideomakerglitchphotoeffects.R;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import cn.ezandroid.ezfilter.core.FilterRender;

/**
 * The glitch filters. Each is a FilterRender with its own fragment shader, steered by the last
 * touch on the preview: the uniform "touch", in 0..1 of the screen's width and height.
 */
public class FilterHelper {

    private static final String HEADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 touch;\n"
            + "float random(vec2 p) {\n"
            + "    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);\n"
            + "}\n";

    /**
     * One shader a filter, in the order of Filters.
     */
    private static final String[] SHADERS = {
            // Colour-channel split: red and blue pulled apart, wider the further the touch is
            // from the centre.
            "void main() {\n"
                    + "    vec2 shift = vec2((touch.x - 0.5) * 0.08, 0.0);\n"
                    + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "    gl_FragColor = vec4(texture2D(inputImageTexture, textureCoordinate + shift).r, color.g,\n"
                    + "            texture2D(inputImageTexture, textureCoordinate - shift).b, color.a);\n"
                    + "}\n",
            // Scan-line shift: lines near the touch's height slide sideways.
            "void main() {\n"
                    + "    float near = 1.0 - smoothstep(0.0, 0.25, abs(textureCoordinate.y - touch.y));\n"
                    + "    float shift = (random(vec2(floor(textureCoordinate.y * 120.0), 0.0)) - 0.5) * 0.1 * near;\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, vec2(fract(textureCoordinate.x + shift), textureCoordinate.y));\n"
                    + "}\n",
            // Block noise: the touch's x sets the block size, its height how many blocks move.
            "void main() {\n"
                    + "    vec2 block = floor(textureCoordinate * (4.0 + touch.x * 28.0));\n"
                    + "    vec2 offset = (vec2(random(block), random(block + 1.0)) - 0.5) * 0.1\n"
                    + "            * step(1.0 - touch.y, random(block + 2.0));\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate + offset));\n"
                    + "}\n",
            // Inverted band at the touch's height, wider as the touch moves right.
            "void main() {\n"
                    + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "    float band = step(abs(textureCoordinate.y - touch.y), 0.02 + touch.x * 0.2);\n"
                    + "    gl_FragColor = vec4(mix(color.rgb, 1.0 - color.rgb, band), color.a);\n"
                    + "}\n"
    };

    /**
     * The thumbnail of each filter, for the filter strip.
     */
    public int[] Filters = {R.drawable.filter_split, R.drawable.filter_scan, R.drawable.filter_block,
            R.drawable.filter_band};

    private Context mContext;
    private Set<FilterRender> mRenders = Collections.newSetFromMap(new WeakHashMap<FilterRender, Boolean>());
    private float mTouchX = 0.5f;
    private float mTouchY = 0.5f;

    public FilterHelper(Context context) {
        mContext = context;
    }

    /**
     * A new filter for the position in Filters, steered by the last touch.
     */
    public FilterRender getSelectedFilter(int position) {
        FilterRender render = new FilterRender(HEADER + SHADERS[position]);
        render.setUniform("touch", mTouchX, mTouchY);
        mRenders.add(render);
        return render;
    }

    /**
     * Takes the touch point in pixels of the full-screen preview and steers every filter made
     * here with it.
     */
    public void setTouch(int x, int y) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mTouchX = (float) x / metrics.widthPixels;
        mTouchY = (float) y / metrics.heightPixels;
        for (FilterRender render : mRenders) {
            render.setUniform("touch", mTouchX, mTouchY);
        }
    }
}
