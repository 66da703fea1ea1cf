/*
 * Opens each preview activity with a path extra that points at an empty file in the app's output
 * folder. It then presses share, play and delete and checks the intents, dialogs, toasts, file and
 * finishing state that follow. The helpers check the share chooser and run the delete dialog
 * twice, once answered no and once yes, so both previews go through the same steps. setUp sets the
 * storage roots before any path is built. The last test calls ShareHelper directly with a plain
 * Activity.
 */
package com.galvitra.glitchvideomakerglitchphotoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvitra.glitchvideomakerglitchphotoeffects.activity.PhotoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.activity.VideoPreviewActivity;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.AppHelper;
import com.galvitra.glitchvideomakerglitchphotoeffects.jnp_utils.ShareHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The photo and video previews: play and pause, share through the FileProvider, delete on yes
 * only; and ShareHelper's Uri call.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void setUp() {
        // On a device the shared Pictures folder lies in external storage, which the FileProvider
        // path covers; Robolectric keeps the two apart unless told otherwise. FileProvider keeps
        // the root it first saw, so every test here gets the same one.
        Path storage = Paths.get("target", "storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    /**
     * The files are empty: the previews are checked on their path, buttons and whether the file
     * exists, not on its content.
     */
    private static File savedFile(int folder, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(AppHelper.getOutputPath(context), context.getString(folder));
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    private static <T extends Activity> T open(Class<T> preview, File file) {
        // Both previews get their file only through the path extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), preview).putExtra("path", file.getAbsolutePath());
        return Robolectric.buildActivity(preview, intent).setup().get();
    }

    /** Shares, then checks the chooser carries a FileProvider Uri of the given type. */
    private static void assertShared(Activity activity, String type) {
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The Uri must come from the app's FileProvider, whose authority is the package name plus
        // .provider, not be a file Uri.
        assertEquals("com.galvitra.glitchvideomakerglitchphotoeffects.provider", stream.getAuthority());
    }

    /** No keeps the file and the screen; yes deletes it, toasts and goes back. */
    private static void assertDeletesOnYesOnly(Activity activity, File file, int toast) {
        activity.findViewById(R.id.iv_delete).performClick();
        // getLatestDialog returns the dialog that this click just showed, so each press of delete
        // gives a fresh dialog to answer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        assertFalse(file.exists());
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoPreviewSharesAndDeletes() throws Exception {
        File photo = savedFile(R.string.glitch_photo, "photo.jpg");
        PhotoPreviewActivity activity = open(PhotoPreviewActivity.class, photo);
        // The heading must use some typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.tv_heading)).getTypeface());

        assertShared(activity, "image/*");
        assertDeletesOnYesOnly(activity, photo, R.string.del_img);
    }

    @Test
    public void videoPreviewPlaysPausesResumesSharesAndDeletes() throws Exception {
        File video = savedFile(R.string.glitch_video, "video.mp4");
        VideoPreviewActivity activity = open(VideoPreviewActivity.class, video);
        VideoView player = activity.findViewById(R.id.vv_preview);
        ShadowVideoView shadowPlayer = shadowOf(player);
        ImageView play = activity.findViewById(R.id.iv_play);
        // The video is set from the plain absolute path, and playback must already be running when
        // the screen opens.
        assertEquals(video.getAbsolutePath(), shadowPlayer.getVideoURIString());
        assertTrue(player.isPlaying());

        // Paused at 1500 ms, moved to 0 while paused, then played: the test expects playback to
        // resume at 1500, so play returns to the position saved at the pause rather than the
        // player's current one.
        player.seekTo(1500);
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        player.seekTo(0);
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(1500, player.getCurrentPosition());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        player.pause();
        // Calling the completion listener by hand after a pause must start playback again, so the
        // video loops.
        shadowPlayer.getOnCompletionListener().onCompletion(new android.media.MediaPlayer());
        assertTrue(player.isPlaying());

        assertShared(activity, "video/*");
        // The delete question must be the delete_vid string; the dialog is dismissed so that the
        // helper below starts from a fresh one.
        activity.findViewById(R.id.iv_delete).performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.text1);
        assertEquals(activity.getString(R.string.delete_vid), question.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertDeletesOnYesOnly(activity, video, R.string.del_video);
    }

    @Test
    public void shareVideoSendsTheGivenUri() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Uri uri = Uri.parse("content://media/external/video/1");
        // The null third argument is passed as it is; the send intent must carry exactly the given
        // Uri and the video type.
        ShareHelper.shareVideo(activity, uri, null);

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
