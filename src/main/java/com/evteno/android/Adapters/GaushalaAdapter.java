/*
 * Shows a searchable list of GaushalaBean entries, each with a name, a registration number and an
 * address. Tapping a row passes the entry's index in the full list to an optional Onclick
 * listener. The caller supplies the full list and must run getFilter().filter(query) before any
 * row appears, because dataFiltered starts empty. Filtering matches on the name alone, and
 * publishResults swaps in the result and redraws.
 */
package com.evteno.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;

import java.util.ArrayList;

public class GaushalaAdapter extends RecyclerView.Adapter<GaushalaAdapter.ViewHolder> implements Filterable {

        private static final int TYPE_ITEM = 1;
        /**
         * The rows on screen. It is empty until a filter publishes, and after an empty query it is
         * the same object as data.
         */
        ArrayList<GaushalaBean> dataFiltered=new ArrayList<>();
        /**
         * The full list, held by reference. The filter reads it, and so do the indices passed to
         * the listener.
         */
        ArrayList<GaushalaBean> data;
        Context context;
        LayoutInflater inflater;
        Resources r;
        /**
         * Optional. Row taps do nothing while it is null.
         */
        Onclick listner;
        Activity activity;


        public GaushalaAdapter(Activity activity, ArrayList<GaushalaBean> data ) {
            this.data = data;
            this.activity=activity;

        }

        public void setListner(Onclick listner) {
            this.listner = listner;
        }


        @Override
        public GaushalaAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
                    // context, r and inflater are refreshed on each holder creation. The row is
                    // inflated unattached so that RecyclerView can attach it.
                    context = parent.getContext();

            // Inflate the view from XML
                    r = context.getResources();
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    switch (viewType) {
                        case TYPE_ITEM:
                            // Inflate your normal item XML Layout here!
                            View homeView = LayoutInflater.from(context).inflate(R.layout.gaushalaitem, parent, false);
                            // Pass that View to the ViewHolder class.
                            return new GaushalaAdapter.ViewHolder(homeView);




                        default:
                            throw new RuntimeException("There is no type that matches the type "
                                    + viewType + " + make sure your using types correctly");
                    }
                }

        @Override
        public void onBindViewHolder(final GaushalaAdapter.ViewHolder holder, final int position) {
            // Exceptions during binding are caught and printed, so the row keeps what was set
            // before the step that threw.
            try {
                // position indexes dataFiltered; the listener gets the row's index in data, which
                // the activities read, so a tap during a search acts on the row tapped.
                final GaushalaBean bean = dataFiltered.get(position);
                if (bean != null) {
                    holder.name.setText(bean.getName());
                    holder.regstration.setText("Registration No. :"+bean.getRegnumber());
                    holder.aadress.setText(bean.getAddress());
                    // The whole row is the tap target. The listener gets data.indexOf(bean), or -1
                    // if that bean is no longer in data.
                    holder.mainlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, data.indexOf(bean));
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts the filtered rows, so the list length follows the last published filter.
         */
        public int getBasicItemCount() {
            return dataFiltered.size();
        }

        @Override
        public int getItemCount() {
            return  getBasicItemCount();

        }

        @Override
        public Filter getFilter() {
            // Each call builds a new Filter. Filtering runs on a worker thread, and publishing
            // runs on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // The rows the screen reads change only in publishResults, on the main thread.
                    ArrayList<GaushalaBean> filtered;
                    // An empty query returns data itself, so dataFiltered and data then share one
                    // list.
                    if (charString.isEmpty()) {
                        filtered = data;
                    } else {
                        ArrayList<GaushalaBean> filteredList = new ArrayList<>();
                        for (GaushalaBean row : data) {

                            // A case-insensitive substring match on the name only. For example,
                            // the query "valley" matches "Green Valley Shelter", while a match in
                            // the address does not count.
                            if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }

                        filtered = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filtered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, final FilterResults results) {
                    // Replaces the row list and redraws every row, with no per-item change events.
                    dataFiltered = (ArrayList<GaushalaBean>) results.values;
                    notifyDataSetChanged();

                }
            };
        }

    /**
     * Looks up the row's child views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button naviagte;
        Button donate;
        Button callbtn;
        TextView aadress;
        TextView regstration;
        TextView name;
        ImageView img;
        LinearLayout mainlay;

            public ViewHolder(View homeView) {
                super(homeView);
                naviagte = (Button) homeView.findViewById(R.id.naviagte);
                donate = (Button) homeView.findViewById(R.id.donate);
                callbtn = (Button) homeView.findViewById(R.id.callbtn);
                aadress = (TextView) homeView.findViewById(R.id.aadress);
                regstration = (TextView) homeView.findViewById(R.id.regstration);
                name = (TextView) homeView.findViewById(R.id.name);
                img = (ImageView) homeView.findViewById(R.id.img);
                mainlay = (LinearLayout) homeView.findViewById(R.id.mainlay);


            }
        }


    /**
     * The position is used as the ID, so an entry's ID shifts when filtering moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;

    }

    public interface Onclick {
        void onclick(View view, int position);
    }

}
