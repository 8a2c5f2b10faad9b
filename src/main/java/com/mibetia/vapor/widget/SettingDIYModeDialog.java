/*
 * Dialog for editing a custom power curve for three DIY modes: eleven vertical seek bars set the
 * curve points, an editable field sets the base wattage, and a popup list picks the step added per
 * axis label. Every change redraws the same ChartView inside layout, using either labels computed
 * from the base and step or a fixed table per step while no base has been typed. initView(mode)
 * loads a saved "base#step#y0#…#y10" record. dismiss validates the base, writes that record and a
 * list of per-point wattages to the key-value store, then builds a BLE frame from the stored
 * record. The frame goes out through the static myupdateDIYFourToSix listener, which has to be
 * assigned before dismiss runs.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.SpinnerAdapter;
import com.mibetia.vapor.common.BLEFrame;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.util.Utils;

public class SettingDIYModeDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	private Context mContext;

	/**
	 * Selection flags for the step list, "1" for the chosen entry and "0" for the rest; handed
	 * with stepLabels to SpinnerAdapter and rewritten whenever spinnerIndex changes.
	 */
	String[] SpinnerStats = { "0", "0", "0", "0" };

	String[] stepLabels = { "5W", "10W", "15W", "20W" };

	/**
	 * X-axis labels, one for each of the eleven seek bars and y values.
	 */
	String[] SpinnerX = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10S", };

	/**
	 * Fixed y-axis tables, one per step index, used by drawFixedAxis while baseChanged is false or
	 * the stored base is "0".
	 */
	String[] Spinner5wY = { "5", "10W", "15W", "20W", "25W" };

	String[] Spinner10wY = { "5", "15W", "25W", "35W", "45W" };

	String[] Spinner15wY = { "0", "15W", "30W", "45W", "60W" };

	String[] Spinner20wY = { "5", "25W", "45W", "65W", "85W" };

	String[] Spinner50wY = { "0", "50W", "100W", "150W", "200W" };
	/**
	 * Y-axis labels computed from the base wattage: entry 0 is the base and each later entry adds
	 * one step, so base 20 with step index 3 gives 20W, 40W, 60W, 80W, 100W.
	 */
	String[] yLabels = { "5W", "0", "0", "0", "0" };

	/**
	 * Working copy of the labels. Entries are copied into yLabels only when the top label
	 * stays at or below 200.
	 */
	String[] pendingYLabels = { "0", "0", "0", "0", "0" };

	RelativeLayout layout;
	private View dialogView;

	private boolean iShow = false;

	private View stepListView;

	private PopupWindow stepPopup;

	private ListView stepList;

	private SpinnerAdapter spinnerListAdapter;
	/**
	 * Step index 0..4, meaning a step of 5, 10, 15, 20 or 50 W in the label loops,
	 * getProgressValues and showStepLabel.
	 */
	private int spinnerIndex = 0;

	/**
	 * Becomes true once the wattage field has changed. The chart then uses the computed
	 * yLabels instead of the fixed per-step tables.
	 */
	private boolean baseChanged = false;

	private ChartView view;
	private ImageButton pop;
	private TextView ctSpinnerShow;
	private VerticalSeekBar seekbar0, seekbar1, seekbar2, seekbar3, seekbar4,
			seekbar5, seekbar6, seekbar7, seekbar8, seekbar9, seekbar10;
	RelativeLayout rlSpinner;
	private ImageView numberChang;
	/**
	 * Selects which storage keys and which BLE sub-command apply; replaced by initView.
	 */
	private int diyMode = 4;
	private EditText ibIcon;
	private ImageView back;
	private ImageView icon;

	/**
	 * While false, afterTextChanged does nothing, so code can set the field text without
	 * recomputing labels or redrawing.
	 */
	private Boolean recomputeOnTextChange = true;
	/**
	 * Validated base wattage without the trailing W; set in dismiss just before getProgressValues
	 * reads it.
	 */
	private String baseWattage = "0";

	/**
	 * Chart y values, one per seek bar, computed as 36.2 + progress * 0.014; progress 0 gives 36.2
	 * and progress 50 gives 36.9. These floats are what the saved record stores.
	 */
	private float y0 = (float) 36.2;
	private float y1 = (float) 36.2;
	private float y2 = (float) 36.2;
	private float y3 = (float) 36.2;
	private float y4 = (float) 36.2;
	private float y5 = (float) 36.2;
	private float y6 = (float) 36.2;
	private float y7 = (float) 36.2;
	private float y8 = (float) 36.2;
	private float y9 = (float) 36.2;
	private float y10 = (float) 36.2;

	/**
	 * Raw progress for each seek bar, kept for the per-point wattages built in dismiss.
	 */
	private int progressy0 = 0;
	private int progressy1 = 0;
	private int progressy2 = 0;
	private int progressy3 = 0;
	private int progressy4 = 0;
	private int progressy5 = 0;
	private int progressy6 = 0;
	private int progressy7 = 0;
	private int progressy8 = 0;
	private int progressy9 = 0;
	private int progressy10 = 0;

	/**
	 * Static, so it is shared by every instance; sendDIYModeToBle calls it without a null check.
	 */
	public static updateDIYFourToSix myupdateDIYFourToSix;

	public SettingDIYModeDialog(Context context) {
		this(context, R.style.dialogTheme);
	}

	/**
	 * Inflates the layout, selects the 20W step (index 3), wires the field, seek bars and buttons,
	 * and draws an initial chart with the fixed 20W table.
	 */
	public SettingDIYModeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.setting_diy_mode_dialog, null);
		setContentView(dialogView);
		spinnerIndex = 3;
		SpinnerStats[3] = "1";
		back = (ImageView) findViewById(R.id.setting_mode_dialog_back);
		ctSpinnerShow = (TextView) findViewById(R.id.ct_spinner_show);
		pop = (ImageButton) findViewById(R.id.ib_popdevice);

		icon = (ImageView) findViewById(R.id.icon);
		numberChang = (ImageView) findViewById(R.id.iv_number_chang);
		rlSpinner = (RelativeLayout) findViewById(R.id.rl_spinner);
		// The chart is created here and added to layout; each redraw removes all views from layout
		// and adds it back.
		view = new ChartView(context);

		layout = (RelativeLayout) findViewById(R.id.rela);
		ibIcon = (EditText) findViewById(R.id.ib_icon);
		ibIcon.setCursorVisible(false);// 隐藏编辑栏的光标

		InputMethodManager imm = (InputMethodManager) ibIcon.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		ibIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示光标
				ibIcon.setCursorVisible(true);
				// Clearing the field fires the watcher with empty text, which it ignores because
				// length is 0, but onTextChanged still sets baseChanged.
				ibIcon.setText("");
				recomputeOnTextChange = true;
			}
		});

		ibIcon.setCursorVisible(false);// 隐藏编辑栏的光标
		ibIcon.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires for every edit, including setText from code, even when
				// recomputeOnTextChange is false.
				baseChanged = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (recomputeOnTextChange) {

					String str = s.toString();
					Log.e("wang1", "strfff:" + str);

					int len = str.length();
					if (len >= 1) {
						// A trailing "W" is stripped so "25W" and "25" both parse as 25; what
						// remains must be an integer or Integer.valueOf throws.
						String lastChar = str.substring(len - 1, len);
						if (lastChar.equals("W")) {
							str = str.substring(0, len - 1);
						}
						if (str != null && !"".equals(str)) {
							Log.e("wang1", "str:" + str);
							int wattage = Integer.valueOf(str);
							Log.e("wang1", "a==" + wattage);
							// Removed before the loop because ChartView can only be added back
							// once it no longer has a parent.
							layout.removeAllViews();
							// 给pendingYLabels赋值，判断是否大于200
							pendingYLabels[0] = wattage + "W";
							// Runs four times to fill labels 1..4 from the base. Example: base 15
							// with step index 1 gives 25W, 35W, 45W, 55W.
							for (int i = 1; i < yLabels.length; i++) {
								if (spinnerIndex == 0) {
									wattage = wattage + 5;
								} else if (spinnerIndex == 1) {
									wattage = wattage + 10;
								} else if (spinnerIndex == 2) {
									wattage = wattage + 15;
								} else if (spinnerIndex == 3) {
									wattage = wattage + 20;
								} else if (spinnerIndex == 4) {
									wattage = wattage + 50;
								}
								pendingYLabels[i] = wattage + "W";
								Log.e("wang1", "a---:" + wattage);
								// Only the top label decides acceptance. Example: base 150 with
								// step 20 reaches 230, so a toast is shown and yLabels is left
								// as it was.
								if (i == 4) {
									if (wattage > Constants.MAX_POWER) {
										Log.e("wang1", "a:" + wattage);
										Utils.displayToast(
												mContext.getResources()
														.getString(
																R.string.more_than_200),
												mContext);
									} else {
										// On acceptance all five labels are copied together, so
										// yLabels never holds a mix of old and new values.
										yLabels[4] = pendingYLabels[4];
										yLabels[1] = pendingYLabels[1];
										yLabels[2] = pendingYLabels[2];
										yLabels[3] = pendingYLabels[3];
										yLabels[0] = pendingYLabels[0];
									}
								}
							}

							// The preview draws pendingYLabels even when it was rejected
							// above.
							view.SetInfo(
									SpinnerX,
									pendingYLabels,
									new String[] { String.valueOf(y0),
											String.valueOf(y1),
											String.valueOf(y2),
											String.valueOf(y3),
											String.valueOf(y4),
											String.valueOf(y5),
											String.valueOf(y6),
											String.valueOf(y7),
											String.valueOf(y8),
											String.valueOf(y9),
											String.valueOf(y10) },
									getWindow().getWindowManager()
											.getDefaultDisplay());
							layout.addView(view);
							baseChanged = true;

							// Hides the cursor again after a value is accepted, matching the
							// hidden state set in the constructor.
							ibIcon.setCursorVisible(false);
						}
					}
				}
			}
		});

		view.SetInfo(
				SpinnerX,
				Spinner20wY,
				new String[] { String.valueOf(y0), String.valueOf(y1),
						String.valueOf(y2), String.valueOf(y3),
						String.valueOf(y4), String.valueOf(y5),
						String.valueOf(y6), String.valueOf(y7),
						String.valueOf(y8), String.valueOf(y9),
						String.valueOf(y10) }, getWindow().getWindowManager()
						.getDefaultDisplay());
		layout.addView(view);

		seekbar0 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar0);
		seekbar1 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar1);
		seekbar2 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar2);
		seekbar3 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar3);
		seekbar4 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar4);
		seekbar5 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar5);
		seekbar6 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar6);
		seekbar7 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar7);
		seekbar8 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar8);
		seekbar9 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar9);
		seekbar10 = (VerticalSeekBar) findViewById(R.id.vertical_Seekbar10);

		seekbar0.setOnSeekBarChangeListener(this);
		seekbar1.setOnSeekBarChangeListener(this);
		seekbar2.setOnSeekBarChangeListener(this);
		seekbar3.setOnSeekBarChangeListener(this);
		seekbar4.setOnSeekBarChangeListener(this);
		seekbar5.setOnSeekBarChangeListener(this);
		seekbar6.setOnSeekBarChangeListener(this);
		seekbar7.setOnSeekBarChangeListener(this);
		seekbar8.setOnSeekBarChangeListener(this);
		seekbar9.setOnSeekBarChangeListener(this);
		seekbar10.setOnSeekBarChangeListener(this);

		rlSpinner.setOnClickListener(this);
		numberChang.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	/**
	 * Loads the saved record for the given mode. The record splits on "#" into base, step index
	 * and eleven y values. It restores the step selection, the labels, the text field and the seek
	 * bars, then redraws. With no record, the dialog keeps its current state.
	 */
	public void initView(int diyMode) {
		this.diyMode = diyMode;
		String list = "";
		if (this.diyMode == Constants.MODEL_TYPE_DIY4) {
			list = App.getmKV(mContext).getString("sp_model_type_diy4", "");
		} else if (this.diyMode == Constants.MODEL_TYPE_DIY5) {
			list = App.getmKV(mContext).getString("sp_model_type_diy5", "");
		} else if (this.diyMode == Constants.MODEL_TYPE_DIY6) {
			list = App.getmKV(mContext).getString("sp_model_type_diy6", "");
		}

		if (!"".equals(list)) {
			String[] listString = list.split("#");

			// The second field is the step index; a value other than "0".."4" leaves spinnerIndex
			// as it was.
			if (listString[1] != null) {
				if ("0".equals(listString[1])) {
					spinnerIndex = 0;
				} else if ("1".equals(listString[1])) {
					spinnerIndex = 1;
				} else if ("2".equals(listString[1])) {
					spinnerIndex = 2;
				} else if ("3".equals(listString[1])) {
					spinnerIndex = 3;
				} else if ("4".equals(listString[1])) {
					spinnerIndex = 4;
				}

				// 给SpinnerStats重新赋值
				for (int i = 0; i < SpinnerStats.length; i++) {
					SpinnerStats[i] = "0";
				}
				SpinnerStats[spinnerIndex] = "1";

				showStepLabel(spinnerIndex);
			}
			// Labels are rebuilt from the stored base with the restored step, the same way
			// afterTextChanged builds them, but without the maximum check.
			int wattage = Integer.valueOf(listString[0]);
			yLabels[0] = listString[0] + "W";

			for (int i = 1; i < yLabels.length; i++) {
				if (spinnerIndex == 0) {
					wattage = wattage + 5;
				} else if (spinnerIndex == 1) {
					wattage = wattage + 10;
				} else if (spinnerIndex == 2) {
					wattage = wattage + 15;
				} else if (spinnerIndex == 3) {
					wattage = wattage + 20;
				} else if (spinnerIndex == 4) {
					wattage = wattage + 50;
				}
				yLabels[i] = wattage + "W";
			}

			// Only a full 13-field record restores the text field and the seek bars.
			if (listString.length == 13) {
				if (listString[0] != null && !"".equals(listString[0])) {
					// setText runs the watcher at once while recomputeOnTextChange is still true,
					// so the watcher also recomputes the labels and redraws before the seek bars
					// are restored.
					ibIcon.setText(listString[0] + "W");
					ibIcon.setCursorVisible(false);
					baseChanged = true;
				}
				if (listString[2] != null) {
					y0 = Float.valueOf(listString[2]);
					// Inverse of the mapping in onProgressChanged. Example: y about 36.9 gives
					// progress near 50. Rounded, as the float may land just under the exact step.
					// setProgress also runs onProgressChanged when the value changes, which updates progressyN.
					int progress = (int) Math.round((y0 - 36.2) / 0.014);
					seekbar0.setProgress(progress);
				}

				if (listString[3] != null) {
					y1 = Float.valueOf(listString[3]);
					int progress = (int) Math.round((y1 - 36.2) / 0.014);
					seekbar1.setProgress(progress);
				}

				if (listString[4] != null) {
					y2 = Float.valueOf(listString[4]);
					int progress = (int) Math.round((y2 - 36.2) / 0.014);
					seekbar2.setProgress(progress);
				}

				if (listString[5] != null) {
					y3 = Float.valueOf(listString[5]);
					int progress = (int) Math.round((y3 - 36.2) / 0.014);
					seekbar3.setProgress(progress);
				}

				if (listString[6] != null) {
					y4 = Float.valueOf(listString[6]);
					int progress = (int) Math.round((y4 - 36.2) / 0.014);
					seekbar4.setProgress(progress);
				}

				if (listString[7] != null) {
					y5 = Float.valueOf(listString[7]);
					int progress = (int) Math.round((y5 - 36.2) / 0.014);
					seekbar5.setProgress(progress);
				}

				if (listString[8] != null) {
					y6 = Float.valueOf(listString[8]);
					int progress = (int) Math.round((y6 - 36.2) / 0.014);
					seekbar6.setProgress(progress);
				}

				if (listString[9] != null) {
					y7 = Float.valueOf(listString[9]);
					int progress = (int) Math.round((y7 - 36.2) / 0.014);
					seekbar7.setProgress(progress);
				}

				if (listString[10] != null) {
					y8 = Float.valueOf(listString[10]);
					int progress = (int) Math.round((y8 - 36.2) / 0.014);
					seekbar8.setProgress(progress);
				}

				if (listString[11] != null) {
					y9 = Float.valueOf(listString[11]);
					int progress = (int) Math.round((y9 - 36.2) / 0.014);
					seekbar9.setProgress(progress);
				}

				if (listString[12] != null) {
					y10 = Float.valueOf(listString[12]);
					int progress = (int) Math.round((y10 - 36.2) / 0.014);
					seekbar10.setProgress(progress);
				}

				// Clears layout so the redraw below can add the chart again after the setProgress
				// calls have each added it.
				layout.removeAllViews();
				// 当ibIcon的数值不等于0的时候，才重画曲线
				if (!"0".equals(listString[0])) {
					view.SetInfo(
							SpinnerX,
							yLabels,
							new String[] { String.valueOf(y0),
									String.valueOf(y1), String.valueOf(y2),
									String.valueOf(y3), String.valueOf(y4),
									String.valueOf(y5), String.valueOf(y6),
									String.valueOf(y7), String.valueOf(y8),
									String.valueOf(y9), String.valueOf(y10) },
							getWindow().getWindowManager().getDefaultDisplay());
					showStepLabel(spinnerIndex);
				} else {
					drawFixedAxis(spinnerIndex);
					showStepLabel(spinnerIndex);
				}
				layout.addView(view);
			}
		}
	}

	/**
	 * Normalises the base from the field: empty or below Constants.MIN_POWER becomes "5" with a
	 * toast. A value without W above Constants.MAX_POWER falls back to the current base label, for
	 * example "250" with yLabels[0] "20W" becomes "20". It then saves, sends and closes.
	 */
	@Override
	public void dismiss() {
		// The checked base goes into the baseWattage field, which getProgressValues adds to every point.
		baseWattage = ibIcon.getText().toString();

		if ("".equals(baseWattage)) {
			Utils.displayToast(
					mContext.getResources().getString(R.string.less_than_five),
					mContext);
			baseWattage = "5";
		} else {
			String lastChar = baseWattage.substring(baseWattage.length() - 1, baseWattage.length());
			if (lastChar.equals("W")) {
				baseWattage = baseWattage.substring(0, baseWattage.length() - 1);
				if (Integer.valueOf(baseWattage) < Constants.MIN_POWER) {
					Utils.displayToast(mContext.getResources().getString(
							R.string.less_than_five), mContext);
					baseWattage = "5";
				}
			} else {
				if (Integer.valueOf(baseWattage) < Constants.MIN_POWER) {
					Utils.displayToast(mContext.getResources().getString(
							R.string.less_than_five), mContext);
					baseWattage = "5";
				} else if (Integer.valueOf(baseWattage) > Constants.MAX_POWER) {
					// Drops the trailing W of the label to get back a bare number.
					baseWattage = yLabels[0].substring(0, yLabels[0].length() - 1);
					Log.e("wang1", "ib=" + baseWattage);
				}
			}
		}

		// Same "#"-joined layout that initView and getValue parse: base, step index, then y0..y10,
		// 13 fields in all.
		String value = new StringBuilder().append(baseWattage).append("#")
				.append(spinnerIndex).append("#").append(y0).append("#")
				.append(y1).append("#").append(y2).append("#").append(y3)
				.append("#").append(y4).append("#").append(y5).append("#")
				.append(y6).append("#").append(y7).append("#").append(y8)
				.append("#").append(y9).append("#").append(y10).toString();
		// Eleven wattages, one per seek bar, from getProgressValues, which reads the baseWattage
		// value set above.
		String pointWattages = new StringBuilder()
				.append(getProgressValues(progressy0)).append("#")
				.append(getProgressValues(progressy1)).append("#")
				.append(getProgressValues(progressy2)).append("#")
				.append(getProgressValues(progressy3)).append("#")
				.append(getProgressValues(progressy4)).append("#")
				.append(getProgressValues(progressy5)).append("#")
				.append(getProgressValues(progressy6)).append("#")
				.append(getProgressValues(progressy7)).append("#")
				.append(getProgressValues(progressy8)).append("#")
				.append(getProgressValues(progressy9)).append("#")
				.append(getProgressValues(progressy10)).toString();

		Log.d("ooo", "  dismiss  " + pointWattages);

		// Both keys are written with commit before sending, because sendDIYModeToBle reads the
		// record back through getValue.
		if (diyMode == Constants.MODEL_TYPE_DIY4) {
			App.getmKV(mContext).put("sp_model_type_diy4", value).commit();
			App.getmKV(mContext).put("sp_model_type_diy4_value", pointWattages)
					.commit();
		} else if (diyMode == Constants.MODEL_TYPE_DIY5) {
			App.getmKV(mContext).put("sp_model_type_diy5", value).commit();
			App.getmKV(mContext).put("sp_model_type_diy5_value", pointWattages)
					.commit();
		} else if (diyMode == Constants.MODEL_TYPE_DIY6) {
			App.getmKV(mContext).put("sp_model_type_diy6", value).commit();
			App.getmKV(mContext).put("sp_model_type_diy6_value", pointWattages)
					.commit();
		}

		// Sent before super.dismiss so the frame is built while the dialog state is still current.
		sendDIYModeToBle();

		super.dismiss();
	}

	/**
	 * Maps progress to a wattage in whole steps. progress / 25 is integer division, so 0..100
	 * gives 0..4 steps. Example: progress 60 with the 20W step gives 2 * 20 + baseWattage.
	 */
	private int getProgressValues(int progress) {
		// Left at 0 for a step index outside 0..4, in which case every point equals the base.
		int step = 0;
		if (spinnerIndex == 0) {
			step = 5;
		} else if (spinnerIndex == 1) {
			step = 10;
		} else if (spinnerIndex == 2) {
			step = 15;
		} else if (spinnerIndex == 3) {
			step = 20;
		} else if (spinnerIndex == 4) {
			step = 50;
		}

		return (progress / 25) * step + Integer.valueOf(baseWattage);
	}

	/**
	 * Rebuilds point wattages from the stored record instead of the live fields. Each saved y is
	 * turned back into progress, then into a wattage between base and base + 4 * step. Without a
	 * record the eleven entries stay 0.
	 */
	public int[] getValue(int mode) {
		int Value[] = new int[11];
		String list = "";
		if (mode == Constants.MODEL_TYPE_DIY4) {
			list = App.getmKV(mContext).getString("sp_model_type_diy4", "");
		} else if (diyMode == Constants.MODEL_TYPE_DIY5) {
			list = App.getmKV(mContext).getString("sp_model_type_diy5", "");
		} else if (diyMode == Constants.MODEL_TYPE_DIY6) {
			list = App.getmKV(mContext).getString("sp_model_type_diy6", "");
		}
		if (!"".equals(list)) {
			String[] listString = list.split("#");
			int base = Integer.valueOf(listString[0]);
			int stepIndex = Integer.valueOf(listString[1]);
			int top = 0;
			// Top of the range is base + 4 * step, matching the last axis label. Example: base 20,
			// step index 3 gives 100.
			if (stepIndex == 0) {
				top = base + 20;
			} else if (stepIndex == 1) {
				top = base + 40;
			} else if (stepIndex == 2) {
				top = base + 60;
			} else if (stepIndex == 3) {
				top = base + 80;
			} else if (stepIndex == 4) {
				top = base + 200;
			}

			// With a 13-field record this runs for i 0..9, reading y0..y9 from fields 2..11, so
			// entry 10 keeps its initial 0.
			for (int i = 0; i < listString.length - 3; i++) {
				if (listString[i + 2] != null) {
					float y = Float.valueOf(listString[i + 2]);
					// Inverse of the y mapping in onProgressChanged; rounding absorbs float error,
					// so a stored 36.9 gives 50.
					Value[i] = (int) Math.round((y - 36.2) / 0.014);
					Log.e("wang1", "y:" + Value[i]);

					// Treats progress as a percentage of the span. Example: base 20, step index 3,
					// progress 50 gives 0.5 * 80 + 20 = 60.
					float fraction = Value[i] / 100f;
					float span = top - base;

					float scaled = span * fraction;

					// The cast truncates the scaled part before adding the base, so 0.33 * 80 =
					// 26.4 contributes 26.
					Value[i] = (int) scaled + base;

					Log.e("wang1", "Value[" + i + "]" + Value[i] + "float:"
							+ scaled + ":" + fraction);
				}
			}
			return Value;
		}
		return Value;
	}

	/**
	 * Each of the eleven seek bars reports here; the bar's id picks which y and progress fields to
	 * update. The chart is then redrawn with the computed labels if a base has been entered, and
	 * with the fixed table for the current step otherwise.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The chart is removed first because adding a view that still has a parent throws.
		layout.removeAllViews();
		if (seekBar.getId() == R.id.vertical_Seekbar0) {
			y0 = (float) (36.2 + (float) (progress * 0.014));
			progressy0 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar1) {
			y1 = (float) (36.2 + (float) (progress * 0.014));
			progressy1 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar2) {
			y2 = (float) (36.2 + (float) (progress * 0.014));
			progressy2 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar3) {
			y3 = (float) (36.2 + (float) (progress * 0.014));
			progressy3 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar4) {
			y4 = (float) (36.2 + (float) (progress * 0.014));
			progressy4 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar5) {
			y5 = (float) (36.2 + (float) (progress * 0.014));
			progressy5 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar6) {
			y6 = (float) (36.2 + (float) (progress * 0.014));
			progressy6 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar7) {
			y7 = (float) (36.2 + (float) (progress * 0.014));
			progressy7 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar8) {
			y8 = (float) (36.2 + (float) (progress * 0.014));
			progressy8 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar9) {
			y9 = (float) (36.2 + (float) (progress * 0.014));
			progressy9 = progress;
		} else if (seekBar.getId() == R.id.vertical_Seekbar10) {
			y10 = (float) (36.2 + (float) (progress * 0.014));
			progressy10 = progress;
		}

		if (baseChanged == true) {
			view.SetInfo(
					SpinnerX,
					yLabels,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());

			showStepLabel(spinnerIndex);
		} else {
			drawFixedAxis(spinnerIndex);
			showStepLabel(spinnerIndex);
		}

		layout.addView(view);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Shows the step list in a popup that is created once and reused; the adapter is rebuilt on
	 * each call from stepLabels and SpinnerStats.
	 */
	private void showSpinnerlist() {
		spinnerListAdapter = new SpinnerAdapter(mContext,
				R.layout.spinner_item_show, stepLabels, SpinnerStats);

		int screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		getWindow().getWindowManager().getDefaultDisplay().getWidth();
		if (stepPopup == null) {
			stepListView = View.inflate(mContext, R.layout.poupdevicelist, null);
			// Popup height is a quarter of the screen height, and its width is 70 dp converted to
			// pixels.
			stepPopup = new PopupWindow(dialogView,
					Utils.dip2px(mContext, 70), screenHeight / 4);
		}

		stepPopup.setOutsideTouchable(false);

		stepPopup.setContentView(stepListView);
		stepPopup.setFocusable(true);
		stepPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		stepList = (ListView) stepListView.findViewById(R.id.lv_spinnerlist);

		int[] location = new int[2];
		pop.getLocationOnScreen(location);
		// Placed at fixed dp offsets from the top-left of the window.
		stepPopup.showAtLocation(dialogView, Gravity.NO_GRAVITY,
				Utils.dip2px(mContext, 216), Utils.dip2px(mContext, 45));

		stepList.setAdapter(spinnerListAdapter);
		stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// Recomputes labels 1..4 from the current field value with the chosen step. If the
				// top label exceeds Constants.MAX_POWER, a toast is shown and the method returns,
				// keeping the old step and yLabels. Example: base 30 with position 2 gives 45W,
				// 60W, 75W, 90W.
				String str = ibIcon.getText().toString();
				if (str != null) {
					if (!"".equals(str)) {
						String lastChar = str.substring(
								str.length() - 1, str.length());
						if (lastChar.equals("W")) {
							str = str.substring(0,
									str.length() - 1);
						}
						int wattage = Integer.valueOf(str);
						for (int i = 1; i < yLabels.length; i++) {
							if (position == 0) {
								wattage = wattage + 5;
							} else if (position == 1) {
								wattage = wattage + 10;
							} else if (position == 2) {
								wattage = wattage + 15;
							} else if (position == 3) {
								wattage = wattage + 20;
							} else if (position == 4) {
								wattage = wattage + 50;
							}

							pendingYLabels[i] = wattage + "W";
							if (i == 4) {
								if (wattage > Constants.MAX_POWER) {
									Utils.displayToast(
											mContext.getResources().getString(
													R.string.more_than_200),
											mContext);
									return;
								} else {
									yLabels[1] = pendingYLabels[1];
									yLabels[2] = pendingYLabels[2];
									yLabels[3] = pendingYLabels[3];
									yLabels[4] = pendingYLabels[4];
								}
							}

						}

					} else {
						// The watcher is switched off so setting "5W" does not recompute labels
						// with the old step and redraw.
						recomputeOnTextChange = false;
						ibIcon.setText("5W");
						recomputeOnTextChange = true;
						Utils.displayToast(
								mContext.getResources().getString(
										R.string.less_than_five), mContext);
						// An empty field is treated as a base of 5, the same fallback dismiss
						// uses.
						int wattage = 5;
						for (int i = 1; i < yLabels.length; i++) {
							if (position == 0) {
								wattage = wattage + 5;
							} else if (position == 1) {
								wattage = wattage + 10;
							} else if (position == 2) {
								wattage = wattage + 15;
							} else if (position == 3) {
								wattage = wattage + 20;
							} else if (position == 4) {
								wattage = wattage + 50;
							}

							pendingYLabels[i] = wattage + "W";
							if (i == 4) {
								if (wattage > Constants.MAX_POWER) {
									Utils.displayToast(
											mContext.getResources().getString(
													R.string.more_than_200),
											mContext);
									return;
								} else {
									yLabels[1] = pendingYLabels[1];
									yLabels[2] = pendingYLabels[2];
									yLabels[3] = pendingYLabels[3];
									yLabels[4] = pendingYLabels[4];
								}
							}

						}
					}
				}

				// Reached only when the new top label is accepted, so selection and labels change
				// together.
				for (int i = 0; i < SpinnerStats.length; i++) {
					SpinnerStats[i] = "0";
				}

				spinnerIndex = position;
				SpinnerStats[position] = "1";

				layout.removeAllViews();
				view.SetInfo(
						SpinnerX,
						yLabels,
						new String[] { String.valueOf(y0), String.valueOf(y1),
								String.valueOf(y2), String.valueOf(y3),
								String.valueOf(y4), String.valueOf(y5),
								String.valueOf(y6), String.valueOf(y7),
								String.valueOf(y8), String.valueOf(y9),
								String.valueOf(y10) }, getWindow()
								.getWindowManager().getDefaultDisplay());
				// The popup list and the header label are refreshed so they show the new step.
				showStepLabel(spinnerIndex);
				spinnerListAdapter.notifyDataSetChanged();
				layout.addView(view);
			}
		});
	}

	/**
	 * Header text for the step index; any other value leaves the text unchanged.
	 */
	private void showStepLabel(int position) {
		if (position == 0) {
			ctSpinnerShow.setText("5W");
		} else if (position == 1) {
			ctSpinnerShow.setText("10W");
		} else if (position == 2) {
			ctSpinnerShow.setText("15W");
		} else if (position == 3) {
			ctSpinnerShow.setText("20W");
		} else if (position == 4) {
			ctSpinnerShow.setText("50W");
		}
	}

	/**
	 * Draws the chart with the fixed y table for the step index instead of computed labels; any
	 * other value leaves the chart data unchanged.
	 */
	private void drawFixedAxis(int position) {
		if (position == 0) {
			view.SetInfo(
					SpinnerX,
					Spinner5wY,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());
		} else if (position == 1) {
			view.SetInfo(
					SpinnerX,
					Spinner10wY,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());
		} else if (position == 2) {
			view.SetInfo(
					SpinnerX,
					Spinner15wY,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());
		} else if (position == 3) {
			view.SetInfo(
					SpinnerX,
					Spinner20wY,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());
		} else if (position == 4) {
			view.SetInfo(
					SpinnerX,
					Spinner50wY,
					new String[] { String.valueOf(y0), String.valueOf(y1),
							String.valueOf(y2), String.valueOf(y3),
							String.valueOf(y4), String.valueOf(y5),
							String.valueOf(y6), String.valueOf(y7),
							String.valueOf(y8), String.valueOf(y9),
							String.valueOf(y10) }, getWindow()
							.getWindowManager().getDefaultDisplay());
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_spinner) {
			showSpinnerlist();
		} else if (v.getId() == R.id.setting_mode_dialog_back) {
			// The back button goes through dismiss, so closing this way also validates, saves and
			// sends.
			this.dismiss();
		}
	}

	/**
	 * Builds the 10-byte data for the mode's DIY set command from the stored record and passes the
	 * frame to the static listener.
	 */
	public void sendDIYModeToBle() {
		byte[] data = new byte[10];
		int[] points = getValue(diyMode);
		for (int i = 0; i < data.length; i++) {
			// Keeps only the low 8 bits of each wattage; 200 becomes 0xC8, which Java holds as the
			// signed byte -56.
			data[i] = (byte) (points[i] & 0xff);
		}
		BLEFrame.CMD2 cmd2 = null;
		// Any mode other than DIY4, DIY5 or DIY6 leaves cmd2 null.
		switch (diyMode) {
		case Constants.MODEL_TYPE_DIY4:
			cmd2 = BLEFrame.CMD2.DIY4_SET;
			break;
		case Constants.MODEL_TYPE_DIY5:
			cmd2 = BLEFrame.CMD2.DIY5_SET;
			break;
		case Constants.MODEL_TYPE_DIY6:
			cmd2 = BLEFrame.CMD2.DIY6_SET;
			break;
		default:
			break;
		}
		BLEFrame frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE)
				.setCMD2(cmd2).setData(data).create();
		myupdateDIYFourToSix.updateDIYFourToSixData(frame);
	}

	/**
	 * Callback through which the dialog hands the finished BLE frame to the code that writes it to
	 * the device.
	 */
	public interface updateDIYFourToSix {
		void updateDIYFourToSixData(BLEFrame frame);

	}
}
