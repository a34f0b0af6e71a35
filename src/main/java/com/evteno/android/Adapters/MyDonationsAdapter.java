/*
 * Shows a list of MyDonations records, one row per element of the caller's list. Each row shows a
 * name, an amount, a date, a transaction ID and an optional transferred line. What the first line
 * and the amount label say depends on the stored role ID. An add-payment control appears only for
 * role "0" when the hosting activity's intent carries an "admin" extra. Taps on that control reach
 * an optional Onclick listener with the row's position at bind time.
 */
package com.evteno.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteno.android.Models.MyDonations;
import com.evteno.android.R;
import com.evteno.android.utils.AppPreferences;

import java.util.ArrayList;

public class MyDonationsAdapter extends RecyclerView.Adapter<MyDonationsAdapter.ViewHolder> {

        private static final int TYPE_ITEM = 1;
        /**
         * Held by reference and read by position at bind time, so callers must notify the adapter
         * after changing it.
         */
        ArrayList<MyDonations> data;
        Context context;
        LayoutInflater inflater;
        Resources r;
        /**
         * Optional. Add-payment taps do nothing while it is null.
         */
        Onclick listner;
        Activity activity;


        public MyDonationsAdapter(Activity activity, ArrayList<MyDonations> data) {
            this.data = data;
            this.activity=activity;

        }

        public void setListner(Onclick listner) {
            this.listner = listner;
        }


        @Override
        public MyDonationsAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
            // context, r and inflater are refreshed on each holder creation, and the row is
            // inflated unattached for RecyclerView to place.
            context = parent.getContext();

            // Inflate the view from XML
            r = context.getResources();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewType) {
                case TYPE_ITEM:
                    // Inflate your normal item XML Layout here!
                    View homeView = LayoutInflater.from(context).inflate(R.layout.mydonationsltem, parent, false);
                    // Pass that View to the ViewHolder class.
                    return new MyDonationsAdapter.ViewHolder(homeView);




                default:
                    throw new RuntimeException("There is no type that matches the type "
                            + viewType + " + make sure your using types correctly");
            }
        }

        @Override
        public void onBindViewHolder(final MyDonationsAdapter.ViewHolder holder, final int position) {
            // Exceptions during binding are caught and printed, so the row keeps whatever was set
            // before the step that threw.
            try {
                final MyDonations bean = data.get(position);
                if (bean != null) {

                    // Roles "1", "3" and "0" see the gaushala name. Any other role sees the payer
                    // instead, as "Donate by: " followed by the payer name.
                    if(AppPreferences.getRoleID(activity).equalsIgnoreCase("1")||AppPreferences.getRoleID(activity).equalsIgnoreCase("3")||
                            AppPreferences.getRoleID(activity).equalsIgnoreCase("0")){
                        holder.gaushalaname.setText(bean.getGaushalaname());
                    }
                    else {
                        holder.gaushalaname.setText("Donate by: "+bean.getPayername());

                    }

                    // The admin view needs both role "0" and an "admin" extra on the activity's
                    // intent. Role "0" without the extra gets the ordinary label and no
                    // add-payment control.
                    if(AppPreferences.getRoleID(activity).equalsIgnoreCase("0")&&activity.getIntent()!=null&&activity.getIntent().hasExtra("admin")){
                        holder.amounttv.setText("Wallet: Rs."+bean.getAmount());
                        holder.addpayment.setVisibility(View.VISIBLE);
                    }else {
                        holder.amounttv.setText("Wallet Amount: Rs."+bean.getAmount());

                        holder.addpayment.setVisibility(View.GONE);
                    }



                    holder.datetv.setText("Date: "+bean.getDate());
                    holder.transtv.setText("Transaction ID: "+bean.getTranid());
                    // The listener receives the position from bind time.
                    holder.addpayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listner != null) {
                                listner.onclick(view, position);
                            }
                        }
                    });

                    // The transferred line is hidden when the value is empty or the literal text
                    // "null". Both branches set the visibility, so recycled rows are reset.
                    if(!TextUtils.isEmpty(bean.getTransfered())&&!bean.getTransfered().equalsIgnoreCase("null")){
                        holder.disbursed.setText("Transferred: "+bean.getTransfered());
                        holder.disbursed.setVisibility(View.VISIBLE);
                    }else {
                        holder.disbursed.setVisibility(View.GONE);

                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * There is no filtering here, so the count is the full list.
         */
        public int getBasicItemCount() {
            return data.size();
        }

        @Override
        public int getItemCount() {
            return  getBasicItemCount();

        }

        /**
         * Holds the row's text views, found once when the row is inflated.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView disbursed;
            TextView addpayment;
            TextView transtv;
            TextView gaushalaname;
            TextView datetv;
            TextView amounttv;

            public ViewHolder(View homeView) {
                super(homeView);
                disbursed = (TextView) homeView.findViewById(R.id.disbursed);
                addpayment = (TextView) homeView.findViewById(R.id.addpayment);
                transtv = (TextView) homeView.findViewById(R.id.transtv);
                gaushalaname = (TextView) homeView.findViewById(R.id.gaushalaname);
                datetv = (TextView) homeView.findViewById(R.id.datetv);
                amounttv = (TextView) homeView.findViewById(R.id.amounttv);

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
