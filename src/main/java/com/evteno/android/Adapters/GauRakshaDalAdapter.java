/*
 * Lists GauRakshaModel entries in a RecyclerView, one row per element of the caller's list in
 * order. Each row shows a name, an address, a registration number, a profile picture, a call
 * button and a delete icon that only admins see. Binding reads the list by adapter position.
 * Delete and profile-image taps go to an optional Onclick listener along with the position the row
 * had at bind time. The call button dials the entry's mobile number through the Activity passed
 * in.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evteno.android.Models.GauRakshaModel;
import com.evteno.android.R;
import com.evteno.android.utils.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GauRakshaDalAdapter extends RecyclerView.Adapter<GauRakshaDalAdapter.ViewHolder> {

        /**
         * The only view type, returned by getItemViewType for every row.
         */
        private static final int TYPE_ITEM = 1;
        /**
         * Held by reference from the constructor and read directly by binding and counting, so
         * callers must notify the adapter after changing it.
         */
        ArrayList<GauRakshaModel> data;
        Context context;
        LayoutInflater inflater;
        Resources r;
        /**
         * Optional. Delete and profile-image taps do nothing while it is null.
         */
        Onclick listner;
        Activity activity;


        public GauRakshaDalAdapter(Activity activity, ArrayList<GauRakshaModel> data) {
            this.data = data;
            this.activity=activity;

        }

        public void setListner(Onclick listner) {
            this.listner = listner;
        }


        @Override
        public GauRakshaDalAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
                    // context, r and inflater are refreshed on every holder creation. The row is
                    // inflated without being attached, which is left to RecyclerView.
                    context = parent.getContext();

            // Inflate the view from XML
                    r = context.getResources();
                    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    switch (viewType) {
                        case TYPE_ITEM:
                            // Inflate your normal item XML Layout here!
                            View homeView = LayoutInflater.from(context).inflate(R.layout.gaurakshadaltem, parent, false);
                            // Pass that View to the ViewHolder class.
                            return new GauRakshaDalAdapter.ViewHolder(homeView);




                        default:
                            throw new RuntimeException("There is no type that matches the type "
                                    + viewType + " + make sure your using types correctly");
                    }
                }

        @Override
        public void onBindViewHolder(final GauRakshaDalAdapter.ViewHolder holder, final int position) {
            // Any exception during binding is caught and printed, leaving the row with whatever
            // was set before the step that threw.
            try {
                final GauRakshaModel bean = data.get(position);
                if (bean != null) {
                    holder.name.setText(bean.getName());
                    holder.aadress.setText(bean.getAddress());
                    // With CALL_PHONE granted, or on devices below Android M, the tap places an
                    // ACTION_CALL to the mobile number. Otherwise it asks for the permission with
                    // request code 100 and places no call. An empty number does nothing.
                    holder.callbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(bean.getMobile())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                                        callIntent.setData(Uri.parse("tel:" + bean.getMobile()));
                                        activity.startActivity(callIntent);
                                    } else {
                                        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
                                    }
                                } else {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.parse("tel:" + bean.getMobile()));
                                    activity.startActivity(callIntent);
                                }
                            }
                        }
                    });
                    holder.reg.setText("Registration no. :"+bean.getGauRakshaRegId());


                    // Delete is visible only when the stored role ID is "0". Both branches set the
                    // visibility, so recycled rows do not keep the previous state.
                    if(AppPreferences.getRoleID(activity).equalsIgnoreCase("0")){
                        holder.delete.setVisibility(View.VISIBLE);
                    }else {
                        holder.delete.setVisibility(View.GONE);
                    }

                    // The position captured here is the one at bind time. If rows are inserted or
                    // removed without a rebind, the listener receives that earlier index.
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, position);
                            }
                        }
                    });

                    // Profile-image taps use the same callback as delete. The tapped view is
                    // passed along, which is what separates the two.
                    holder.profile_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, position);
                            }
                        }
                    });

                    // Picasso rejects an empty path, so loading is skipped then and a reused row
                    // drops its pending load and shows the profile drawable. The placeholder
                    // shows while loading, and the error drawable shows if the load fails.
                    if (!TextUtils.isEmpty(bean.getProfilepic())) {
                        Picasso.get().load(bean.getProfilepic()).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.profile_image);
                    } else {
                        Picasso.get().cancelRequest(holder.profile_image);
                        holder.profile_image.setImageResource(R.drawable.profile);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Counts the whole list, since this adapter has no filter.
         */
        public int getBasicItemCount() {
            return data.size();
        }

        @Override
        public int getItemCount() {
            return  getBasicItemCount();

        }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView reg;
        ImageView profile_image;
        ImageView delete;
        Button callbtn;
        TextView aadress;
        TextView name;

            public ViewHolder(View homeView) {
                super(homeView);
                reg = (TextView) homeView.findViewById(R.id.reg);
                profile_image = (ImageView) homeView.findViewById(R.id.profile_image);
                delete = (ImageView) homeView.findViewById(R.id.delete);
                callbtn = (Button) homeView.findViewById(R.id.callbtn);
                aadress = (TextView) homeView.findViewById(R.id.aadress);
                name = (TextView) homeView.findViewById(R.id.name);


            }
        }


    /**
     * The position doubles as the item ID.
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
