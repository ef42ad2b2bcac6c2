/*
 * Shows a pop-up with a name header and a scrollable HTML text held in a one-row InfoAdapter list.
 * The constructor sets up a title-less, cancelable window with a transparent background; onCreate
 * inflates the layout and builds the list; onStart sizes the window to 90 percent of the screen
 * each time the dialog is shown. setInfo reads the header view, recyclerView and adapter that
 * onCreate creates, so it has to be called after the dialog has been created, for example after
 * show().
 */
package com.aldabex.beerprank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.beerprank.R;
import com.aldabex.beerprank.adapter.InfoAdapter;
import com.aldabex.beerprank.customview.CTextView;

import common.util.ScreenHelper;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    private ScreenHelper screenHelper;
    private WindowManager.LayoutParams layoutParams;

    private RecyclerView recyclerView;
    private InfoAdapter adapter;

    private String info = null;

    public InfoDialog(Activity pActivity) {
        super(pActivity);
        activity = pActivity;

        // requestFeature has to run before any content is set, so it sits here ahead of onCreate's
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        // Replaces the default dialog frame so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setInfo(String pName, String pInfo) {
        ((CTextView)findViewById(R.id.ctvName)).setText(pName);
        info = pInfo;
        adapter.notifyDataSetChanged();

        Log.e("TAG", "SetInfo: " + pInfo);

        // InfoAdapter has no setter for its text, so a new adapter built with the new text is
        // swapped in to change what the list shows.
        adapter = new InfoAdapter(activity, pInfo);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close row is registered with this listener; any other id falls through to
            // default.
            case R.id.llClose:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);

        screenHelper = new ScreenHelper(activity);

        findViewById(R.id.llClose).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Built with whatever info holds at creation time; setInfo later swaps in a fresh adapter.
        adapter = new InfoAdapter(activity, info);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.copyFrom(getWindow().getAttributes());

        int[] size = screenHelper.getScreenSize();
        // On a 1080 by 1920 screen this gives 1080 - 108 = 972 wide and 1920 - 192 = 1728 tall,
        // centred.
        layoutParams.width = size[0] - size[0] / 10;
        layoutParams.height = size[1] - size[1] / 10;
        layoutParams.gravity = Gravity.CENTER;

        getWindow().setAttributes(layoutParams);
    }
}
