/*
 * Lists gaushala names in a spinner, one row per GaushalaBean, with the row position as the item
 * id. getItem returns the whole bean, so the caller can read the chosen entry's other fields.
 */
package com.evteno.android.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evteno.android.Models.GaushalaBean;

import java.util.ArrayList;

/**
 * Gaushala names for a Spinner.
 */
public class SpinnerAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<GaushalaBean> data;

    public SpinnerAdapter(Activity activity, ArrayList<GaushalaBean> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; the platform layout's root is a
            // TextView, which the cast below relies on.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getName());
        return convertView;
    }
}
