/*
 * Edits screen brightness, dim time, off time, background and font, then saves them to the App
 * key-value store and applies them through MainActivity.setScreen. After construction, initView
 * must run before the three progress setters, because it finds the views, wires the listeners,
 * sets each bar's maximum and checks the saved background and font. Each seek bar works in offset
 * units: the value shown is progress plus that bar's minimum. The two background radio groups act
 * as a single choice, and the dim and off bars are kept so that off progress never falls below dim
 * progress.
 */
package com.mibetia.vapor.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.ui.MainActivity;

public class ViewScreenSettingDialog extends Dialog {
	private Context ctx;
	private View dialogView;

	private SeekBar setBrightnessSeekBar;
	private SeekBar setDarkTimeSeekBar;
	private SeekBar setOffTimeSeekBar;
	private TextView setBrightnessSeekBarData;
	private TextView setDarkTimeSeekBarData;
	private TextView setOffTimeSeekBarData;
	private TextView colorTxt;
	private TextView confirm;
	private TextView cancle;
	private RadioGroup bg;
	private RadioGroup bg2;
	private RadioGroup font;

	/**
	 * Shown ranges are brightness 10–100%, off time 5–20 s and dim time 5–10 s; each bar runs from
	 * 0 to max minus min.
	 */
	final int maxVal = 100;
	final int minVal = 10;
	final int minoff = 5;
	final int maxoff = 20;
	final int minblack = 5;
	final int maxblack = 10;

	private SeekBar.OnSeekBarChangeListener mySeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.setBrightness:
				setBrightnessSeekBarData.setText((progress + minVal) + "%");
				break;
			case R.id.setDarkTime:
				setDarkTimeSeekBarData.setText((progress + minblack) + "S");
				// This compares raw progress, not seconds: with dim at progress 4 and off at 2,
				// off is raised to 4.
				if (setOffTimeSeekBar.getProgress() < setDarkTimeSeekBar.getProgress()) {
					setOffTimeSeekBar.setProgress(setDarkTimeSeekBar.getProgress());
					setOffTimeSeekBarData.setText((setDarkTimeSeekBar.getProgress() + minblack) + "S");
				}
				break;
			case R.id.setOffTime:
				setOffTimeSeekBarData.setText((progress + minoff) + "S");
				// Lowering off below dim pulls dim down to the same progress.
				if (setOffTimeSeekBar.getProgress() < setDarkTimeSeekBar.getProgress()) {
					setDarkTimeSeekBar.setProgress(setOffTimeSeekBar.getProgress());
					setOffTimeSeekBarData.setText((setOffTimeSeekBar.getProgress() + minoff) + "S");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each flag is true only while its group clears the other, so the callback fired by that
	 * clearCheck does not clear back.
	 */
	private Boolean bgTwoState = false;
	private Boolean bgState = false;
	private RadioGroup.OnCheckedChangeListener myRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radiogroup, int id) {
			switch (radiogroup.getId()) {
			case R.id.bg:
				// Checking in bg empties bg2 when bg2 has a selection, so at most one background
				// is selected across both groups.
				if (!bgTwoState && bg2.getCheckedRadioButtonId() != -1) {
					/**
					 * 互斥
					 */
					Log.e("wang1", "bg");
					bgState = true;
					bg2.clearCheck();
					bgState = false;
				}
				break;
			case R.id.bg_two:
				if (!bgState && bg.getCheckedRadioButtonId() != -1) {
					Log.e("wang1", "bg2");
					bgTwoState = true;
					bg.clearCheck();
					bgTwoState = false;
				}
				break;

			case R.id.font:
				// The radio button tags hold the font number as text; 1–5 pick the label, and any
				// other value leaves the label unchanged.
				int fontNum = Integer.parseInt("" + font.findViewById(font.getCheckedRadioButtonId()).getTag());
				switch (fontNum) {
				case 1:
					colorTxt.setText(R.string.font1);
					break;
				case 2:
					colorTxt.setText(R.string.font2);
					break;
				case 3:
					colorTxt.setText(R.string.font3);
					break;
				case 4:
					colorTxt.setText(R.string.font4);
					break;
				case 5:
					colorTxt.setText(R.string.font5);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_screen_button_confirm:

				// Progress is stored as the shown value by adding each minimum back, so brightness
				// progress 40 is saved as 50. The font group must have a checked button, which
				// initView provides.
				App.getmKV(ctx).put("screen_brightness", (setBrightnessSeekBar.getProgress() + minVal)).put("screen_dark_time", (setDarkTimeSeekBar.getProgress() + minblack))
						.put("screen_off_time", (setOffTimeSeekBar.getProgress() + minoff))
						.put("font", Integer.parseInt("" + font.findViewById(font.getCheckedRadioButtonId()).getTag())).commit();

				
				 // The background is taken from the tag of whichever group holds the selection.
				 if(bg.getCheckedRadioButtonId() != -1)
					 App.getmKV(ctx).put("bg", Integer.parseInt("" + bg.findViewById(bg.getCheckedRadioButtonId()).getTag())).commit();
				 else App.getmKV(ctx).put("bg", Integer.parseInt("" + bg2.findViewById(bg2.getCheckedRadioButtonId()).getTag())).commit();
				 
				MainActivity.setScreen();
				dismiss();
				break;
			case R.id.view_screen_button_cancle:
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	public ViewScreenSettingDialog(Context context) {
		this(context, R.style.dialogTheme);
	}

	@SuppressLint("ResourceAsColor")
	public ViewScreenSettingDialog(Context context, int theme) {
		super(context, theme);

		dialogView = LayoutInflater.from(context).inflate(R.layout.view_screen_setting, null);
		ctx = context;
		setContentView(dialogView);
	}

	public void initView() {
		setBrightnessSeekBar = (SeekBar) dialogView.findViewById(R.id.setBrightness);
		setDarkTimeSeekBar = (SeekBar) dialogView.findViewById(R.id.setDarkTime);
		setOffTimeSeekBar = (SeekBar) dialogView.findViewById(R.id.setOffTime);
		setBrightnessSeekBarData = (TextView) dialogView.findViewById(R.id.setBrightness_data);
		setDarkTimeSeekBarData = (TextView) dialogView.findViewById(R.id.setDarkTime_data);
		setOffTimeSeekBarData = (TextView) dialogView.findViewById(R.id.setOffTime_data);
		colorTxt = (TextView) dialogView.findViewById(R.id.colorTxt);
		bg = (RadioGroup) dialogView.findViewById(R.id.bg);
		bg2 = (RadioGroup) dialogView.findViewById(R.id.bg_two);
		font = (RadioGroup) dialogView.findViewById(R.id.font);

		confirm = (TextView) findViewById(R.id.view_screen_button_confirm);
		cancle = (TextView) findViewById(R.id.view_screen_button_cancle);
		confirm.setOnClickListener(myOnClickListener);
		cancle.setOnClickListener(myOnClickListener);
		setBrightnessSeekBar.setOnSeekBarChangeListener(mySeekBarListener);
		setDarkTimeSeekBar.setOnSeekBarChangeListener(mySeekBarListener);
		setOffTimeSeekBar.setOnSeekBarChangeListener(mySeekBarListener);
		bg.setOnCheckedChangeListener(myRadioGroupListener);
		bg2.setOnCheckedChangeListener(myRadioGroupListener);
		font.setOnCheckedChangeListener(myRadioGroupListener);

		setBrightnessSeekBar.setMax(maxVal - minVal);

		setDarkTimeSeekBar.setMax(maxblack - minblack);
		setOffTimeSeekBar.setMax(maxoff - minoff);

		// Background tags 1–3 are in bg and higher tags are in bg2; a missing value defaults to 1.
		if (App.getmKV(ctx).getInt("bg", 1) <= 3) {
			bg.check(bg.findViewWithTag("" + App.getmKV(ctx).getInt("bg", 1)).getId());
		} else {
			bg2.check(bg2.findViewWithTag("" + App.getmKV(ctx).getInt("bg", 1)).getId());
		}

		// Checking the button here fires the font listener, which fills in the colour label.
		font.check(font.findViewWithTag("" + App.getmKV(ctx).getInt("font", 1)).getId());
	}

	/**
	 * Takes raw progress, not the shown percent: pass percent minus 10.
	 */
	public void setBrightnessSeekBarData(int progress) {
		setBrightnessSeekBar.setProgress(progress);
		setBrightnessSeekBarData.setText((progress + minVal) + "%");
	}

	/**
	 * Takes raw progress: dim seconds minus 5.
	 */
	public void setDarkTimeSeekBarData(int progress) {
		setDarkTimeSeekBar.setProgress(progress);
		setDarkTimeSeekBarData.setText((progress + minblack) + "S");
	}

	/**
	 * Takes raw progress: off seconds minus 5.
	 */
	public void setOffTimeSeekBarData(int progress) {
		setOffTimeSeekBar.setProgress(progress);
		setOffTimeSeekBarData.setText((progress + minoff) + "S");
	}
}
