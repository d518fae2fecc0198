package uni.dcloud.io.uniplugin_richalert.popu;

import android.app.Activity;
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
    private WheelView mWheelView;
    private WheelView mWheelView1;
    private ArrayWheelAdapter adapter1,adapter;
    private TextView tv_cancel, tv_confirm;
    public SelectNumberPopu(Activity mContext, List<MusicEditorDialogBean.DataBean> lists) {
        this.mContext = mContext;
        this.lists = lists;
        initView();
        initData();
    }

    private void initData() {
        adapter = new ArrayWheelAdapter(lists);
        mWheelView.setAdapter(adapter);
        mWheelView.setCyclic(false);
        mWheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                areaBeanX1 = lists.get(index).getLists();
                if (areaBeanX1 != null && areaBeanX1.size() > 0) {
                    adapter1 = new ArrayWheelAdapter(areaBeanX1);
                    mWheelView1.setAdapter(adapter1);
                } else {
                    areaBeanX1 = new ArrayList<>();
                    adapter1 = new ArrayWheelAdapter(areaBeanX1);
                    mWheelView1.setAdapter(adapter1);
                }

            }
        });


        areaBeanX1 = lists.get(0).getLists();
        if (areaBeanX1 == null) {
            areaBeanX1 = new ArrayList<>();
        }
        adapter1 = new ArrayWheelAdapter(areaBeanX1);
        mWheelView1.setAdapter(adapter1);
        mWheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });
    }

    List<MusicEditorDialogBean.DataBean> lists;
    private List<MusicEditorDialogBean.DataBean.ListsBean> areaBeanX1;

    private String id_2 = "";

    public void initView() {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.popu_select_number, null);
        this.setContentView(popView);
        tv_cancel = popView.findViewById(R.id.tv_cancel);
        tv_confirm = popView.findViewById(R.id.tv_confirm);
        mWheelView = popView.findViewById(R.id.wheelviews);
        mWheelView1 = popView.findViewById(R.id.wheelview1);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(0));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (areaBeanX1.isEmpty()) {
                    return;
                }
                id_2 = areaBeanX1.get(mWheelView1.getCurrentItem()).getId()+"";
                mOnSelectNumberLisner.onSelect(id_2);

            }
        });

    }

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
