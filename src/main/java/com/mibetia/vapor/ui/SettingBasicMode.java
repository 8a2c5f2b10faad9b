/*
 * Lists the vapor modes: four fixed entries, followed by up to three temperature DIY entries and
 * up to three power DIY entries chosen by Utils.TempDIYNumber and Utils.PowerDIYNumber. Tapping a
 * row stores the row view's Integer tag as device_model_type, resets the highlight on every
 * visible row, highlights the tapped row and opens the matching UIHelper dialog. A message posted
 * in initView refreshes the adapter 800 ms after setup.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.SettingModeAdapter;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.UIHelper;
import com.mibetia.vapor.util.Utils;

import java.util.ArrayList;

public class SettingBasicMode extends BasicActivity {

	/**
	 * Row labels in display order, handed to SettingModeAdapter.
	 */
	private ArrayList<String> arrayList;

	private RelativeLayout back;

	private ListView list;

	private SettingModeAdapter settingModeAdapter;

	private android.view.View.OnClickListener myOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();

		}
	};

	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

		// The mode comes from the tapped row view's tag, not from the list position, so the tag
		// must be an Integer.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The clicked row's mode is saved as the device mode before any dialog opens.
			App.getmKV(SettingBasicMode.this)
					.put("device_model_type", (Integer) arg1.getTag()).commit();

			// Reset first, or the previously selected row would stay green alongside the new one.
			clearImageState();
			ImageView image = (ImageView) arg1
					.findViewById(R.id.setting_mode_title_image);
			TextView text = (TextView) arg1
					.findViewById(R.id.setting_mode_title_tx);
			image.setImageResource(R.drawable.green_right);
			text.setTextColor(getResources().getColor(R.color.text_green));

			int mode = (Integer) arg1.getTag();

			// A tag that matches no case is still stored and highlighted, but no dialog opens.
			switch (mode) {
			case Constants.MODEL_TYPE_TI:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_TI);

				break;

			case Constants.MODEL_TYPE_NI_200:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_NI_200);

				break;

			case Constants.MODEL_TYPE_COMMON:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_COMMON);

				break;

			case Constants.MODEL_TYPE_SS:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_SS);

				break;
			case Constants.MODEL_TYPE_DIY1:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY1);

				break;
			case Constants.MODEL_TYPE_DIY2:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY2);

				break;
			case Constants.MODEL_TYPE_DIY3:
				UIHelper.showSetMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY3);

				break;
			// DIY4 to DIY6 use showSetDiyMode; every other mode uses showSetMode.
			case Constants.MODEL_TYPE_DIY4:
				UIHelper.showSetDiyMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY4);

				break;
			case Constants.MODEL_TYPE_DIY5:
				UIHelper.showSetDiyMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY5);

				break;
			case Constants.MODEL_TYPE_DIY6:
				UIHelper.showSetDiyMode(SettingBasicMode.this, Constants.MODEL_TYPE_DIY6);

				break;

			default:
				break;
			}

		}
	};

	public void initView() {

		arrayList = new ArrayList<String>();

		arrayList.add(getString(R.string.vapor_normal));
		arrayList.add(getString(R.string.vapor_ni));
		arrayList.add(getString(R.string.vapor_ti));
		arrayList.add(getString(R.string.vapor_steel));

		// For example, TempDIYNumber 2 adds DIY1 and DIY2, and values outside 1 to 3 add none;
		// with 2 and 3 the list has 4+2+3 = 9 rows.
		switch (Utils.TempDIYNumber) {
		case 1:
			arrayList.add(getString(R.string.vapor_diy1));

			break;
		case 2:
			arrayList.add(getString(R.string.vapor_diy1));
			arrayList.add(getString(R.string.vapor_diy2));

			break;

		case 3:
			arrayList.add(getString(R.string.vapor_diy1));
			arrayList.add(getString(R.string.vapor_diy2));
			arrayList.add(getString(R.string.vapor_diy3));

			break;

		default:
			break;
		}

		switch (Utils.PowerDIYNumber) {
		case 1:
			arrayList.add(getString(R.string.vapor_diy4));

			break;
		case 2:
			arrayList.add(getString(R.string.vapor_diy4));
			arrayList.add(getString(R.string.vapor_diy5));

			break;

		case 3:
			arrayList.add(getString(R.string.vapor_diy4));
			arrayList.add(getString(R.string.vapor_diy5));
			arrayList.add(getString(R.string.vapor_diy6));

			break;

		default:
			break;
		}

		list = (ListView) findViewById(R.id.setting_mode_list);

		settingModeAdapter = new SettingModeAdapter(arrayList, this);
		list.setAdapter(settingModeAdapter);
		list.setOnItemClickListener(myOnItemClickListener);

		// Message 1 makes the handler call notifyDataSetChanged after 800 ms.
		handler.sendEmptyMessageDelayed(1, 800);
	}

	/**
	 * Created with the activity instance, so it already exists when initView posts to it; only
	 * message 1 does anything.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				settingModeAdapter.notifyDataSetChanged();

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_mode);
		initToolBar();
		// initView needs the layout set just above, because it looks up the list view.
		initView();
		settingModeTitle();

	}

	/**
	 * getChildCount covers only the row views currently laid out, so only those rows are reset.
	 */
	public void clearImageState() {

		for (int i = 0; i < list.getChildCount(); i++) {

			View view = list.getChildAt(i);

			if (view != null) {
				ImageView myImage = (ImageView) view
						.findViewById(R.id.setting_mode_title_image);
				TextView mytext = (TextView) view
						.findViewById(R.id.setting_mode_title_tx);
				mytext.setTextColor(getResources().getColor(R.color.black));
				myImage.setImageResource(R.drawable.hui_right);

			}

		}

	}

}
