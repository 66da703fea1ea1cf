/*
 * Shows a live camera preview through a selectable glitch filter, lets a touch steer the filter,
 * and saves the filtered frame as a JPEG. onCreate finds the views, builds the filter helper and
 * the filter list, and onResume opens the camera unless a gallery image is the source. The camera
 * state callback then builds the shared static mRenderPipeline from the opened device,
 * mCurrentRender and the render view. Picking a gallery image goes through a crop screen, after
 * which the camera is released and the pipeline is rebuilt over the cropped bitmap; the close
 * button returns to camera mode. The record button asks the pipeline for a bitmap, which
 * SaveImageTask writes on a background thread.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ezandroid.ezfilter.EZFilter;
import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;
import cn.ezandroid.ezfilter.core.output.BitmapOutput;
import cn.ezandroid.ezfilter.environment.FitViewHelper;
import cn.ezandroid.ezfilter.environment.SurfaceFitView;

import com.galvitra.glitchvideomakerglitchphotoeffects.R;
import com.galvitra.glitchvideomakerglitchphotoeffects.adapter.FiltersAdapter;
import com.galvitra.glitchvideomakerglitchphotoeffects.filter_render.FilterHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.BitmapHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.ChooserHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.DisplayHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.RVClickListener;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.SPHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The camera2 classes and android.util.Size used throughout need Lollipop or later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PhotoActivity extends Activity {

    /**
     * Upper bounds for the preview size: openCamera clamps the display size to these before it
     * picks among the camera's SurfaceTexture sizes.
     */
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    /**
     * Lower bounds that chooseOptimalSize prefers a preview to meet; openCamera swaps them when
     * the sensor is turned relative to the display.
     */
    private static final int MIN_PREVIEW_HEIGHT = 720;
    private static final int MIN_PREVIEW_WIDTH = 1280;
    /**
     * Degrees beyond 45 that the device must turn before roundOrientation moves to a new 90-degree
     * step, so a reading near a boundary does not flip back and forth.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;
    /**
     * Static and replaced whenever the source or the filter changes; the filter list and the
     * record button use it, so it must exist before either is tapped.
     */
    public static RenderPipeline mRenderPipeline;
    /**
     * The render currently attached to mRenderPipeline; each swap removes this one before
     * attaching its replacement.
     */
    public static FilterRender mCurrentRender;
    private Dialog dialog;
    private Context mContext;
    private SPHelper spHelper;
    private SurfaceFitView mRenderView;
    private RelativeLayout relativeFilters;
    private ImageView mFilters, mClose, mRecordButton, mLocal, mSwitchCamera;
    private Size mPreviewSize;
    private LinearLayout linearBottomPanel;
    /**
     * Camera state callbacks are delivered on this main-thread handler, so mStateCallback may
     * touch views and fields directly.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CameraCharacteristics characteristics;
    /**
     * Index into getCameraIdList, shared by onResume, switchCamera and the close button;
     * openCamera turns it into the id string.
     */
    private int mCurrentCameraId = 0;
    private boolean flashState = false;
    private boolean isAudio = true;
    private RecyclerView rvFilters;
    private FiltersAdapter adapter;
    private CameraManager mCameraManager;
    private String mCameraId;
    private CameraDevice mCameraDevice;
    /**
     * Receives the result of the asynchronous openCamera call and, in camera mode, wraps the
     * opened device in a new render pipeline.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Recordings go into a glitch_video subfolder, named from the app name, an underscore
            // and the current time in milliseconds.
            String outputPath = AppHelper.getOutputPath(mContext) + File.separator + getString(R.string.glitch_video);
            String prefix = AppHelper.getAppName(mContext) + "_" + System.currentTimeMillis();
            String fileName = prefix + ".mp4";

            File file = new File(outputPath);
            // Creates the folder when it is missing so the recorder has a place to write.
            if (!file.exists()) {
                file.mkdir();
            }

            mCameraDevice = camera;
            // In image mode the device is kept but no pipeline is built, so the bitmap pipeline
            // stays in place.
            if (!isLocal)
                mRenderPipeline = EZFilter.input(mCameraDevice, mPreviewSize)
                        .addFilter(mCurrentRender)
                        .enableRecord(outputPath + File.separator + fileName, true, true)
                        .into(mRenderView);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Closing and clearing the field here means a later releaseCamera finds nothing to
            // close.
            mCameraDevice = camera;
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Closes the device handed back with the error and tells the user.
            camera.close();
            Toast.makeText(PhotoActivity.this, "Camera failed to open", Toast.LENGTH_SHORT).show();
        }
    };
    private FilterHelper mFilter;
    private MyOrientationEventListener mOrientationEventListener;
    private int mOrientation;

    /**
     * Snaps a raw sensor angle to 0, 90, 180 or 270, keeping the previous value until the device
     * turns past 45 plus the hysteresis. From a history of 0, a reading of 48 keeps 0, while 52
     * gives (52+45)/90*90 = 90.
     */
    private int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Measures the shorter way around the circle, so 350 against 0 counts as 10 degrees
            // and keeps the history.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest multiple of 90; the modulo folds 360 back to 0, so 330 gives
            // 375/90*90 = 360, which becomes 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayHelper.hideStatusBar(PhotoActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        mContext = PhotoActivity.this;
        // ui must run first, because the click wiring and the layout sizing below use the views it
        // finds.
        ui();
        myClickListener();


        mRenderView.setScaleType(FitViewHelper.ScaleType.CENTER_CROP);
        // A touch dismisses the instruction dialog if there is one and passes the point, in view
        // pixels, to the filter. mFilter is assigned further down, but touches are dispatched on
        // the main thread only after onCreate returns.
        mRenderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception ignored) {
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                mFilter.setTouch(x, y);
                return true;
            }
        });

        mOrientationEventListener = new MyOrientationEventListener(this);
        mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            mCameraId = mCameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        mFilter = new FilterHelper(mContext);
        // Camera mode starts on filter 1; onOpened attaches it when the pipeline is built.
        mCurrentRender = mFilter.getSelectedFilter(1);

        // Tapping a filter swaps the render on the live pipeline, so the camera must have opened
        // or an image must have loaded first.
        adapter = new FiltersAdapter(mContext, mFilter.Filters, new RVClickListener() {
            @Override
            public void onItemClick(int pos) {
                mRenderPipeline.removeFilterRender(mCurrentRender);
                mCurrentRender = mFilter.getSelectedFilter(pos);
                mRenderPipeline.addFilterRender(mCurrentRender);
            }
        });
        rvFilters.setAdapter(adapter);


        // Starts delivering sensor angles to the listener, which keeps mOrientation snapped.
        mOrientationEventListener.enable();
        // Sizing runs after ui, which has found the views being sized.
        ui_design();

        spHelper = new SPHelper(mContext);
        // SHOW_POPUP defaults to true, so the instructions show until the user ticks the box.
        if (spHelper.read("SHOW_POPUP", true))
            showPopup();

    }


    /**
     * Builds the instruction dialog with an animated finger and a checkbox that flips the stored
     * SHOW_POPUP flag.
     */
    private void showPopup() {
        dialog = new Dialog(mContext, R.style.CustomAlertDialog);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_instruction);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        ImageView finger = dialog.findViewById(R.id.iv_finger);
        // Sizes scale from a 1080x1920 reference screen; on a 720x1280 screen the finger becomes
        // 128*720/1080 = 85 by 128*1280/1920 = 85 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 128 / 1080, getResources().getDisplayMetrics().heightPixels * 128 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        finger.setLayoutParams(layoutParams);
        finger.startAnimation(AnimationUtils.loadAnimation(this, R.anim.leftright));


        final ImageView always = dialog.findViewById(R.id.iv_always);
        // A filled check means the popup is turned off, that is, SHOW_POPUP is false.
        always.setImageResource((spHelper.readBoolean("SHOW_POPUP")) ? R.drawable.check_unfill : R.drawable.check_fill);
        LinearLayout.LayoutParams alwaysParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080, getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        always.setLayoutParams(alwaysParams);

        always.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then redraws the icon from the newly stored value, so the
                // icon and the preference stay in step.
                spHelper.save("SHOW_POPUP", !spHelper.readBoolean("SHOW_POPUP"));
                always.setImageResource((spHelper.readBoolean("SHOW_POPUP")) ? R.drawable.check_unfill : R.drawable.check_fill);

            }
        });


        dialog.show();
    }

    /**
     * Sizes the bottom panel and buttons in proportion to the screen, each against the same
     * 1080x1920 reference.
     */
    private void ui_design() {
        upperArrowDesign();
        bottomPanelDesign();
        cameraButtonDesign();
        cameraFlipButtonDesign();
        galleryButtonDesign();
    }

    private void upperArrowDesign() {
        // The arrow is 100 by 100 on the reference screen; the bottom margin and the padding are
        // raw pixels and do not scale.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 100 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(0, 0, 0, 25);
        mFilters.setLayoutParams(layoutParams);

        int margin = 15;
        mFilters.setPadding(margin, margin, margin, margin);
    }


    /**
     * On the reference screen the gallery button is 99 by 79 pixels, centred in its frame.
     */
    private void galleryButtonDesign() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 99 / 1080, getResources().getDisplayMetrics().heightPixels * 79 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        mLocal.setLayoutParams(layoutParams);
    }


    private void cameraFlipButtonDesign() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 87 / 1080, getResources().getDisplayMetrics().heightPixels * 78 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        mSwitchCamera.setLayoutParams(layoutParams);
    }


    private void cameraButtonDesign() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 150 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        mRecordButton.setLayoutParams(layoutParams);
    }

    private void bottomPanelDesign() {
        // The panel spans the full width and 310/1920 of the height, so on a 1280-pixel-high
        // screen it is 206 pixels tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 310 / 1920);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearBottomPanel.setLayoutParams(layoutParams);
    }


    private ProgressBar progressBar;

    /**
     * Finds the views; the filter list scrolls horizontally.
     */
    private void ui() {
        progressBar = findViewById(R.id.progressBar);
        mRenderView = findViewById(R.id.render_view);
        mRecordButton = findViewById(R.id.iv_record);
        mSwitchCamera = findViewById(R.id.iv_switch);
        mLocal = findViewById(R.id.iv_local);
        mFilters = findViewById(R.id.iv_filters);
        mClose = findViewById(R.id.iv_close);

        rvFilters = findViewById(R.id.rv_filters);
        linearBottomPanel = findViewById(R.id.bottom_panel);
        relativeFilters = findViewById(R.id.filters);


        rvFilters.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    }


    private void myClickListener() {

        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the pipeline for a rendered frame as a bitmap; requestRender then asks for
                // a draw, which matters in image mode, where the view draws only when dirty.
                mRenderPipeline.output(new BitmapOutput.BitmapOutputCallback() {
                    @Override
                    public void bitmapOutput(final Bitmap bitmap) {
                        // An AsyncTask has to be started from the main thread, so the save is
                        // posted there whatever thread delivers the bitmap.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SaveImageTask(bitmap).execute();
                            }
                        });
                    }
                }, true);
                mRenderView.requestRender();
            }
        });

        mFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the filter list and swaps the arrow icon, then reapplies the arrow
                // layout.
                if (rvFilters.getVisibility() == View.VISIBLE) {
                    rvFilters.setVisibility(View.GONE);
                    mFilters.setImageResource(R.drawable.up);
                } else {
                    rvFilters.setVisibility(View.VISIBLE);
                    mFilters.setImageResource(R.drawable.down);
                }
                upperArrowDesign();
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves image mode: it resets to the first camera and reopens it, and because
                // isLocal is now false, onOpened builds a fresh camera pipeline.
                isLocal = false;
                mCurrentCameraId = 0;
                mClose.setVisibility(View.GONE);
                mLocal.setVisibility(View.VISIBLE);
                mSwitchCamera.setVisibility(View.VISIBLE);
                mRenderView.setScaleType(FitViewHelper.ScaleType.CENTER_CROP);
                openCamera(0);
            }
        });

        mLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving for the gallery so that onResume on return does not reopen
                // the camera; request code 111 is matched in onActivityResult.
                isLocal = true;
                ChooserHelper.chooseImage(mContext, 111);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or crop goes back to camera mode, so onResume reopens it.
        if (resultCode != RESULT_OK) isLocal = false;
        // Two stages: code 111 is the gallery pick, which starts a crop writing into a temp file
        // in the cache dir, and UCrop.REQUEST_CROP carries the cropped result back.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                Uri image = data.getData();


                UCrop.Options options = new UCrop.Options();
                options.setToolbarTitle("Edit Image");
                options.setToolbarColor(getResources().getColor(R.color.colorAccent));
                options.setToolbarWidgetColor(getResources().getColor(R.color.headline));
                options.setLogoColor(getResources().getColor(R.color.colorAccent));
                options.setDimmedLayerColor(getResources().getColor(R.color.colorPrimary));
                options.setStatusBarColor(getResources().getColor(R.color.colorAccent));

                UCrop.of(image, Uri.parse(getCacheDir().getAbsolutePath() + "/temp"))
                        .withOptions(options)
                        .start(PhotoActivity.this);
            } else if (resultCode == RESULT_CANCELED)
                Toast.makeText(mContext, "Cancelled image load", Toast.LENGTH_SHORT).show();
            else Toast.makeText(mContext, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                final Uri resultUri = UCrop.getOutput(data);
                // Loads the cropped image and switches the view to on-demand drawing with the
                // whole image fitted inside.
                Bitmap bitmap = BitmapHelper.getBitmap(mContext, resultUri);
                mRenderView.setVisibility(View.VISIBLE);
                mRenderView.setRenderMode(SurfaceFitView.RENDERMODE_WHEN_DIRTY);
                mRenderView.setScaleType(FitViewHelper.ScaleType.FIT_CENTER);
                // Releases the camera before the source is swapped; the old filter is then
                // detached and handed to the old pipeline for destruction.
                releaseCamera();

                mClose.setVisibility(View.VISIBLE);
                mLocal.setVisibility(View.GONE);
                mSwitchCamera.setVisibility(View.GONE);

                mRenderPipeline.removeFilterRender(mCurrentRender);
                mRenderPipeline.clearFilterRenders();
                mRenderPipeline.addRenderToDestroy(mCurrentRender);
                mRenderPipeline = null;

                // Builds a new pipeline over the bitmap with no filter yet; the image starts on
                // filter 0.
                mRenderPipeline = EZFilter.input(bitmap).into(mRenderView);

                mRenderPipeline.removeFilterRender(mCurrentRender);
                mCurrentRender = mFilter.getSelectedFilter(0);
                mRenderPipeline.addFilterRender(mCurrentRender);

            } else if (resultCode == UCrop.RESULT_ERROR) {
                // Shows the crop screen's own error message.
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(mContext, cropError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves to a timestamped .jpg in the glitch_photo folder. Errors are logged, not thrown, and
     * give false.
     */
    private boolean saveBitmap(Bitmap output) {
        String outputPath = AppHelper.getOutputPath(mContext) + File.separator + getString(R.string.glitch_photo);
        String prefix = AppHelper.getAppName(mContext) + "_" + System.currentTimeMillis();
        String fileName = prefix + ".jpg";

        try {
            // Runs on SaveImageTask's background thread, so disk writing stays off the main
            // thread.
            BitmapHelper.saveImage(mContext, output, outputPath, fileName);
            return true;
        } catch (Exception e) {
            AppHelper.log(e);
            return false;
        }
    }

    /**
     * True while a gallery image is shown or being picked; onResume and onOpened check it so that
     * they leave the image pipeline alone.
     */
    private boolean isLocal = false;

    /**
     * Works out the preview size, then opens the camera asynchronously, with the result arriving
     * in mStateCallback. The index becomes the id string, so index 1 opens camera "1".
     */
    @SuppressLint("MissingPermission")
    private void openCamera(int cameraId) {
        try {
            characteristics = mCameraManager.getCameraCharacteristics(cameraId + "");
            StreamConfigurationMap streamConfigurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // The largest JPEG size by area is used only as the aspect ratio the preview must
            // match.
            Size largest = Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)),
                    new CompareSizesByArea());

            int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            // Dimensions are swapped when the sensor is turned 90 degrees from the display, as
            // with a portrait phone at ROTATION_0 and a 90-degree sensor.
            boolean swappedDimensions = false;
            switch (displayRotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    if (sensorOrientation == 90 || sensorOrientation == 270) {
                        swappedDimensions = true;
                    }
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    if (sensorOrientation == 0 || sensorOrientation == 180) {
                        swappedDimensions = true;
                    }
                    break;
            }

            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            int rotatedPreviewWidth = MIN_PREVIEW_WIDTH;
            int rotatedPreviewHeight = MIN_PREVIEW_HEIGHT;
            int maxPreviewWidth = displaySize.x;
            int maxPreviewHeight = displaySize.y;
            // On a 1080x1920 portrait screen with a 90-degree sensor, this gives a minimum of
            // 720x1280 and, after clamping, a maximum of 1920x1080.
            if (swappedDimensions) {
                rotatedPreviewWidth = MIN_PREVIEW_HEIGHT;
                rotatedPreviewHeight = MIN_PREVIEW_WIDTH;
                maxPreviewWidth = displaySize.y;
                maxPreviewHeight = displaySize.x;
            }

            // Caps the bound at 1920x1080 even when the display is larger.
            if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                maxPreviewWidth = MAX_PREVIEW_WIDTH;
            }
            if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                maxPreviewHeight = MAX_PREVIEW_HEIGHT;
            }
            mPreviewSize = chooseOptimalSize(streamConfigurationMap.getOutputSizes(SurfaceTexture.class), rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth, maxPreviewHeight, largest);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        try {
            // Returns at once; onOpened or onError follows on the main handler.
            mCameraManager.openCamera(cameraId + "", mStateCallback, mMainHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void switchCamera() {
        try {
            // Cycles the index through the listed cameras, so with two cameras it goes 0, 1, 0.
            // The current device is released before the next is opened.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraManager.getCameraIdList().length;
            releaseCamera();
            openCamera(mCurrentCameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the sizes within the max bounds whose height equals width*h/w in integer arithmetic,
     * then splits them by whether they meet the minimum. With a 4000x3000 ratio, 1440x1080
     * matches, since 1440*3000/4000 = 1080, but 1920x1080 does not.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size aspectRatio) {

        List<Size> bigEnough = new ArrayList<>();

        List<Size> notBigEnough = new ArrayList<>();

        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            // When no size matches the ratio and bounds, the first listed choice is used.
            return choices[0];
        }
    }

    /**
     * Does nothing when no device is held, so onPause and switchCamera can both call it.
     */
    private void releaseCamera() {
        if (mCameraDevice == null) {
            return;
        }
        mCameraDevice.close();
        mCameraDevice = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The device is closed on every pause, so each resume reopens it unless an image is the
        // source.
        if (!isLocal)
            openCamera(mCurrentCameraId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationEventListener.disable();
        // Closes the camera on every pause; onResume reopens it.
        releaseCamera();
        if (flashState) flashState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flashState) flashState = false;
    }

    /**
     * Keeps mOrientation snapped while ignoring unknown readings. Since mOrientation starts at 0
     * rather than unknown, the first reading must be at least 50 degrees from 0 to change it.
     */
    private class MyOrientationEventListener extends OrientationEventListener {
        MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            mOrientation = roundOrientation(orientation, mOrientation);
        }
    }

    /**
     * Writes the captured bitmap in the background and reports the result in a toast on the main
     * thread.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        Bitmap bitmap;

        public SaveImageTask(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            AppHelper.toast(mContext, saved ? "Image saved in gallery successfully" : "Sorry! Failed to save image");
        }
    }

    /**
     * Orders sizes by pixel area, computed in long so large sizes cannot overflow int before the
     * subtraction; signum reduces the difference to -1, 0 or 1.
     */
    class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

}
