/*
 * Shows a full-width popup with a seek bar for picking a multiplier between 0.5 and 1.5 in steps
 * of 0.1. Dragging the bar updates a label as it moves. Releasing the bar passes the current value
 * to the listener registered with setOnMultiscrollIsner. The close text dismisses the popup.
 */
package uni.dcloud.io.uniplugin_richalert.popu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import uni.dcloud.io.uniplugin_richalert.R;

public class MultiplePlayPopu extends PopupWindow {

    private Activity mContext;
    private TextView tv_multipe_popu,tv_close;
    private SeekBar mSeekBar;
    /**
     * Last multiplier computed from the bar. It stays 0 until the progress first changes, because
     * the initial progress is set before the listener exists.
     */
    private float value;
    public MultiplePlayPopu(Activity mContext) {
        this.mContext = mContext;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popu_multipe_popu,null);
        this.setContentView(view);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_multipe_popu =  view.findViewById(R.id.tv_multipe_popu);
        tv_close=view.findViewById(R.id.tv_close);
        mSeekBar = view.findViewById(R.id.seek_bar);
        initData();
    }

    private void initData() {
        // Eleven positions, 0 to 10, each mapped to a multiplier in onProgressChanged. The
        // starting position 4 corresponds to 0.9.
        mSeekBar.setMax(10);
        mSeekBar.setProgress(4);
        mSeekBar.incrementProgressBy(1);//每按一下移动1格
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts and scales the progress; for example, 5 gives (5+5)/10.0 = 1.0 and 10
                // gives 1.5. The value 1.0 is exact here, so the equality test below holds and
                // shows the fixed normal label instead of 1.0X.
                value=(float) ((progress+5)/10.0);
                if(value==1.0){
                    tv_multipe_popu.setText("正常");
                }else{
                    tv_multipe_popu.setText(value+"X");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onMultiscrollIsner.scroll(value);
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    OnMultiscrollIsner onMultiscrollIsner;
    public interface OnMultiscrollIsner{
        void scroll(float size);
    }

    public void setOnMultiscrollIsner(OnMultiscrollIsner onMultiscrollIsner) {
        this.onMultiscrollIsner = onMultiscrollIsner;
    }
}
