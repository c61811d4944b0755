/*
 * Shows a list of strings in a RecyclerView with one TextView per row, coloring the row whose
 * index equals the constructor's pos with one color and every other row with another. Taps on a
 * row's text are passed to an optional listener along with that row's index. No method here
 * changes the highlighted index after construction.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.R;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {
    private Context context;
    private List<String> list;
    /**
     * Index of the highlighted row. If it is outside the list's range, no row gets the highlight
     * color.
     */
    private int pos = 0;
    private onUserItemClickListener onUserItemClickListener;

    public UserAdapter(Context context, int pos, List<String> list, onUserItemClickListener onUserItemClickListener) {
        this.context = context;
        this.list = list;
        this.pos = pos;
        this.onUserItemClickListener = onUserItemClickListener;
    }

    @NonNull
    @Override
    public UserAdapter.UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserAdapter.UserHolder holder, int position) {
        holder.item_uerName.setText(list.get(position));
        // Both branches set a color because holders are recycled. A reused row would otherwise
        // keep the color from its previous position.
        if (position == pos) {
            holder.item_uerName.setTextColor(context.getResources().getColor(R.color.col04));
        } else {
            holder.item_uerName.setTextColor(context.getResources().getColor(R.color.col11));
        }
        // The click handler captures the position from this bind. If items move without being
        // rebound, the index it reports is the one from this bind.
        holder.item_uerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case taps are ignored.
                if (onUserItemClickListener != null) {
                    onUserItemClickListener.onUserItemClick(holder.item_uerName, position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read here on
        // every layout pass.
        return list.size();
    }


    class UserHolder extends RecyclerView.ViewHolder {
        TextView item_uerName;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            item_uerName = itemView.findViewById(R.id.item_uerName);
        }
    }

    public interface onUserItemClickListener {
        public void onUserItemClick(View view, int position);
    }
}
