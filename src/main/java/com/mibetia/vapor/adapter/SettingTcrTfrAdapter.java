/*
 * Builds one seek-bar row per title for either TFR or TCR values, each read through getmKV under
 * the key SettingTCRTFRDialog.getKeyString(mode, position). The stored device mode, read once in
 * the constructor, decides which single row index is active. Only that row gets the change
 * listener and a position tag, and the others are disabled and greyed. The listener forwards
 * progress to the GetTcrTfrData callback, so setinterface must be called before the active bar is
 * moved.
 */
package com.mibetia.vapor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.widget.SettingTCRTFRDialog;

import java.util.ArrayList;

public class SettingTcrTfrAdapter extends BaseAdapter
{
	private ArrayList<String> title;
	private Context context;
	private int mode;
	/**
	 * Inclusive value ranges: TCR from 50 to 800 and TFR from 50 to 2700.
	 */
	private int TCR_MIN = 50;
	private int TCR_MAX = 800;
	private int TFR_MIN = 50;
	private int TFR_MAX = 2700;
	private int seekBarMax = 250;
	/**
	 * Lower bound of each TFR row's window, indexed by position, so TFR mode supports at most 10
	 * rows; TCR rows never write here.
	 */
	private int seekBarMin[] = new int[10];
	/**
	 * Read once at construction; a mode change needs a new adapter to move the active row.
	 */
	private int workmode = Constants.MODEL_TYPE_COMMON;
	private GetTcrTfrData getTcrTfrData;

	public SettingTcrTfrAdapter(Context context, ArrayList<String> name, int mode)
	{
		this.context = context;
		this.title = name;
		this.mode = mode;

		workmode = App.getmKV(context).getInt("device_model_type", Constants.MODEL_TYPE_COMMON);
	}

	/**
	 * Seekbar拖变事件
	 */
	private SeekBar.OnSeekBarChangeListener myOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar arg0)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2)
		{
			// Sends the raw progress, the row index from the tag and that row's lower bound, so
			// the receiver can rebuild the value as bound + progress. In TCR mode the bound sent
			// is 0, and the TCR_MIN offset is left to the receiver.
			getTcrTfrData.getSettingTfrTcrData(progress, (Integer) seekBar.getTag(), seekBarMin[(Integer) seekBar.getTag()]);
		}
	};

	@Override
	public int getCount()
	{
		return title.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams", "ViewHolder", "NewApi" })
	@Override
	public View getView(int position, View arg1, ViewGroup arg2)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.setting_tcr_tfr_adapter, null);
		SeekBar seekbar = (SeekBar) view.findViewById(R.id.tcr_tfr_seekbar);
		TextView data = (TextView) view.findViewById(R.id.setting_tcr_tfr_data);
		TextView titleName = (TextView) view.findViewById(R.id.setting_tcr_tfr_title);
		ImageView rightImage = (ImageView) view.findViewById(R.id.tcr_tfr_adapter_right_image);
		titleName.setText(title.get(position));

		int presentMode;
		int storedValue;

		if (mode == Constants.MODE_TFR)
		{
			// For rows 0 and 1 the active row equals the stored mode; from row 2 on it is one
			// less. Example: stored mode 4 makes row 3 active, since row 3 computes 4 - 1 = 3.
			presentMode = workmode;
			if (position >= 2)
			{
				storedValue = App.getmKV(context).getInt(SettingTCRTFRDialog.getKeyString(mode, position), TFR_MIN);
				presentMode--;
			}
			else
			{
				storedValue = App.getmKV(context).getInt(SettingTCRTFRDialog.getKeyString(mode, position), TFR_MIN);
			}

			// Each TFR bar covers a window of plus or minus 100 around the stored value, clipped
			// to the TFR range. Example: 350 gives 250 to 450, bar max 200, progress 100; 85 gives
			// 50 to 185, bar max 135, progress 35.
			seekBarMax = storedValue + 100;
			seekBarMin[position] = storedValue - 100;
			if (seekBarMax > TFR_MAX)
			{
				seekBarMax = TFR_MAX;
			}
			if (seekBarMin[position] < TFR_MIN)
			{
				seekBarMin[position] = TFR_MIN;
			}
			Log.e("wang1", "seekMin:" + seekBarMin);
			seekbar.setMax(seekBarMax - seekBarMin[position]);

			// Examples of the text produced: 85 shows "0.08Ω", 350 shows "0.35Ω", 1050 shows "1.05Ω"
			// and 1250 shows "1.25Ω".
			if (storedValue < 100)
			{
				data.setText("0.0" + storedValue / 10 + "Ω");
			}
			else if (storedValue >= 1000)
			{
				data.setText(storedValue / 1000 + "." + (storedValue % 1000 / 10 < 10 ? "0" : "") + storedValue % 1000 / 10 + "Ω");
			}
			else
			{
				data.setText("0." + storedValue / 10 + "Ω");
			}

			seekbar.setProgress(storedValue - seekBarMin[position]);
		}
		else
		{

			// 用于区分是哪一种模式
			presentMode = workmode - Constants.MODEL_TYPE_DIY1;
			// The TCR bar spans 0 to 750, which maps to the values 50 to 800 through the TCR_MIN
			// offset.
			seekbar.setMax(TCR_MAX - TCR_MIN);
			storedValue = App.getmKV(context).getInt(SettingTCRTFRDialog.getKeyString(mode, position), TCR_MIN);

			// The stored number is appended after a fixed prefix: 75 shows "0.00075" and 350 shows
			// "0.00350".
			if (storedValue < 100)
			{
				data.setText("0.000" + storedValue);
			}
			else
			{
				data.setText("0.00" + storedValue);
			}
			seekbar.setProgress(storedValue - TCR_MIN);
		}
		Log.e("wang1", "presentMode=" + presentMode + "position=" + position);
		// Only the active row gets a tag, so the listener never reads a missing tag.
		if (presentMode == position)
		{
			seekbar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
			seekbar.setTag(position);
			rightImage.setBackgroundResource(R.drawable.left_arrt_gray_small);
		}
		else
		{
			seekbar.setEnabled(false);
			rightImage.setBackgroundResource(R.drawable.left_arrt_gray);
			seekbar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_hui_background));
		}
		return view;
	}

	/**
	 * Sets the receiver that the active row's listener calls on every progress change.
	 */
	public void setinterface(GetTcrTfrData tcrtfr)
	{
		getTcrTfrData = tcrtfr;

	}

	public interface GetTcrTfrData
	{
		public void getSettingTfrTcrData(int progress, int position, int seekBarMin);
	}

}
