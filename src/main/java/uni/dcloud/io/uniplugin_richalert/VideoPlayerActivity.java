/*
 * Plays the URL from the "video_url" extra in a JzvdStd player, starting it at once, finishing on
 * its back button and releasing all videos when paused.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.JzvdStd;

import com.gyf.barlibrary.ImmersionBar;

public class VideoPlayerActivity extends Activity {

    private JzvdStd jzvdStd;
    private String video_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_player);
        ImmersionBar.with(this).init();
        initView();
    }

    private void initView() {
        video_url = getIntent().getStringExtra("video_url");
        jzvdStd = findViewById(R.id.jz_video);
        jzvdStd.setUp(video_url
                , "", JzvdStd.SCREEN_TINY);
        // Simulates a tap on the start button so playback begins without user input.
        jzvdStd.startButton.performClick();
        jzvdStd.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases playback whenever the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }
}
