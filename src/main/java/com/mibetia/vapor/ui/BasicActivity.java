/*
 * Toolbar helper for screens built on the plain Activity class, with the same per-screen title
 * methods as the AppCompat base but no logo selection, broadcast or analytics. initToolBar does
 * not run by itself: a subclass calls it after setContentView and before any title method, since
 * those methods use the views it finds.
 */
package com.mibetia.vapor.ui;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetia.vapor.R;

 public class BasicActivity extends Activity{

    private TextView toolbarTitle;
    private ImageView title_logo;
    protected ImageButton mBack;
    protected Toolbar toolbar;
    protected TextView toolbar_action;

    /**
     * Searches the whole content view rather than inside a toolbar, and R.id.back must exist
     * because a click listener is set on it without a check.
     */
    public void initToolBar(){
        toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        title_logo = (ImageView)findViewById(R.id.title_logo);
        toolbar_action = (TextView)findViewById(R.id.toolbar_action);
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicActivity.this.finish();
            }
        });
    }

    /**
     * toolbar is only read in this class, so it must be assigned before this runs; alpha 0 in
     * 0x00ffffff makes the background transparent.
     */
    public void mainActivityTitle() {
        toolbar.setBackgroundColor(0x00ffffff);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    public void schedulerActivityTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.tab_schedule));
        title_logo.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.back_menu_view_image);
    }

    public void historyChartActivityTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.tab_record));
        title_logo.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.back_menu_view_image);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    public void settingActivityTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.tab_setting));
        title_logo.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.back_menu_view_image);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    public void settingModeTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.tab_mode));
        title_logo.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.back_menu_view_image);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    public void settingVersionTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(getString(R.string.version_info));
        title_logo.setVisibility(View.GONE);
        mBack.setImageResource(R.drawable.back_menu_view_image);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the scan title in the AppCompat base, this shows a text title and removes the logo
     * with GONE, while the back button only turns INVISIBLE and keeps its space.
     */
    public void scanActivityTitle() {
        toolbarTitle.setVisibility(View.VISIBLE);
        title_logo.setVisibility(View.GONE);
        toolbarTitle.setText(getString(R.string.bluetooth_scan));
        mBack.setVisibility(View.INVISIBLE);
        toolbar_action.setVisibility(View.INVISIBLE);
    }
}
