/*
 * Shows each notification as a row with a heading, the post text and its date as sent.
 * onCreateViewHolder inflates a row, and the ViewHolder finds its three text views once so later
 * binds can reuse them. onBindViewHolder fills those views from the list item at that position.
 * The list passed in is kept by reference, so changes to it show once the adapter is notified.
 */
package com.evteno.android.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteno.android.Models.NotificationModel;
import com.evteno.android.R;

import java.util.ArrayList;

/**
 * Rows of notifications: who posted what kind of post, its text and date.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Indexed by the type digit; index 0 is never reached because only "1" to "3" are looked up.
     */
    private static final String[] TYPES = {"", "Cattle feed", "Street cow", "Emergency"};
    ArrayList<NotificationModel> data;
    Activity activity;

    public NotificationAdapter(Activity activity, ArrayList<NotificationModel> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificationitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationModel bean = data.get(position);
        String type = bean.getType();
        // The regex must match the whole string, so type "2" gives "Street cow" while "4", "12" or
        // " 2" fall back to "Post".
        String kind = type.matches("[1-3]") ? TYPES[Integer.parseInt(type)] : "Post";
        holder.title.setText(kind + " by " + bean.getName() + " (" + bean.getMobileNumber() + ")");
        holder.description.setText(bean.getPostdescription());
        holder.datetv.setText(bean.getCreate_date());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        TextView datetv;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            datetv = view.findViewById(R.id.datetv);
        }
    }
}
