/*
 * Feeds a ViewPager one page per image URL, each page an ImageView that Picasso fills.
 * instantiateItem returns the ImageView itself as the page key. That is why isViewFromObject
 * compares by identity and destroyItem can cast the key back to a View to remove it.
 */
package com.evteno.android.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evteno.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pages of a gaushala's photos, one image URL a page.
 */
public class SlidingImageAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> images;

    public SlidingImageAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.images = images == null ? new ArrayList<String>() : images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The logo shows while the image loads and stays if the URL fails.
        Picasso.get().load(images.get(position)).placeholder(R.drawable.logo).error(R.drawable.logo).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
