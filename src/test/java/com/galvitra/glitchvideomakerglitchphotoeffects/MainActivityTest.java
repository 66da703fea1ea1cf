/*
 * Runs MainActivity under Robolectric in three tests: a bare launch, a launch over saved files,
 * and a launch torn down while gallery loads are still queued. Files are made under
 * AppHelper.getOutputPath in the glitch_photo and glitch_video subfolders, where the galleries are
 * expected to find them. AsyncTask work goes through ShadowPausedAsyncTask.overrideExecutor,
 * either run at once or held in a list and drained by hand. The main looper is then idled so that
 * results posted back to it arrive before the asserts read the views.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvitra.glitchvideomakerglitchphotoeffects.activity.MainActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.PhotoActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.PhotoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.VideoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.fragment.PhotosFragment;
import com.galvitra.glitchvideomakerglitchphotoeffects.fragment.VideosFragment;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the launcher with both galleries and the camera button, and the galleries' lists. It also writes its screen to
 * target/launcher.png, which makes this test the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void launcherShowsBothGalleriesAndOpensTheCamera() throws Exception {
        // setupActivity runs create, start and resume and makes the window visible, so the
        // fragments' views exist and the shadow has recorded the permission request made in
        // onCreate.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_photos) instanceof PhotosFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_videos) instanceof VideosFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera).getVisibility());
        // Only three of the four permissions that MainActivity asks for are checked; containsAll
        // passes in any order and also when more are requested.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // No files are made in this test, so each gallery is expected to show its no_data view.
        for (int gallery : new int[]{R.id.fragment_photos, R.id.fragment_videos}) {
            View view = activity.getSupportFragmentManager().findFragmentById(gallery).getView();
            assertEquals(View.VISIBLE, view.findViewById(R.id.no_data).getVisibility());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream makes no folders, so a target folder must already exist in the working
        // directory or this line throws.
        FileOutputStream out = new FileOutputStream(new File("target", "launcher.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // getNextStartedActivity returns the intent that the shadow recorded; no PhotoActivity is
        // actually started.
        activity.findViewById(R.id.btn_camera).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void galleriesListNewestFirstAndOpenThePreview() throws Exception {
        // From here AsyncTask work runs at once on the calling thread, so the gallery loads finish
        // during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        String[] folders = {context.getString(R.string.glitch_photo), context.getString(R.string.glitch_video)};
        String[] endings = {".jpg", ".mp4"};
        for (int i = 0; i < 2; i++) {
            File folder = new File(AppHelper.getOutputPath(context), folders[i]);
            folder.mkdirs();
            File older = new File(folder, "b" + endings[i]);
            File newer = new File(folder, "a" + endings[i]);
            older.createNewFile();
            newer.createNewFile();
            // With b at 1000000 ms and a at 2000000 ms, a newest-first list puts a at position 0,
            // and the click below checks that through the path extra.
            older.setLastModified(1000000);
            newer.setLastModified(2000000);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Delivers whatever the finished loads posted back to the main thread before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        int[] galleries = {R.id.fragment_photos, R.id.fragment_videos};
        int[] grids = {R.id.rv_photos, R.id.rv_videos};
        Class<?>[] previews = {PhotoPreviewActivity.class, VideoPreviewActivity.class};
        for (int i = 0; i < 2; i++) {
            View view = activity.getSupportFragmentManager().findFragmentById(galleries[i]).getView();
            assertEquals(View.GONE, view.findViewById(R.id.no_data).getVisibility());
            RecyclerView grid = view.findViewById(grids[i]);
            assertEquals(2, grid.getAdapter().getItemCount());
            // A RecyclerView makes no view holders until it is measured and laid out; without
            // this, findViewHolderForAdapterPosition would return null.
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 320, 2000);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(previews[i].getName(), started.getComponent().getClassName());
            // The path must end in the folder's string and then a plus the ending, so the first
            // cell is the newer file in both galleries.
            assertTrue(started.getStringExtra("path").endsWith(File.separator + folders[i] + File.separator + "a" + endings[i]));
        }
    }

    @Test
    public void leavingWhileTheGalleriesLoadDoesNotCrash() throws Exception {
        List<Runnable> pending = new ArrayList<>();
        // Here tasks are only queued, so the test decides when each load finishes relative to the
        // lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Context context = RuntimeEnvironment.getApplication();
        File videos = new File(AppHelper.getOutputPath(context), context.getString(R.string.glitch_video));
        videos.mkdirs();
        new File(videos, "a.mp4").createNewFile();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        while (!pending.isEmpty()) pending.remove(0).run();
        // Runs the queued loads first and then delivers their results, so the grid holds the video
        // before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = controller.get().findViewById(R.id.rv_videos);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Laying out the grid binds its cell, and any work that the bind queues stays in pending
        // across the teardown below.
        grid.layout(0, 0, 320, 2000);
        // The thumbnail and the reloads that a resume starts finish after the screen is gone
        controller.pause().resume().pause().stop().destroy();
        while (!pending.isEmpty()) pending.remove(0).run();
        // There is no assert: the test passes when draining the late tasks and their posted
        // results throws nothing against the destroyed activity.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
