/*
 * Shared base for app screens that sets up a toolbar with a back button and a title logo, and
 * reports resume and pause to the analytics agent. onCreate reads the stored company_id into cid,
 * registers the activity with AppManager and registers a receiver for the logo-update broadcast,
 * which onDestroy unregisters. Any layout passed to setContentView(int) has its toolbar views
 * looked up right after inflation. setLogo is then reapplied from initToolBar, from onTitleChanged
 * and on each broadcast, and the *Title methods restyle the toolbar per screen using the views
 * found there.
 */
package com.mibetia.vapor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.AppManager;
import com.mibetia.vapor.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    private TextView toolbarTitle;
    protected TextView toolbar_action;

    protected ImageButton mBack;

    private ImageView title_logo;

    /**
     * Only onCreate assigns it here, and setLogo reads this stored value; an empty string selects
     * the default logo.
     */
    String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = App.getmKV(this).getString("company_id", "");
        AppManager.getAppManager().addActivity(this);
        // Paired with unregisterReceiver in onDestroy, because a receiver still registered when
        // the activity is destroyed is leaked.
        registerReceiver(logoReceiver, new IntentFilter("com.mibetia.vapor.common.ACTION_UPDATE_LOGO"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The toolbar lookup has to follow inflation, since findViewById finds nothing before the
        // layout is set.
        super.setContentView(layoutResID);
        initToolBar();
    }

    protected abstract void initView();

    /**
     * Does nothing when the layout has no R.id.toolbar, which leaves the toolbar, title, logo,
     * action and back fields null for the title methods below.
     */
    private void initToolBar() {
        View v = findViewById(R.id.toolbar);
        if (v != null) {
            toolbar = (Toolbar) v;
            setSupportActionBar(toolbar);
            toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
            title_logo = (ImageView) v.findViewById(R.id.title_logo);
            toolbar_action = (TextView) v.findViewById(R.id.toolbar_action);
            if (toolbarTitle != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            setLogo();
            // The toolbar must contain R.id.back, because the click listener is attached without a
            // null check.
            mBack = (ImageButton) v.findViewById(R.id.back);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Picks the logo from cid: empty gives the default drawable, "5301" and "5401" each select
     * their own drawable, and any other id leaves the current image unchanged; with no title_logo
     * view it does nothing.
     */
    public void setLogo (){
        if (title_logo != null) {
            if (TextUtils.isEmpty(cid)) {
                title_logo.setImageResource(R.drawable.dzy);
            } else {
                try {
                    if (cid.equals("5301"))
                        title_logo.setImageResource(R.drawable.laisimo);
                    else if (cid.equals("5401"))
                        title_logo.setImageResource(R.drawable.tx);
                } catch (Exception e) {
                    title_logo.setImageResource(R.drawable.dzy);
                }
            }
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a top-level activity fires the title callback here, so the logo is set once more
        // after creation completes.
        if (isChild() == false)
            onTitleChanged(getTitle(), getTitleColor());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        setLogo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(logoReceiver);
    }

    private BroadcastReceiver logoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLogo();
        }
    };

    public void mainActivityTitle() {
        // 0x00ffffff is ARGB with alpha 0, so the toolbar background becomes fully transparent.
        toolbar.setBackgroundColor(0x00ffffff);
        toolbar_action.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the logo for the schedule title text and changes the back icon; unlike the other title
     * methods it does not touch toolbar_action.
     */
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
     * Hides the text title, shows the logo with the scan image and hides the back button, which
     * keeps its space because INVISIBLE is used rather than GONE.
     */
    public void scanActivityTitle() {
        toolbarTitle.setVisibility(View.INVISIBLE);
        title_logo.setVisibility(View.VISIBLE);
        title_logo.setImageResource(R.drawable.scan_activity_logo);
        mBack.setVisibility(View.INVISIBLE);
        toolbar_action.setVisibility(View.INVISIBLE);
    }
}
