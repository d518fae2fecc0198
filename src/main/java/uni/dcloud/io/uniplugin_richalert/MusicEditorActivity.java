/*
 * Loads a piece by posting the intent's "aid", lists its sections and their pace entries in a
 * 16-column grid, and plays the piece's audio through mediaPlayer. Tapping an enabled cell stores
 * its seconds in time and fetches choices for a bottom popup. Posting the chosen id returns a
 * base64 entry, which is stamped with time, appended to dataBeans and played through notePlayer.
 * While the piece plays, a 50 ms timer moves the seek bar and clock and replays each entry whose
 * whole second matches the playback position. OkHttp callbacks run off the main thread, so every
 * view change is posted with runOnUiThread.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.barlibrary.ImmersionBar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import uni.dcloud.io.uniplugin_richalert.adapter.MusicEditorAdapter;
import uni.dcloud.io.uniplugin_richalert.adapter.MusicEditorHistoryAdapter;
import uni.dcloud.io.uniplugin_richalert.bean.MusicEditorBean;
import uni.dcloud.io.uniplugin_richalert.bean.MusicEditorDialogBean;
import uni.dcloud.io.uniplugin_richalert.bean.MusicHistoryBean;
import uni.dcloud.io.uniplugin_richalert.bean.MusicMyEditorBean;
import uni.dcloud.io.uniplugin_richalert.popu.MultiplePlayPopu;
import uni.dcloud.io.uniplugin_richalert.popu.SelectNumberPopu;
import uni.dcloud.io.uniplugin_richalert.utis.JSONUtils;
import uni.dcloud.io.uniplugin_richalert.utis.TimerUtil;

/**
 * Acts as the click listener for the transport controls and the back button; onClick dispatches on
 * the view id.
 */
public class MusicEditorActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    /**
     * Playback position in ms to resume from. It is saved on pause, applied by seekTo once the
     * piece is prepared, and reset to 0 when the piece ends or the slow button restarts it.
     */
    private int currentPosition;
    private TextView tvMusicnowTime, tvMusicSlown, tvMusicQuick, tvMusicTotalTime, tvTitleName;
    private ImageView ivPlayer;
    private RecyclerView rlMusicNumber, rlvOperationRecord;
    /**
     * History entries shown by historyAdapter. The playback timer scans the same list, and entries
     * are only appended on the UI thread.
     */
    List<MusicHistoryBean.DataBean> dataBeans;
    private MusicEditorAdapter musicEditorAdapter;
    private SeekBar sbBar;
    private MediaPlayer mediaPlayer;
    /**
     * When true, the timer tick posts nothing, so the seek bar and clock are left as they are.
     */
    private boolean isSeekBarChanging;
    /**
     * A separate player for history entries, so they can sound over the piece. Each new entry
     * releases and replaces the previous instance.
     */
    private MediaPlayer notePlayer;
    /**
     * Seconds value of the last enabled grid cell tapped. setMusic multiplies it by 1000 when
     * stamping the returned entry, so it must be set before that response arrives.
     */
    private float time;
    /**
     * Ticker for progress and entry playback. It is replaced on every onIniMusic call and
     * cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Flattened grid rows built in onInitData: each section followed by its pace entries.
     */
    private List<MusicMyEditorBean> editorBeans;
    private MusicEditorBean musicEditorBean;
    private Activity mActivity;
    private String aid;
    private MusicEditorDialogBean musicEditorDialogBean;
    private MusicHistoryBean historybean;
    private MusicEditorHistoryAdapter historyAdapter;
    /**
     * Server message from the last setMusic response, read by the toast runnable on the UI thread.
     */
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        // Created once here; later plays reuse this instance after reset() instead of creating a
        // new player.
        mediaPlayer = new MediaPlayer();
        setContentView(R.layout.activity_music_editor);
        mActivity = this;
        // Read before onInitData, which posts it as its request's only field.
        aid = getIntent().getStringExtra("aid");
        onInitView();
        onInitData();
        ImmersionBar.with(this).statusBarColor(R.color.theme);
    }

    /**
     * Sets the piece's URL on the player, which must be idle, so callers reset() it first.
     * Starting is deferred to the prepared callback.
     */
    private void onIniMusic() {
        // There is nothing to play until onInitData's response has been parsed.
        if (musicEditorBean == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(musicEditorBean.getData().getMusic());
            mediaPlayer.prepareAsync();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Starts and then seeks to currentPosition, which is 0 for a fresh start, so a
                    // paused piece resumes where it stopped.
                    player.start();
                    player.seekTo(currentPosition);
                    if (sbBar != null) {
                        // format_duration is mm:ss, so "00:" is prepended for formatTurnSecond.
                        // For example, "03:25" becomes "00:03:25", which is 205 s, giving a max of
                        // 205000 that matches getCurrentPosition's milliseconds. The cast binds
                        // before the multiply.
                        sbBar.setMax((int) formatTurnSecond("00:" + musicEditorBean.getData().getFormat_duration()) * 1000);
                    }
                }
            });

            // Cancels any earlier ticker so repeated plays do not stack several 50 ms tasks.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // Every 50 ms: update progress and play any recorded note whose time matches the current position
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer thread; all player and view access is posted to the UI
                    // thread.
                    if (!isSeekBarChanging) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaPlayer != null) {
                                    if (sbBar != null) {
                                        sbBar.setProgress(mediaPlayer.getCurrentPosition());
                                    }
                                    tvMusicnowTime.setText(TimerUtil.timeParse(mediaPlayer.getCurrentPosition()));
                                    // The end of the piece is detected when the formatted clock
                                    // text equals the total-time text, so it fires inside that
                                    // last displayed second rather than on a completion callback.
                                    if (tvMusicnowTime.getText().toString().equals(tvMusicTotalTime.getText().toString())) {
                                        // After stop() the player needs reset() before the next
                                        // play, which the play button does.
                                        mediaPlayer.stop();
                                        currentPosition = 0;
                                        ivPlayer.setImageResource(R.drawable.icon_music_pause);
                                        timer.purge();
                                        if (sbBar != null) {
                                            sbBar.setProgress(0);
                                        }
                                    }
                                }

                                for (int i = 0; i < dataBeans.size(); i++) {
                                    if (mediaPlayer != null) {
                                        // Entry times are in ms, and the long division drops the
                                        // fraction before rounding: 3700 becomes 3 and then 3000,
                                        // the same whole second the clock shows.
                                        int millisecond = Math.round(dataBeans.get(i).getTime() / 1000L) * 1000;
                                        String formatTime = TimerUtil.timeParse(millisecond);
                                        // Both sides go through timeParse, so an entry matches on
                                        // every 50 ms tick that falls inside that displayed
                                        // second.
                                        if (formatTime.equals(TimerUtil.timeParse(mediaPlayer.getCurrentPosition()))) {
                                            // Each match gets a new file under the external
                                            // storage root, named with the current epoch
                                            // milliseconds.
                                            String musicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music" + Calendar.getInstance().getTimeInMillis() + ".mp3";
                                            try {
                                                decoderBase64File(dataBeans.get(i).getFileUrl(), musicPath);
                                                // While an entry is still sounding, return leaves
                                                // this whole tick, so later entries in the list are
                                                // not checked until the next tick.
                                                if (notePlayer != null && notePlayer.isPlaying()) {
                                                    return;
                                                }
                                                if (notePlayer != null) {
                                                    notePlayer.release();
                                                }
                                                // prepare() is synchronous and runs on the UI thread
                                                // here, because this code is inside runOnUiThread.
                                                notePlayer = new MediaPlayer();
                                                notePlayer.setDataSource(musicPath);
                                                notePlayer.prepare();
                                                notePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                notePlayer.start();
                                                notePlayer.setVolume(1f, 1f);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0, 50);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds the views and attaches click handling and the history list. dataBeans is created here
     * before the adapter, so both share one list instance.
     */
    private void onInitView() {
        editorBeans = new ArrayList<>();
        dataBeans = new ArrayList<>();
        rlMusicNumber = findViewById(R.id.rl_music_number);
        tvMusicnowTime = findViewById(R.id.tv_music_now_time);
        tvMusicSlown = findViewById(R.id.tv_music_slown);
        ivPlayer = findViewById(R.id.iv_player);
        tvMusicQuick = findViewById(R.id.tv_music_quick);
        tvMusicTotalTime = findViewById(R.id.tv_music_total_time);
        sbBar = findViewById(R.id.sb_bar);
        rlvOperationRecord = findViewById(R.id.rlv_operation_record);
        tvTitleName = findViewById(R.id.tv_title_name);
        iv_back = findViewById(R.id.iv_back);

        tvMusicnowTime.setOnClickListener(this);
        tvMusicSlown.setOnClickListener(this);
        ivPlayer.setOnClickListener(this);
        tvMusicQuick.setOnClickListener(this);
        tvMusicTotalTime.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        currentPosition = 0;
        rlvOperationRecord.setLayoutManager(new LinearLayoutManager(mActivity));
        historyAdapter = new MusicEditorHistoryAdapter(mActivity, dataBeans);
        rlvOperationRecord.setAdapter(historyAdapter);
        // Tapping a history row replays that entry's audio without touching the piece's position.
        historyAdapter.setOnChildItemOnclickLisner(new MusicEditorHistoryAdapter.OnChildItemOnclickLisner() {
            @Override
            public void onMyOnclik(MusicHistoryBean.DataBean historyBean) {
                playNote(historyBean);
            }
        });
    }


    /**
     * Requests the popup's choices with a fixed tone of piano. A failed call or an unsuccessful
     * response leaves the screen as it was.
     */
    private void getHistoryMusic(MusicMyEditorBean bean) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final FormBody body = new FormBody.Builder()
                .add("tone", "piano")
                .build();
        final Request request = new Request.Builder()
                .url("http://api.musicapp.example/api/v1/5ffd069972015")
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String string = response.body().string().trim();
                    // Parsed on the OkHttp thread and stored in the field that showPopuWindow
                    // reads after the post.
                    musicEditorDialogBean = JSONUtils.jsonString2Bean(string, MusicEditorDialogBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPopuWindow();
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run on the UI thread after musicEditorDialogBean is set. The popup is anchored to the
     * bottom of the window's decor view.
     */
    private void showPopuWindow() {
        SelectNumberPopu popu = new SelectNumberPopu(mActivity, musicEditorDialogBean.getData());
        popu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popu.setOnSelectNumberLisner(new SelectNumberPopu.OnSelectNumberLisner() {
            @Override
            public void onSelect(String aid) {
                // This aid is the id picked in the popup, not the activity's aid field.
                setMusic(aid);
            }
        });
    }


    /**
     * Posts the picked id. A response with code "1" becomes a history entry and any other code
     * shows the server's msg. An empty body or a failed call does nothing.
     */
    private void setMusic(String aid) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final FormBody body = new FormBody.Builder()
                .add("id", aid)
                .build();
        final Request request = new Request.Builder()
                .url("http://api.musicapp.example/api/v1/5ffd09a5aa499")
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String string = response.body().string().trim();
                    if (!TextUtils.isEmpty(string)) {
                        String code = JSONUtils.getNoteJson(string, "code");
                        msg = JSONUtils.getNoteJson(string, "msg");
                        if ("1".equals(code)) {
                            historybean = JSONUtils.jsonString2Bean(string, MusicHistoryBean.class);
                            // Stamps the entry with the tapped cell's time in ms, e.g. time 2.5
                            // gives 2500. This is the value the playback timer later matches.
                            historybean.getData().setTime((long) (time * 1000));
                            final MusicHistoryBean.DataBean note = historybean.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The add, the adapter refresh and playback all run on the UI
                                    // thread, as the timer's scan does, so the scan cannot
                                    // interleave with the add.
                                    dataBeans.add(note);
                                    historyAdapter.refresh(dataBeans);
                                    playNote(note);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Plays an entry at once: it writes the base64 audio to a new file, releases any previous
     * notePlayer, then prepares synchronously and starts. Unlike the timer path, it does not wait
     * for a sounding entry to finish. Any failure is printed and playback is skipped.
     */
    private void playNote(MusicHistoryBean.DataBean note) {
        String musicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music" + Calendar.getInstance().getTimeInMillis() + ".mp3";
        try {
            decoderBase64File(note.getFileUrl(), musicPath);
            if (notePlayer != null) {
                notePlayer.release();
            }
            notePlayer = new MediaPlayer();
            notePlayer.setDataSource(musicPath);
            notePlayer.prepare();
            notePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a base64 string and writes the bytes to a file.
     *
     * @param base64 base64-encoded content
     * @param path   target file path
     * @throws Exception if decoding or writing fails
     */
    public static void decoderBase64File(String base64, String path) throws Exception {
        // Base64.DEFAULT accepts line breaks. Malformed input throws IllegalArgumentException,
        // which reaches the caller's catch.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(path);
        out.write(bytes);
        out.close();
    }

    /**
     * Fetches the piece for aid. editorBeans is filled on the OkHttp thread, and the title, total
     * time and grid are set on the UI thread. A null parse result stops here and leaves
     * musicEditorBean null, so onIniMusic does nothing.
     */
    private void onInitData() {
        OkHttpClient okHttpClient = new OkHttpClient();
        final FormBody body = new FormBody.Builder()
                .add("aid", aid)
                .build();
        final Request request = new Request.Builder()
                .url("http://api.musicapp.example/api/v1/5ffc2fa28c05b")
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String string = response.body().string().trim();
                    musicEditorBean = JSONUtils.jsonString2Bean(string, MusicEditorBean.class);
                    if (musicEditorBean == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMusicTotalTime.setText(musicEditorBean.getData().getFormat_duration());
                        }
                    });
                    // Flattens sections and their pace entries in order. For example, a section at
                    // 0 s with paces at 1 s and 2 s adds three cells holding "0", "1" and "2".
                    // Every cell is marked clickable.
                    for (int i = 0; i < musicEditorBean.getData().getLists().size(); i++) {
                        MusicMyEditorBean bean = new MusicMyEditorBean();
                        bean.setName(musicEditorBean.getData().getLists().get(i).getName());
                        bean.setMillisecond(musicEditorBean.getData().getLists().get(i).getSeconds() + "");
                        bean.setOnclik(true);
                        editorBeans.add(bean);
                        for (int j = 0; j < musicEditorBean.getData().getLists().get(i).getPace().size(); j++) {
                            MusicMyEditorBean paceBean = new MusicMyEditorBean();
                            paceBean.setName(musicEditorBean.getData().getLists().get(i).getPace().get(j).getName());
                            paceBean.setMillisecond(musicEditorBean.getData().getLists().get(i).getPace().get(j).getSeconds() + "");
                            paceBean.setOnclik(true);
                            editorBeans.add(paceBean);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sixteen cells per row. The adapter is created only here, so it sees
                            // the fully built list.
                            rlMusicNumber.setLayoutManager(new GridLayoutManager(mActivity, 16));
                            musicEditorAdapter = new MusicEditorAdapter(mActivity, editorBeans);
                            rlMusicNumber.setAdapter(musicEditorAdapter);
                            musicEditorAdapter.refresh(editorBeans);
                            musicEditorAdapter.setOnChildItemOnclickLisner(new MusicEditorAdapter.OnChildItemOnclickLisner() {
                                @Override
                                public void onMyOnclik(MusicMyEditorBean dataBean) {
                                    if (dataBean.isOnclik()) {
                                        // The stored string is the entry's seconds value. It is
                                        // parsed into time before the request so that setMusic can
                                        // stamp the entry with it.
                                        time = Float.parseFloat(dataBean.getMillisecond());
                                        getHistoryMusic(dataBean);
                                    }
                                }
                            });
                            tvTitleName.setText(musicEditorBean.getData().getName());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The slow button restarts the piece from the beginning: position 0, reset, then a fresh
        // prepare.
        if (v.getId() == R.id.tv_music_slown) {
            currentPosition = 0;
            mediaPlayer.reset();
            ivPlayer.setImageResource(R.drawable.icon_music_pay);
            play();
        } else if (v.getId() == R.id.iv_player) {
            // A stopped or never-started player is reset to idle so onIniMusic can set the source
            // again; playback then resumes at currentPosition.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                ivPlayer.setImageResource(R.drawable.icon_music_pay);
                play();
            } else {
                // Saves the position before stopping; the next play re-prepares the piece and
                // seeks back to this value.
                currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                ivPlayer.setImageResource(R.drawable.icon_music_pause);
                timer.purge();
            }
        } else if (v.getId() == R.id.tv_music_quick) {
            // The speed popup opens only while playing. Its chosen factor goes straight to
            // setPlaySpeed, and the result is ignored.
            if (mediaPlayer.isPlaying()) {
                MultiplePlayPopu popu = new MultiplePlayPopu(mActivity);
                popu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                popu.setOnMultiscrollIsner(new MultiplePlayPopu.OnMultiscrollIsner() {
                    @Override
                    public void scroll(float f) {
                        setPlaySpeed(f);
                    }
                });
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Every start goes through onIniMusic, which reloads the source and restarts the ticker.
     */
    private void play() {
        onIniMusic();
    }

    @Override
    protected void onDestroy() {
        // Releases both players and cancels the ticker before super.onDestroy. The fields are then
        // cleared, so the tick's null check skips the piece player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (notePlayer != null) {
            notePlayer.stop();
            notePlayer.release();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
        if (notePlayer != null) {
            notePlayer = null;
        }
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }


    /**
     * Sets the playback speed; only supported from API 23.
     *
     * @param f speed factor
     * @return true if the speed was applied
     */
    private boolean setPlaySpeed(float f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads the current parameters so that only the speed changes; a factor of 1.0 is
            // normal speed.
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            params.setSpeed(f);
            mediaPlayer.setPlaybackParams(params);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts a time string of the form hh:mm:ss into seconds.
     *
     * @param pTime time in the form 00:00:00
     * @return total seconds
     */
    public long formatTurnSecond(String pTime) {
        // Expects exactly hh:mm:ss; e.g. "00:03:25" gives 0 + 180 + 25 = 205. Without a second
        // colon, endPIndex is -1 and substring throws.
        int firstPIndex = pTime.indexOf(":");
        int endPIndex = pTime.indexOf(":", firstPIndex + 1);
        String str_h = pTime.substring(0, firstPIndex);
        String str_m = pTime.substring(firstPIndex + 1, endPIndex);
        String str_s = pTime.substring(endPIndex + 1);
        int hour = Integer.parseInt(str_h) * 60 * 60;
        int minuter = Integer.parseInt(str_m) * 60;
        int second = Integer.parseInt(str_s);
        return (hour + minuter + second);
    }
}
