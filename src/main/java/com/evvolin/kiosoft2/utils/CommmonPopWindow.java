package com.evvolin.kiosoft2.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.adapters.UserAdapter;

import java.util.List;

/**
 * drop-down pop-ups under a view: the invitation way (phone or email) and the sub-account filter
 */
public class CommmonPopWindow {

    private CommmonPopWindow() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static void showSelect(Activity activity, View anchor, final PopClickListener listener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.pop_select_way, null);
        final PopupWindow popupWindow = createPopupWindow(content, anchor, listener);
        View.OnClickListener onWayClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.getWayClick(v.getId());
            }
        };
        content.findViewById(R.id.tv_phone).setOnClickListener(onWayClick);
        content.findViewById(R.id.tv_email).setOnClickListener(onWayClick);
        popupWindow.showAsDropDown(anchor);
    }

    public static void showUser(Activity activity, View anchor, int selected, List<String> names, final UserClickListener listener) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        final PopupWindow popupWindow = createPopupWindow(recyclerView, anchor, listener);
        recyclerView.setAdapter(new UserAdapter(activity, selected, names, new UserAdapter.onUserItemClickListener() {
            @Override
            public void onUserItemClick(View view, int position) {
                popupWindow.dismiss();
                listener.getUserPosition(position);
            }
        }));
        popupWindow.showAsDropDown(anchor);
    }

    private static PopupWindow createPopupWindow(View content, View anchor, final DismissListener listener) {
        PopupWindow popupWindow = new PopupWindow(content, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismissL();
            }
        });
        return popupWindow;
    }

    public interface DismissListener {
        void onDismissL();
    }

    public interface PopClickListener extends DismissListener {
        void getWayClick(int id);
    }

    public interface UserClickListener extends DismissListener {
        void getUserPosition(int position);
    }
}
