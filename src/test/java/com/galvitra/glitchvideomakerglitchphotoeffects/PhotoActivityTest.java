/*
 * Drives PhotoActivity under Robolectric against two fake camera2 cameras. State is checked
 * through the static mRenderPipeline and mCurrentRender and, by reflection, through the filter
 * list and fragment shader that ezfilter keeps inside its objects. setUp registers the cameras
 * before building the activity and makes AsyncTasks run at once. Most checks end in capture, which
 * saves a photo and measures the newest JPEG. Shader text is compared with a FilterHelper built
 * fresh, because each getSelectedFilter call makes a new FilterRender.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvitra.glitchvideomakerglitchphotoeffects.activity.PhotoActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.FileHelper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.environment.FitViewHelper;

/**
 * The camera screen: pipeline, instruction dialog, filters, switch, capture and image loading.
 * Camera 0 gives 1280x720 frames, camera 1 640x480, so a saved photo tells which was on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    private ActivityController<PhotoActivity> controller;
    private PhotoActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera(new Size(1280, 720)));
        shadowOf(cameraManager).addCamera("1", camera(new Size(640, 480)));
        // The cameras are added first so that they already exist when the activity's lifecycle
        // runs here.
        controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static CameraCharacteristics camera(Size size) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Each fake camera reports a sensor orientation of 90 and one output size, given both for
        // JPEG and again through the one-argument addOutputSize.
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // 0x21, HAL_PIXEL_FORMAT_BLOB, is how the map holds JPEG sizes
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, size).addOutputSize(size).build());
        return characteristics;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<?> filtersOf(RenderPipeline pipeline) {
        // Reads a private field by name; ReflectionHelpers throws if the library has no field of
        // that name.
        return ReflectionHelpers.getField(pipeline, "mFilterRenders");
    }

    private static String shaderOf(FilterRender render) {
        return ReflectionHelpers.getField(render, "mFragmentShader");
    }

    /**
     * Builds a separate filter only to read its shader. The text is HEADER plus SHADERS[position]
     * and depends on nothing else, so it equals the activity's shader for the same position.
     */
    private String filterShader(int position) {
        return shaderOf(new com.galvitra.glitchvideomakerglitchphotoeffects.filter_render.FilterHelper(activity).getSelectedFilter(position));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets work that the click posts to the main looper finish before
        // the caller asserts.
        idle();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Captures a photo and returns the size of the newest JPEG in the glitch_photo folder. */
    private Size capture() {
        click(R.id.iv_record);
        assertEquals("Image saved in gallery successfully", ShadowToast.getTextOfLatestToast());
        String folder = AppHelper.getOutputPath(activity) + File.separator + activity.getString(R.string.glitch_photo);
        ArrayList<String> photos = FileHelper.loadFiles(folder);
        // loadFiles sorts oldest first, so the last path is the photo just taken; two saves within
        // the same second fall back to name order.
        String newest = photos.get(photos.size() - 1);
        assertTrue(newest.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(newest);
        return new Size(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void opensTheFirstCameraIntoAPipelineWithFilterOne() {
        // The activity is expected to start on filter 1, the scan-line shader, not filter 0, with
        // that filter alone in the pipeline.
        assertEquals(filterShader(1), shaderOf(PhotoActivity.mCurrentRender));
        assertEquals(1, filtersOf(PhotoActivity.mRenderPipeline).size());
        assertTrue(filtersOf(PhotoActivity.mRenderPipeline).contains(PhotoActivity.mCurrentRender));
        assertEquals(new Size(1280, 720), capture());
    }

    @Test
    public void failedSaveIsReported() throws Exception {
        // A plain file is made where the glitch_photo folder should be, so the folder can't be
        // created, writing the JPEG fails, and this must end in the failure toast.
        new File(AppHelper.getOutputPath(activity), activity.getString(R.string.glitch_photo)).createNewFile();
        click(R.id.iv_record);
        assertEquals("Sorry! Failed to save image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instructionCheckFlipsAndLasts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView always = dialog.findViewById(R.id.iv_always);
        assertEquals(R.drawable.check_unfill, shadowOf(always.getDrawable()).getCreatedFromResId());

        // Three clicks go unchecked, checked, unchecked, checked; the choice left checked must
        // keep the dialog from showing on the next launch.
        always.performClick();
        assertEquals(R.drawable.check_fill, shadowOf(always.getDrawable()).getCreatedFromResId());
        always.performClick();
        assertEquals(R.drawable.check_unfill, shadowOf(always.getDrawable()).getCreatedFromResId());
        always.performClick();
        dialog.dismiss();

        // Reset clears the latest dialog, so the null afterwards shows that the new activity
        // opened none.
        ShadowDialog.reset();
        Robolectric.setupActivity(PhotoActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void touchDismissesTheDialogAndSteersTheFilter() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View preview = activity.findViewById(R.id.render_view);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The asserts expect the touch uniform to be this point as a fraction of the display:
        // width/4 over width gives 0.25 and height/10 over height gives 0.1, within 0.01 for pixel
        // rounding.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 4f, height / 10f, 0));

        assertFalse(dialog.isShowing());
        // mUniforms is ezfilter's private map from uniform name to values, read here by
        // reflection.
        Map<String, float[]> uniforms = ReflectionHelpers.getField(PhotoActivity.mCurrentRender, "mUniforms");
        assertEquals(0.25f, uniforms.get("touch")[0], 0.01f);
        assertEquals(0.1f, uniforms.get("touch")[1], 0.01f);
    }

    @Test
    public void arrowTogglesTheStripAndAThumbnailSwapsTheFilter() {
        RecyclerView strip = activity.findViewById(R.id.rv_filters);
        // The strip starts visible, so the first click must hide it.
        click(R.id.iv_filters);
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(R.drawable.up, drawableOf(R.id.iv_filters));
        click(R.id.iv_filters);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(R.drawable.down, drawableOf(R.id.iv_filters));

        // One cell for each entry of FilterHelper.Filters.
        assertEquals(4, strip.getAdapter().getItemCount());
        // A wide exact layout makes the RecyclerView bind its cells, including position 2, so a
        // view holder exists for the click.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 400);
        FilterRender old = PhotoActivity.mCurrentRender;
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Choosing filter 2, the block-noise shader, must replace the filter in the pipeline
        // rather than add one, leaving a single new render.
        assertNotSame(old, PhotoActivity.mCurrentRender);
        assertEquals(filterShader(2), shaderOf(PhotoActivity.mCurrentRender));
        assertEquals(1, filtersOf(PhotoActivity.mRenderPipeline).size());
        assertTrue(filtersOf(PhotoActivity.mRenderPipeline).contains(PhotoActivity.mCurrentRender));
    }

    @Test
    public void switchStepsToTheNextCameraAndWraps() {
        // With two cameras, switching goes from 0 to 1 and then wraps back to 0; each capture's
        // size shows which camera is open.
        click(R.id.iv_switch);
        assertEquals(new Size(640, 480), capture());
        click(R.id.iv_switch);
        assertEquals(new Size(1280, 720), capture());
    }

    @Test
    public void loadedImageReplacesTheCameraUntilClosed() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.iv_local);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The test expects request code 111 for the chooser, which wraps the GET_CONTENT intent in
        // EXTRA_INTENT.
        assertEquals(111, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A picked content Uri must lead straight to uCrop with REQUEST_CROP; the crop intent's
        // output Uri is where the cropped image is expected.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);

        // What uCrop writes on a finished crop
        FileOutputStream out = new FileOutputStream(output.getPath());
        // A 300x200 PNG is written to the output path, so the capture below can tell the loaded
        // image apart from either camera's frames.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_local).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_switch).getVisibility());
        // With an image loaded, the preview must fit the whole image, the source buttons must
        // hide, and filter 0 must replace the camera's filter.
        assertEquals(FitViewHelper.ScaleType.FIT_CENTER, ReflectionHelpers.getField(activity.findViewById(R.id.render_view), "mScaleType"));
        assertEquals(filterShader(0), shaderOf(PhotoActivity.mCurrentRender));
        assertEquals(1, filtersOf(PhotoActivity.mRenderPipeline).size());
        assertEquals(new Size(300, 200), capture());

        click(R.id.iv_close);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_local).getVisibility());
        assertEquals(FitViewHelper.ScaleType.CENTER_CROP, ReflectionHelpers.getField(activity.findViewById(R.id.render_view), "mScaleType"));
        // Closing must bring back centre-crop and camera 0, whose 1280x720 frame shows that the
        // image is no longer the source.
        assertEquals(new Size(1280, 720), capture());
    }

    @Test
    public void cancelledPickReopensTheCameraAndCropErrorToast() {
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.iv_local);
        // Pausing first lets the resume below reopen the camera, which must build a new pipeline
        // rather than reuse the one kept here.
        controller.pause();
        RenderPipeline before = PhotoActivity.mRenderPipeline;
        // A cancelled result carries no data intent; the activity must toast instead of starting
        // the crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled image load", ShadowToast.getTextOfLatestToast());
        controller.resume();
        idle();
        assertNotSame(before, PhotoActivity.mRenderPipeline);

        Intent crop = new Intent(activity, UCropActivity.class);
        // The test starts the crop request itself so that receiveResult has a matching request;
        // the message of the error's Throwable must become the toast.
        activity.startActivityForResult(crop, UCrop.REQUEST_CROP);
        shadow.receiveResult(crop, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("Crop failed")));
        assertEquals("Crop failed", ShadowToast.getTextOfLatestToast());
    }
}
