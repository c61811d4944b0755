/*
 * Shows sub-accounts in a RecyclerView, one row per entry with its nickname, a pending marker, and
 * "more" and delete icons. Taps on either icon are forwarded with the row position to the listener
 * set through setOnManageItemClickListener; until one is set, taps do nothing. The list is kept as
 * given and read on every bind and item count.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.responseModels.SubAccountsList;

import java.util.List;

public class ManageSubAdapter extends RecyclerView.Adapter<ManageSubAdapter.ManageViewHolder>{
    private Context context;
    private List<SubAccountsList.SubBean> list;
    /**
     * This listener is optional; both click handlers check it for null, so it can be set or
     * replaced at any time.
     */
    private onManageItemClickListener onManageItemClickListener;

    public ManageSubAdapter(Context context, List<SubAccountsList.SubBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnManageItemClickListener(onManageItemClickListener onManageItemClickListener){
        this.onManageItemClickListener = onManageItemClickListener;
    }

    @NonNull
    @Override
    public ManageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_sub, parent, false);

        return new ManageViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ManageViewHolder holder, int position) {
        // Appending an empty string turns the nickname into a String before it reaches setText,
        // whatever its type.
        holder.tv_name.setText(list.get(position).getNickname()+"");
        // Status 0 marks the account as pending. INVISIBLE rather than GONE keeps the label's
        // space in the layout for every other status.
        if(list.get(position).getStatus() == 0){
            holder.tv_pending.setVisibility(View.VISIBLE);
        }else {
            holder.tv_pending.setVisibility(View.INVISIBLE);
        }

        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onManageItemClickListener != null){
                    // The position is captured when the row is bound, so the listener receives the
                    // index as it was at bind time.
                    onManageItemClickListener.onMoreItemClick(holder.iv_more, position);
                }
            }
        });

        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onManageItemClickListener != null){
                    onManageItemClickListener.onDelItemClick(holder.iv_more, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ManageViewHolder extends RecyclerView.ViewHolder{
        TextView tv_name;
        TextView tv_pending;
        ImageView iv_more;
        ImageView iv_del;
        public ManageViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_pending = itemView.findViewById(R.id.tv_pending);
            iv_more = itemView.findViewById(R.id.iv_more);
            iv_del = itemView.findViewById(R.id.iv_del);
        }
    }

}
