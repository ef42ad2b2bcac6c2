/*
 * Shows one block of HTML-formatted text as the only row of a RecyclerView. The text is fixed at
 * construction, and each bind parses it with Html.fromHtml into the holder's text view.
 */
package com.aldabex.beerprank.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.beerprank.R;
import com.aldabex.beerprank.customview.CTextView;

import common.util.ScreenHelper;

public class InfoAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ScreenHelper screenHelper;

    private String info = null;

    public InfoAdapter(Activity pActivity, String pInfo) {
        activity = pActivity;
        info = pInfo;

        screenHelper = new ScreenHelper(activity);
    }

    @Override
    public int getItemCount() {
        // Always one row whatever the text holds, so bindInfo is only called for position 0.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createInfoHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindInfo((InfoViewHolder) viewHolder, i);
    }

    public void bindInfo(final InfoViewHolder holder, int pos) {
        // Html.fromHtml turns markup such as bold tags into styled spans on the CTextView.
        holder.textView.setText(Html.fromHtml(info));
    }

    public InfoViewHolder createInfoHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.item_info, viewGroup, false);
        // Full width and wrapped height, so a long text makes the single row taller and the
        // RecyclerView scrolls it.
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return new InfoViewHolder(v);
    }

    class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView textView;

        InfoViewHolder(View view) {
            super(view);

            textView = (CTextView) view.findViewById(R.id.ctvInfo);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    }
}
