/*
 * Shows a searchable list of GaushalaBean posts in a RecyclerView, where each row has an image,
 * the poster, a description, an address, a status, call and direction buttons, and update and
 * delete controls that depend on owner and role. The caller passes the full list to the
 * constructor and then runs getFilter().filter(query). publishResults sets dataFiltered to either
 * the whole list or a new list of matches, then redraws. Binding reads rows from dataFiltered,
 * while taps sent through the Onclick listener carry each row's index in data. Calls and
 * directions go through the Activity given at construction, and posts whose status is Done ignore
 * those taps.
 */
package com.evteno.android.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.R;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CattleFeedAdapter extends RecyclerView.Adapter<CattleFeedAdapter.ViewHolder> implements Filterable {

        /**
         * The only view type. getItemViewType returns it for every row, so the default branch in
         * onCreateViewHolder is reached only if that method starts returning something else.
         */
        private static final int TYPE_ITEM = 1;
        /**
         * The rows on screen and the source of getItemCount. It starts empty, so the list shows
         * nothing until a filter has published. After an empty query it is the same list object as
         * data.
         */
        ArrayList<GaushalaBean> dataFiltered=new ArrayList<>();
        /**
         * The full, unfiltered list, held by reference from the constructor. Filtering reads it,
         * and so do the indices passed to the listener.
         */
        ArrayList<GaushalaBean> data;
        Context context;
        LayoutInflater inflater;
        Resources r;
        /**
         * Optional. Each tap handler checks it for null, so update and delete taps do nothing
         * until setListner has been called.
         */
        Onclick listner;
        Activity activity;


        /**
         * Stores the list reference as given and leaves dataFiltered empty, so the caller must run
         * the filter before any row appears.
         */
        public CattleFeedAdapter(Activity activity, ArrayList<GaushalaBean> data) {
            this.data = data;
            this.activity=activity;

        }

        public void setListner(Onclick listner) {
            this.listner = listner;
        }


        @Override
        public CattleFeedAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
                    // context, r and inflater are refreshed from the parent each time a holder is
                    // made. The row is inflated with attachToRoot false because RecyclerView
                    // attaches it itself.
                    context = parent.getContext();

            // Inflate the view from XML
                    r = context.getResources();
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // viewType is always TYPE_ITEM here, because getItemViewType returns nothing
                    // else. Any other value throws.
                    switch (viewType) {
                        case TYPE_ITEM:
                            // Inflate your normal item XML Layout here!
                            View homeView = LayoutInflater.from(context).inflate(R.layout.cattlefeedtem, parent, false);
                            // Pass that View to the ViewHolder class.
                            return new CattleFeedAdapter.ViewHolder(homeView);




                        default:
                            throw new RuntimeException("There is no type that matches the type "
                                    + viewType + " + make sure your using types correctly");
                    }
                }

        @Override
        public void onBindViewHolder(final CattleFeedAdapter.ViewHolder holder, final int position) {
            // Any exception thrown while binding is caught and printed, so the row keeps whatever
            // was set before the step that threw.
            try {
                // position indexes dataFiltered; the listener gets the row's index in data, which
                // the activities read, so a tap during a search acts on the row tapped.
                final GaushalaBean bean = dataFiltered.get(position);
                // A null entry is skipped entirely, so a recycled row would keep the contents of
                // the post it showed before.
                if (bean != null) {
                    // Picasso rejects an empty path, so rows without an image skip loading; a
                    // reused row's pending load is cancelled and its old image cleared.
                    if (!TextUtils.isEmpty(bean.getImage())) {
                        Picasso.get().load(bean.getImage()).into(holder.img);
                    } else {
                        Picasso.get().cancelRequest(holder.img);
                        holder.img.setImageDrawable(null);
                    }
                    holder.name.setText("Posted By: " + bean.getName());
                    holder.description.setText(bean.getDescription());
                    holder.aadress.setText(bean.getAddress());
                    holder.status.setText(bean.getStatus());
                    // When CALL_PHONE is granted, or the device is below Android M, the tap places
                    // an ACTION_CALL to the post's number at once. Otherwise it only requests the
                    // permission, and the user must tap again after granting it. An empty number
                    // does nothing.
                    holder.callbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The status is read when the button is tapped, from the bean captured
                            // at bind time, so a Done post never dials.
                            if(bean.getStatus().equalsIgnoreCase("Done"))return;
                            if (!TextUtils.isEmpty(bean.getMobileNumber())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:" + bean.getMobileNumber()));
                                        activity.startActivity(callIntent);
                                    } else {
                                        // The answer arrives in the activity's
                                        // onRequestPermissionsResult with request code 100. This
                                        // click does not retry the call.
                                        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
                                    }
                                } else {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + bean.getMobileNumber()));
                                    activity.startActivity(callIntent);
                                }
                            }
                        }
                    });


                    // Directions open only when both coordinate strings are non-empty. They are
                    // parsed to doubles and passed, with the poster's name, to AppUtils.direction.
                    holder.direction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(bean.getStatus().equalsIgnoreCase("Done"))return;
                            if (!TextUtils.isEmpty(bean.getLatitude()) && !TextUtils.isEmpty(bean.getLongitude())) {
                                AppUtils.direction(activity, Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()), bean.getName());
                            }
                        }
                    });


                    // Update status is shown only when the post's ID equals the ID stored in
                    // AppPreferences. Both branches set the visibility, so a recycled row never
                    // keeps another post's state.
                    if(bean.getId().equalsIgnoreCase(AppPreferences.getID(activity))){
                        holder.updatestatus.setVisibility(View.VISIBLE);

                    }else {
                        holder.updatestatus.setVisibility(View.GONE);
                    }

                    // A done post hides updatestatus even for its owner; otherwise the owner check
                    // above stands. The alpha is reset to 1.0 because recycled rows may still be
                    // dimmed.
                    if(bean.getStatus().equalsIgnoreCase("Done")){
                        holder.toplay.setAlpha(0.3f);
                        holder.updatestatus.setVisibility(View.GONE);
                    }else {
                        holder.toplay.setAlpha(1.0f);

                    }

                    // Update and delete share one callback. The listener receives
                    // data.indexOf(bean), which is -1 if that bean has been removed from data
                    // since the row was bound.
                    holder.updatestatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, data.indexOf(bean));
                            }
                        }
                    });
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, data.indexOf(bean));
                            }
                        }
                    });

                    // Delete is shown only when the stored role ID is "0", whatever the post's
                    // owner or status.
                    if(AppPreferences.getRoleID(activity).equalsIgnoreCase("0")){
                        holder.delete.setVisibility(View.VISIBLE);
                    }else {
                        holder.delete.setVisibility(View.GONE);
                    }

                    // The suggestion line is hidden for an empty value and for the literal text
                    // "null". Otherwise it shows the suggested gaushala.
                    if(!TextUtils.isEmpty(bean.getSuggestedGaushala())&&! bean.getSuggestedGaushala().equalsIgnoreCase("null")){
                        holder.suggestedlay.setVisibility(View.VISIBLE);
                        holder.suggested.setText(bean.getSuggestedGaushala());
                    }else {
                        holder.suggestedlay.setVisibility(View.GONE);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts the filtered rows rather than data, so the list length follows the latest
         * published filter.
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
            // Each call builds a new Filter. Filter runs performFiltering on a worker thread and
            // publishResults on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    // The rows the screen reads change only in publishResults, on the main thread.
                    ArrayList<GaushalaBean> filtered;
                    // An empty query yields data itself, so dataFiltered then shares its list
                    // object with data.
                    if (charString.isEmpty()) {
                        filtered = data;
                    } else {
                        ArrayList<GaushalaBean> filteredList = new ArrayList<>();
                        for (GaushalaBean row : data) {

                            // A row matches when the lower-cased query appears in its lower-cased
                            // name or description. For example, the query "Cow" matches a
                            // description of "Injured cow near road".
                            if (row.getName().toLowerCase().contains(charString.toLowerCase())||row.getDescription().toLowerCase().contains(charString.toLowerCase())) {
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
                    // Replaces the row list wholesale and redraws every row. No per-item change
                    // events are sent.
                    dataFiltered = (ArrayList<GaushalaBean>) results.values;
                    notifyDataSetChanged();

                }
            };
        }

    /**
     * Finds each child view once per inflated row, so binding never searches the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout suggestedlay;
        TextView suggested;
        RelativeLayout toplay;
        Button direction;
        Button updatestatus;
        LinearLayout mainlay;
        TextView status;
        Button callbtn;
        TextView aadress;
        TextView description;
        TextView name;
        ImageView img;
        ImageView delete;

            public ViewHolder(View homeView) {
                super(homeView);
                suggestedlay = (LinearLayout) homeView.findViewById(R.id.suggestedlay);
                suggested = (TextView) homeView.findViewById(R.id.suggested);
                toplay = (RelativeLayout) homeView.findViewById(R.id.toplay);
                direction = (Button) homeView.findViewById(R.id.direction);
                updatestatus = (Button) homeView.findViewById(R.id.updatestatus);
                mainlay = (LinearLayout) homeView.findViewById(R.id.mainlay);
                status = (TextView) homeView.findViewById(R.id.status);
                callbtn = (Button) homeView.findViewById(R.id.callbtn);
                aadress = (TextView) homeView.findViewById(R.id.aadress);
                description = (TextView) homeView.findViewById(R.id.description);
                name = (TextView) homeView.findViewById(R.id.name);
                img = (ImageView) homeView.findViewById(R.id.img);
                delete = (ImageView) homeView.findViewById(R.id.delete);


            }
        }


    /**
     * Returns the position as the ID, so a row's ID changes whenever filtering moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;

    }

    /**
     * Receives the clicked view and its row's index in data; callers branch on the view's ID.
     */
    public interface Onclick {
        void onclick(View view, int position);
    }

}
