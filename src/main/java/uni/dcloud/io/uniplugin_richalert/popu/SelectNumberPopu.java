/*
 * Shows a two-wheel picker popup. The first wheel lists groups from the supplied
 * MusicEditorDialogBean.DataBean list, and the second lists the entries of the selected group.
 * Picking a group swaps the second wheel's adapter to that group's entries, which are held in
 * notes. Confirming reports the id of the entry under the second wheel, as a string, to the
 * listener set with setOnSelectNumberLisner. While the popup is shown, the host activity's window
 * is dimmed, and dismiss restores it.
 */
package uni.dcloud.io.uniplugin_richalert.popu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_richalert.R;
import uni.dcloud.io.uniplugin_richalert.bean.MusicEditorDialogBean;

public class SelectNumberPopu extends PopupWindow {

    private Activity mContext;
    private WheelView mGroupWheelView;
    private WheelView mNoteWheelView;
    private ArrayWheelAdapter noteAdapter,groupAdapter;
    private TextView tv_cancel, tv_confirm;
    /**
     * lists must be assigned before initView and initData run. It must hold at least one group,
     * because initData reads lists.get(0) to fill the second wheel.
     */
    public SelectNumberPopu(Activity mContext, List<MusicEditorDialogBean.DataBean> lists) {
        this.mContext = mContext;
        this.lists = lists;
        initView();
        initData();
    }

    private void initData() {
        groupAdapter = new ArrayWheelAdapter(lists);
        mGroupWheelView.setAdapter(groupAdapter);
        mGroupWheelView.setCyclic(false);
        mGroupWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // getLists can return null or an empty list. In either case the second wheel gets
                // an adapter over an empty list, which the confirm handler checks for.
                notes = lists.get(index).getLists();
                if (notes != null && notes.size() > 0) {
                    noteAdapter = new ArrayWheelAdapter(notes);
                    mNoteWheelView.setAdapter(noteAdapter);
                } else {
                    notes = new ArrayList<>();
                    noteAdapter = new ArrayWheelAdapter(notes);
                    mNoteWheelView.setAdapter(noteAdapter);
                }

            }
        });


        // Fills the second wheel for group 0 up front, using the same null fallback as the group
        // listener.
        notes = lists.get(0).getLists();
        if (notes == null) {
            notes = new ArrayList<>();
        }
        noteAdapter = new ArrayWheelAdapter(notes);
        mNoteWheelView.setAdapter(noteAdapter);
        mNoteWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });
    }

    List<MusicEditorDialogBean.DataBean> lists;
    /**
     * Entries of the currently chosen group. The list is replaced, not changed in place, on each
     * group change, and it is never null after initData.
     */
    private List<MusicEditorDialogBean.DataBean.ListsBean> notes;

    private String noteId = "";

    public void initView() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popu_select_number, null);
        this.setContentView(popView);
        tv_cancel = popView.findViewById(R.id.tv_cancel);
        tv_confirm = popView.findViewById(R.id.tv_confirm);
        mGroupWheelView = popView.findViewById(R.id.wheelviews);
        mNoteWheelView = popView.findViewById(R.id.wheelview1);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reading the selection, so the window alpha is restored even
                // when nothing is selected.
                dismiss();
                if (notes.isEmpty()) {
                    return;
                }
                // The current item indexes notes; for example, item 2 reports the id of
                // notes.get(2). Appending an empty string turns the id into text.
                noteId = notes.get(mNoteWheelView.getCurrentItem()).getId()+"";
                mOnSelectNumberLisner.onSelect(noteId);

            }
        });

    }

    /**
     * Dims the host activity's window to 70% opacity while the popup is visible.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = 0.7f;
        mContext.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = 1.0f;
        mContext.getWindow().setAttributes(params);
    }

    OnSelectNumberLisner mOnSelectNumberLisner;
    public interface OnSelectNumberLisner {
        void onSelect(String number);
    }

    public void setOnSelectNumberLisner(OnSelectNumberLisner mOnSelectNumberLisner) {
        this.mOnSelectNumberLisner = mOnSelectNumberLisner;
    }


}
