/*
 * Shows a list of MusicMyEditorBean entries in a RecyclerView, one row per entry, with each row
 * displaying the entry's name. The caller passes the list to the constructor or to refresh, and
 * registers a click listener with setOnChildItemOnclickLisner. Tapping a row's text view hands
 * that row's bean to the listener.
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
import uni.dcloud.io.uniplugin_richalert.bean.MusicMyEditorBean;

public class MusicEditorAdapter extends RecyclerView.Adapter<MusicEditorAdapter.RecordHolder> {

    private Context context;
    /**
     * Receives the bean of a tapped row. It is read when the click happens, so it can be set after
     * the rows are bound.
     */
    OnChildItemOnclickLisner  onChildItemOnclickLisner;

    public interface OnChildItemOnclickLisner {
        void onMyOnclik(MusicMyEditorBean historyBean);
    }
    private List<MusicMyEditorBean> data;

    public MusicEditorAdapter(Context context, List<MusicMyEditorBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps in a new list reference and redraws every row. Passing null leaves the list showing
     * zero rows, through getItemCount.
     */
    public void refresh(List<MusicMyEditorBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_recv_item, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        MusicMyEditorBean record = data.get(position);
        holder.bind(record);
        // Holders are recycled, so the listener is set again on each bind. This replaces the
        // listener left from the row's previous position, and a tap reports the record shown now.
        holder.tv_music_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildItemOnclickLisner.onMyOnclik(record);
            }
        });

        holder.tv_music_number.setText(record.getName());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        TextView tv_music_number;
        public RecordHolder(View view) {
            super(view);
            tv_music_number=view.findViewById(R.id.tv_music_number);
        }

        public void bind(MusicMyEditorBean bean) {

        }
    }

        public void setOnChildItemOnclickLisner(OnChildItemOnclickLisner onChildItemOnclickLisner) {
        this.onChildItemOnclickLisner = onChildItemOnclickLisner;
    }
}
