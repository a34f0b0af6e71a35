/*
 * Shows a searchable list of users and reports taps on each row's delete icon. Rows come from
 * dataFiltered, which starts empty, so nothing shows until getFilter().filter(...) has run once;
 * an empty query matches every user. The filter scans the full list, and publishResults swaps in
 * the result and redraws. The Onclick listener is optional and receives the tapped bean's index in
 * the full list, not its row position.
 */
package com.evteno.android.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteno.android.Models.GauRakshaModel;
import com.evteno.android.R;

import java.util.ArrayList;

/**
 * Rows of users, filtered by name. The delete icon calls the listener with the row's index in the
 * full list, so the activity can read it from its own list while a filter is on.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> implements Filterable {

    /**
     * These are the rows on screen; the list is replaced as a whole on each filter result and
     * never edited in place.
     */
    ArrayList<GauRakshaModel> dataFiltered = new ArrayList<>();
    ArrayList<GauRakshaModel> data;
    Onclick listner;
    Activity activity;

    public UsersAdapter(Activity activity, ArrayList<GauRakshaModel> data) {
        this.activity = activity;
        this.data = data;
    }

    public void setListner(Onclick listner) {
        this.listner = listner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.useritem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GauRakshaModel bean = dataFiltered.get(position);
        holder.name.setText(bean.getName());
        holder.mobile.setText(bean.getMobile());
        holder.aadress.setText(bean.getAddress());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listner != null) {
                    // indexOf matches by equals, which this model does not override, so the same
                    // object is found. If row 0 of a search for "ra" is full-list entry 3, the
                    // listener gets 3.
                    listner.onclick(view, data.indexOf(bean));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The match is a case-insensitive substring test, so the query "RA" matches the
                // name "Ram". Filter runs this on a worker thread, and it needs every name to be
                // non-null.
                String query = charSequence.toString().toLowerCase();
                ArrayList<GauRakshaModel> filtered = new ArrayList<>();
                for (GauRakshaModel row : data) {
                    if (row.getName().toLowerCase().contains(query)) {
                        filtered.add(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Runs on the main thread, so the list swap and the redraw happen where
                // RecyclerView expects them.
                dataFiltered = (ArrayList<GauRakshaModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView mobile;
        TextView aadress;
        ImageView delete;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            mobile = view.findViewById(R.id.mobile);
            aadress = view.findViewById(R.id.aadress);
            delete = view.findViewById(R.id.delete);
        }
    }

    public interface Onclick {
        void onclick(View view, int position);
    }
}
