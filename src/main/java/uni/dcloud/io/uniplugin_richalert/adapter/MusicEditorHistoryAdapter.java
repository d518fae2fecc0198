/*
 * Lists MusicHistoryBean.DataBean history records in a RecyclerView, each row showing a formatted
 * time and a group-number label. Data comes from the constructor or from refresh. A listener
 * registered through setOnChildItemOnclickLisner receives the record whose add view was tapped.
 * onBindViewHolder looks up the record by position and leaves all view work to the holder's bind.
 */
package uni.dcloud.io.uniplugin_richalert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uni.dcloud.io.uniplugin_richalert.R;
import uni.dcloud.io.uniplugin_richalert.bean.MusicHistoryBean;
import uni.dcloud.io.uniplugin_richalert.utis.TimerUtil;

public class MusicEditorHistoryAdapter extends RecyclerView.Adapter<MusicEditorHistoryAdapter.RecordHolder> {

    private Context context;
    /**
     * Called from the add-view click handler with that row's record. It is read at click time, not
     * when the row is bound.
     */
    OnChildItemOnclickLisner onChildItemOnclickLisner;

    public interface OnChildItemOnclickLisner {
        void onMyOnclik(MusicHistoryBean.DataBean historyBean);
    }

    private List<MusicHistoryBean.DataBean> data;

    public MusicEditorHistoryAdapter(Context context, List<MusicHistoryBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference and redraws all rows. A null list yields zero rows through
     * getItemCount.
     */
    public void refresh(List<MusicHistoryBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hostory_recv, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        MusicHistoryBean.DataBean record = data.get(position);
        holder.bind(record,holder);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        TextView tv_history_time;
        TextView tv_music_add;
        TextView tv_history_music;
        public RecordHolder(View view) {
            super(view);
            tv_history_time=view.findViewById(R.id.tv_history_time);
            tv_music_add=view.findViewById(R.id.tv_music_add);
            tv_history_music=view.findViewById(R.id.tv_history_music);
        }

        /**
         * Each bind replaces the click listener that any earlier record left on this recycled
         * holder, so a tap always reports the record currently shown. The time text is produced by
         * TimerUtil.timeParse from the record's time.
         */
        public void bind(MusicHistoryBean.DataBean bean, RecordHolder holder) {
            holder.tv_music_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChildItemOnclickLisner.onMyOnclik(bean);
                }
            });
            holder.tv_history_time.setText(TimerUtil.timeParse(bean.getTime()));
            // Joins group and number with a hyphen; for example, group A and number 3 give "A-3".
            holder.tv_history_music.setText(bean.getGroup()+"-"+bean.getNo());
        }
    }


    public void setOnChildItemOnclickLisner(OnChildItemOnclickLisner onChildItemOnclickLisner) {
        this.onChildItemOnclickLisner = onChildItemOnclickLisner;
    }
}
