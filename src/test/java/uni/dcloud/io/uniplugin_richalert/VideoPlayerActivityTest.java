/*
 * Checks VideoPlayerActivity under Robolectric. It marks its window secure, waits for a dialog's
 * confirm before playing, and hands the video_url extra to its JzvdStd, which plays it through
 * JZMediaSystem's MediaPlayer. Back finishes the activity, pausing leaves no current player, and
 * with no URL the library's no_url toast appears.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheVideoItIsGiven() throws Exception {
        String url = "http://videos.example/clip.mp4";
        // Every data source gets 5000 ms and no preparation delay, so the shadow player can
        // prepare the URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("video_url", url)).setup();
        VideoPlayerActivity activity = controller.get();
        // FLAG_SECURE keeps the window out of screenshots and screen recording.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // Playback begins only after the dialog's positive button; the idle then runs the work it
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JzvdStd player = activity.findViewById(R.id.jz_video);
        assertEquals(url, player.jzDataSource.getCurrentUrl());
        // Robolectric makes no surface, so the test reports one itself to let the media interface
        // start. The loop then sleeps and idles for up to about 5 s, because the player is built
        // on another thread.
        player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        JZMediaSystem media = (JZMediaSystem) player.mediaInterface;
        for (int i = 0; i < 250 && (media.mediaPlayer == null || !media.mediaPlayer.isPlaying()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DataSource.toDataSource(url), shadowOf(media.mediaPlayer).getDataSource());
        assertTrue(media.mediaPlayer.isPlaying());

        player.backButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
        // After pause no Jzvd stays current, so the player has been released.
        assertNull(Jzvd.CURRENT_JZVD);

        VideoPlayerActivity withoutUrl = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        // Without the extra the activity shows the library's no_url toast and starts no player.
        assertEquals(withoutUrl.getString(cn.jzvd.R.string.no_url), ShadowToast.getTextOfLatestToast());
        assertNull(Jzvd.CURRENT_JZVD);
    }
}
