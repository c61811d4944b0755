/*
 * Shows a RecyclerView list of accounts, one row per DataBean, with its email and a check icon
 * when that bean is marked selected. Taps on a row's select area go to an optional
 * onMainSubOnclick listener with the row's position. The adapter never changes selection itself,
 * so the caller must update isSelected on the beans and notify the adapter to move the check icon.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.ChangeAccountResponse;

import java.util.List;

public class ChangeAccountAdapter extends RecyclerView.Adapter<ChangeAccountAdapter.VH> {
    private static final String TAG = "robin";
    private Context mContext;
    private List<ChangeAccountResponse.DataBean> mList;
    /**
     * Null until setOnMainSubOnclick is called; taps are ignored while it is null.
     */
    private ChangeAccountAdapter.onMainSubOnclick onMainSubOnclick;

    public ChangeAccountAdapter(Context context, List<ChangeAccountResponse.DataBean> list) {

        mContext = context;
        mList = list;
    }

    public void setOnMainSubOnclick(onMainSubOnclick onMainSubOnclick){
        this.onMainSubOnclick = onMainSubOnclick;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters on the row's root XML element are
        // not applied.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_account, null);
        return new VH(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        holder.tvAccount.setText(mList.get(position).getEmail());
        if(mList.get(position).isSelected()){
            holder.ivSelect.setVisibility(View.VISIBLE);
        }else {
            holder.ivSelect.setVisibility(View.GONE);
        }

        holder.llSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onMainSubOnclick != null){
                    // getLayoutPosition is read at tap time instead of the captured position, so
                    // the index stays current if rows have moved since this row was bound.
                    onMainSubOnclick.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class VH extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_account)
        TextView tvAccount;
        @BindView(R.id.ll_select)
        LinearLayout llSelect;
        @BindView(R.id.iv_select)
        ImageView ivSelect;
        public VH(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated
            // ChangeAccountAdapter$VH_ViewBinding.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface onMainSubOnclick{
        void onItemClick(int position);
    }
}
