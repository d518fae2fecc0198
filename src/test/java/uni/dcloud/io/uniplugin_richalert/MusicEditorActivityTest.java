/*
 * Drives MusicEditorActivity under Robolectric against a local HTTP server that answers its three
 * API calls. The tests cover loading a piece by its aid extra, playing, pausing, resuming and
 * restarting with the seek bar and time label following, stopping at the end, adding notes through
 * the picker popup, replaying them, and changing speed. The server starts once for the class and
 * receives the app's plain HTTP as a proxy, so the app's URLs are left as they are. Helpers open
 * the activity, pump the main looper until an answer from a background thread appears, and read
 * private fields such as mediaPlayer, notePlayer and timer by reflection.
 */
package uni.dcloud.io.uniplugin_richalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import server.MusicApiServer;
import uni.dcloud.io.uniplugin_richalert.bean.MusicEditorDialogBean;
import uni.dcloud.io.uniplugin_richalert.popu.SelectNumberPopu;
import uni.dcloud.io.uniplugin_richalert.utis.JSONUtils;

@RunWith(RobolectricTestRunner.class)
public class MusicEditorActivityTest {

    /**
     * Shared by every test in the class, started before the first and stopped after the last.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from getAddress.
        server = MusicApiServer.start(0);
        // These properties are JVM-wide, so every plain http connection, including the app's
        // requests to api.musicapp.example, goes through the local server; https traffic would
        // need the separate https.proxy properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static MusicEditorActivity open(String aid) {
        Intent intent = new Intent().putExtra("aid", aid);
        // setup() takes the activity through create, start and resume, so its requests are already
        // sent when this returns.
        return Robolectric.buildActivity(MusicEditorActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for the app's background answers, with a bound. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Bounded at 250 rounds of 20 ms, about 5 s. The sleep lets network threads finish, and
        // the idle runs any callbacks they posted to the main thread.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the bound ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    static String text(MusicEditorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensThePieceItIsGiven() throws Exception {
        // Aid 404 matches no piece, so the server answers status 404 with {}. Both activities are
        // opened before waiting so their requests run side by side.
        MusicEditorActivity unknown = open("404");
        MusicEditorActivity activity = open("1");
        RecyclerView grid = activity.findViewById(R.id.rl_music_number);
        // Piece 1 has 2 bars of 4 beats, so its grid holds 8 cells.
        idleUntil(() -> grid.getChildCount() == 8);

        assertEquals("Twinkle Twinkle", text(activity, R.id.tv_title_name));
        // 2 bars × 4 beats at 60 bpm is 8 s, shown as 00:08.
        assertEquals("00:08", text(activity, R.id.tv_music_total_time));
        // Each bar shows its own name, followed by its paces named bar-beat for beats 2 to 4.
        String[] cells = {"1", "1-2", "1-3", "1-4", "2", "2-2", "2-3", "2-4"};
        for (int i = 0; i < cells.length; i++) {
            TextView cell = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_music_number);
            assertEquals(cells[i], cell.getText().toString());
        }
        assertEquals("", text(unknown, R.id.tv_title_name));
        assertNull(((RecyclerView) unknown.findViewById(R.id.rl_music_number)).getAdapter());
        unknown.findViewById(R.id.iv_player).performClick();
        // The player field exists even with no piece loaded, and a tap on play leaves it stopped.
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(unknown, "mediaPlayer")).isPlaying());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the piece, its music known to the host's player, and waits until the grid is there. */
    static MusicEditorActivity openLoaded() throws InterruptedException {
        DataSource music = DataSource.toDataSource("http://api.musicapp.example/music/1.mp3");
        // The piece's music gets 8000 ms and every other source 300 ms, the length of a note file;
        // the second argument is a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(music) ? 8000 : 300, 0));
        MusicEditorActivity activity = open("1");
        RecyclerView grid = activity.findViewById(R.id.rl_music_number);
        idleUntil(() -> grid.getChildCount() == 8);
        return activity;
    }

    /** Lets the piece play on for the time given, until the 50 ms timer has shown where it is. */
    static void playOn(MusicEditorActivity activity, long millis, String nowTime) throws InterruptedException {
        // idleFor advances the looper's fake clock, which moves the shadow player's position and
        // runs the 50 ms timer ticks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idleUntil(() -> text(activity, R.id.tv_music_now_time).equals(nowTime));
    }

    static int icon(MusicEditorActivity activity) {
        // The drawable's source resource id tells the play icon from the pause icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_player)).getDrawable()).getCreatedFromResId();
    }

    /** A cancelled timer takes no more tasks. */
    static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; on a live
            // timer the empty task runs harmlessly.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void playsPausesGoesOnAndRestarts() throws Exception {
        MusicEditorActivity activity = openLoaded();
        SeekBar bar = activity.findViewById(R.id.sb_bar);
        View player = activity.findViewById(R.id.iv_player);

        player.performClick();
        // Kept to show later that resuming cancels this timer rather than leaving two running.
        Timer first = ReflectionHelpers.getField(activity, "timer");
        // 2500 ms is shown truncated as 00:02.
        playOn(activity, 2500, "00:02");
        assertEquals(R.drawable.icon_music_pay, icon(activity));
        // The bar's maximum is the player's duration, the 8000 ms set by openLoaded.
        assertEquals(8000, bar.getMax());
        int paused = bar.getProgress();
        // The 200 ms tolerance covers the 50 ms tick and the wait loop.
        assertEquals(2500, paused, 200);

        player.performClick();
        assertEquals(R.drawable.icon_music_pause, icon(activity));
        // While paused, 3000 ms of clock leave the label and the progress where they were.
        playOn(activity, 3000, "00:02");
        assertEquals(paused, bar.getProgress());

        player.performClick();
        // Resuming from about 2500 ms, one more second gives about 3500 ms, shown as 00:03.
        playOn(activity, 1000, "00:03");
        assertEquals(paused + 1000, bar.getProgress(), 200);
        assertEquals(R.drawable.icon_music_pay, icon(activity));
        assertTrue(cancelled(first));

        // A click on tv_music_slown sends the piece back to the start: 00:00 at once, then 00:01
        // and about 1000 ms after one second.
        activity.findViewById(R.id.tv_music_slown).performClick();
        playOn(activity, 0, "00:00");
        playOn(activity, 1000, "00:01");
        assertEquals(1000, bar.getProgress(), 200);
    }

    @Test
    public void stopsAtTheEndOfThePiece() throws Exception {
        MusicEditorActivity activity = openLoaded();
        SeekBar bar = activity.findViewById(R.id.sb_bar);
        View button = activity.findViewById(R.id.iv_player);
        button.performClick();
        playOn(activity, 2000, "00:02");
        // Pause and play again, so the end is reached after a resume rather than the first play.
        button.performClick();
        button.performClick();
        playOn(activity, 5000, "00:07");
        // 7000 + 1500 ms runs past the 8000 ms end; the label shows 00:08, then the progress
        // returns to 0, the pause icon comes back and the player stops.
        playOn(activity, 1500, "00:08");
        idleUntil(() -> bar.getProgress() == 0);
        assertEquals(R.drawable.icon_music_pause, icon(activity));
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertFalse(player.isPlaying());

        button.performClick();
        // After the end, play starts over from 00:00.
        playOn(activity, 500, "00:00");
    }

    /** Taps the cell at 00:02, picks the note at the index given in the second group, and confirms. */
    static void addNote(MusicEditorActivity activity, int note) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.rl_music_number);
        // Position 2 is cell 1-3, which at 60 bpm starts at 2 s, so the record shows 00:02.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The popup opens only after the note groups arrive from the server.
        idleUntil(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() instanceof SelectNumberPopu);
        View picker = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheelviews)).performItemClick(null, 1, 1);
        ((WheelView) picker.findViewById(R.id.wheelview1)).performItemClick(null, note, note);
        // With the local server's groups Low, Middle, High, wheel position 1 is Middle, whose
        // notes begin at the rest 0. So index 3 is note 3 (id 23) and index 0 is note 0 (id 20).
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    static MediaPlayer notePlayer(MusicEditorActivity activity) {
        return ReflectionHelpers.getField(activity, "notePlayer");
    }

    @Test
    public void addsANoteToABar() throws Exception {
        MusicEditorActivity activity = openLoaded();
        RecyclerView records = activity.findViewById(R.id.rlv_operation_record);
        addNote(activity, 3);
        idleUntil(() -> records.getChildCount() == 1);

        View record = records.getChildAt(0);
        assertEquals("00:02", ((TextView) record.findViewById(R.id.tv_history_time)).getText().toString());
        // The record joins the answer's group and number: Middle and 3.
        assertEquals("Middle-3", ((TextView) record.findViewById(R.id.tv_history_music)).getText().toString());
        // The note's fileUrl is saved under external storage as a file whose name starts with
        // Music; one add gives one file.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("Music"));
        assertEquals(1, files.length);
        // RIFF as the first four bytes shows that the decoded WAV bytes were written, not the
        // base64 text.
        assertEquals("RIFF", new String(Files.readAllBytes(files[0].toPath()), 0, 4, StandardCharsets.US_ASCII));
        assertEquals(DataSource.toDataSource(files[0].getAbsolutePath()), shadowOf(notePlayer(activity)).getDataSource());
        assertTrue(notePlayer(activity).isPlaying());

        addNote(activity, 0);
        // Id 20 gets code 0 and a message, which the activity shows as a toast; no record is
        // added, so the count stays 1.
        idleUntil(() -> "No sound for note 20".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, records.getAdapter().getItemCount());
    }

    @Test
    public void replaysTheNoteWhenThePieceReachesIt() throws Exception {
        MusicEditorActivity activity = openLoaded();
        addNote(activity, 3);
        // notePlayer is set only once the note file is saved and playing.
        idleUntil(() -> notePlayer(activity) != null);
        MediaPlayer added = notePlayer(activity);

        activity.findViewById(R.id.iv_player).performClick();
        // At 1.5 s the piece has not reached the note's 2 s cell, so no new player has been made.
        playOn(activity, 1500, "00:01");
        assertSame(added, notePlayer(activity));
        playOn(activity, 1000, "00:02");
        // Once past 2 s a fresh player plays the note, and the old one is released, which the
        // shadow reports as END.
        assertNotSame(added, notePlayer(activity));
        assertTrue(notePlayer(activity).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(added).getState());
    }

    @Test
    public void aRecordsButtonPlaysItsNote() throws Exception {
        MusicEditorActivity activity = openLoaded();
        RecyclerView records = activity.findViewById(R.id.rlv_operation_record);
        addNote(activity, 3);
        idleUntil(() -> records.getChildCount() == 1);
        MediaPlayer added = notePlayer(activity);
        // After one second the 300 ms note is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(added.isPlaying());

        // The record's tv_music_add button replays the note on a new player and releases the
        // previous one.
        records.getChildAt(0).findViewById(R.id.tv_music_add).performClick();
        assertNotSame(added, notePlayer(activity));
        assertTrue(notePlayer(activity).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(added).getState());
    }

    @Test
    public void thePickerSelectsNothingFromAGroupWithoutNotes() throws Exception {
        MusicEditorActivity activity = open("1");
        // The first group, Rest, has no lists key, so its notes are null.
        String json = "{\"data\":[{\"name\":\"Rest\"},{\"name\":\"Low\",\"lists\":[{\"id\":11,\"name\":\"Low-1\"}]}]}";
        // Built straight from JSON, so this test needs no server answer.
        SelectNumberPopu popu = new SelectNumberPopu(activity, JSONUtils.jsonString2Bean(json, MusicEditorDialogBean.class).getData());
        List<String> selected = new ArrayList<>();
        popu.setOnSelectNumberLisner(selected::add);
        popu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Confirming with Rest selected closes the popup without calling the listener.
        popu.getContentView().findViewById(R.id.tv_confirm).performClick();
        assertFalse(popu.isShowing());

        popu.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        WheelView groups = popu.getContentView().findViewById(R.id.wheelviews);
        groups.performItemClick(null, 1, 1);
        // Picking Low and then Rest again checks that no note from Low is reported after switching
        // back.
        groups.performItemClick(null, 0, 0);
        popu.getContentView().findViewById(R.id.tv_confirm).performClick();
        // The listener was never called across both confirms.
        assertTrue(selected.isEmpty());
    }

    /** The host's player lacks PlaybackParams (no native side); this one keeps those it is given. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts with default params so a read before any write returns an object rather than
         * null.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps exactly what the activity passes, so the test can read back the speed.
            this.params = params;
        }
    }

    /**
     * The speed shadow replaces the default player shadow for this test only.
     */
    @Test
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    public void changesTheSpeedWhilePlaying() throws Exception {
        MusicEditorActivity activity = openLoaded();
        View quick = activity.findViewById(R.id.tv_music_quick);
        quick.performClick();
        // Before play starts, tapping tv_music_quick opens no popup.
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());

        activity.findViewById(R.id.iv_player).performClick();
        playOn(activity, 1000, "00:01");
        quick.performClick();
        PopupWindow popu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popu.isShowing());
        SeekBar speed = popu.getContentView().findViewById(R.id.seek_bar);
        TextView label = popu.getContentView().findViewById(R.id.tv_multipe_popu);
        speed.setProgress(5);
        // Progress 5 shows the plain label for normal speed, and progress 10 shows 1.5X.
        assertEquals("正常", label.getText().toString());
        speed.setProgress(10);
        assertEquals("1.5X", label.getText().toString());
        // setProgress does not fire onStopTrackingTouch, so the test calls it itself; only that
        // call passes the speed to the player.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);

        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(1.5f, player.getPlaybackParams().getSpeed(), 0);
    }
}
