/*
 * Shows beers in a RecyclerView as fixed-size tiles, each with a name and an image loaded
 * asynchronously through Universal Image Loader. onCreateViewHolder inflates a tile and sizes it
 * from the screen width, and onBindViewHolder fills it from the beer at that position. Taps on a
 * tile or on its info area go back through one BeerClickListener that the host registers with
 * setOnBeerClickListener; the info callback gets the beer's name and info text rather than its
 * position.
 */
package com.aldabex.beerprank.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.aldabex.beerprank.R;
import com.aldabex.beerprank.config.BeerConfig;
import com.aldabex.beerprank.customview.CTextView;

import common.util.ScreenHelper;

import java.util.ArrayList;
import java.util.List;

public class BeerListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ScreenHelper screenHelper;

    /**
     * The constructor replaces this with its own list reference, which may be null; getItemCount
     * treats null as zero items.
     */
    private List<BeerConfig.Beer> beers = new ArrayList<>();
    private BeerClickListener listener;

    /**
     * Shared by every bind. resetViewBeforeLoading(false) leaves a recycled tile's previous image
     * in place while the new one loads.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public BeerListAdapter(Activity pActivity, List<BeerConfig.Beer> pBeers) {
        activity = pActivity;
        beers = pBeers;

        screenHelper = new ScreenHelper(activity);
    }

    @Override
    public int getItemCount() {
        return beers != null ? beers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createBeerHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindBeer((BeerViewHolder) viewHolder, i);
    }

    /**
     * Runs for every bind, recycled holders included, so both name and image are set each time;
     * pos must be a valid index into the current list.
     */
    public void bindBeer(final BeerViewHolder holder, int pos) {
        holder.nameView.setText(beers.get(pos).getName());
        ImageLoader.getInstance().displayImage(beers.get(pos).getImage(), holder.imageView, imageOptions);
    }

    public void setOnBeerClickListener(BeerClickListener pListener) {
        listener = pListener;
    }

    public BeerViewHolder createBeerHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_beer, viewGroup, false);

        // Half the screen width minus a margin, keeping a 500:610 aspect ratio
        int width = screenHelper.getScreenSize()[0] / 2 - (screenHelper.getScreenSize()[0]) / 25;
        // With a 1080-pixel-wide screen, width = 540 - 43 = 497 and height = 497 * 610 / 500 = 606
        // after integer division; multiplying before dividing keeps that precision.
        int height = width * 610 / 500;
        // Setting params on the item root overrides whatever size the inflated layout declared.
        v.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return new BeerViewHolder(v);
    }

    /**
     * Both clickable areas share this holder as their listener, and onClick tells them apart by
     * view id.
     */
    class BeerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView nameView;
        ImageView imageView;

        LinearLayout parentLayout;
        LinearLayout infoLayout;

        BeerViewHolder(View view) {
            super(view);

            nameView = (CTextView) view.findViewById(R.id.ctvName);
            imageView = (ImageView) view.findViewById(R.id.imageView);

            parentLayout = (LinearLayout) view.findViewById(R.id.llParent);
            parentLayout.setOnClickListener(this);

            infoLayout = (LinearLayout) view.findViewById(R.id.llInfo);
            infoLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llParent:
                    // getAdapterPosition is read at tap time, so it matches the holder's current
                    // place in the list; the listener is expected to be registered before any tap.
                    listener.onBeerSelected(getAdapterPosition());
                    break;

                case R.id.llInfo:
                    // The beer is looked up again at tap time so the callback receives its current
                    // name and info text.
                    listener.onInfoSelected(beers.get(getAdapterPosition()).getName(), beers.get(getAdapterPosition()).getInfo());
                    break;
            }
        }
    }

    public interface BeerClickListener {
        void onBeerSelected(int pPosition);

        void onInfoSelected(String pName, String pInfo);
    }
}
