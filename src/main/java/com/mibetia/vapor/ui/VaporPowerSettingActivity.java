/*
 * Lets the user pick a power in watts on a SeekBar offset by Constants.MIN_POWER, plus a work time
 * on a SeekView. The toolbar OK action sends both to MainActivity.setPower and closes the screen.
 * Preset buttons in changePwr move the bar, and the listener keeps val and the label in step.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.widget.SeekView;

/**
 * 功率模式
 */
public class VaporPowerSettingActivity extends BaseActivity {

	SeekBar seek;
	SeekView timeSeek;
	TextView powerData;
	/**
	 * SeekBar progress runs from 0 to 195, so watts range from MIN_POWER to MIN_POWER+195.
	 */
	int max = 195;
	/**
	 * Last wattage from the listener; this is what OK sends.
	 */
	int val = Constants.MIN_POWER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vapor_power_settting);
		initView();
	}

	@Override
	protected void initView() {
		if (toolbar_action != null) {
			// 设置提交
			toolbar_action.setText(R.string.ok);
			toolbar_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MainActivity.setPower(val, timeSeek.getCurrent());
					finish();
				}
			});
		}

		timeSeek = (SeekView) findViewById(R.id.timeSeek);
		seek = (SeekBar) findViewById(R.id.powerSeek);
		powerData = (TextView) findViewById(R.id.powerData);
		seek.setMax(max);

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// For example, progress 50 gives 50+MIN_POWER watts.
				val = progress + Constants.MIN_POWER;
				powerData.setText(val + "W");
			}
		});

		// The stored limit is scaled by 100 and integer division truncates it, for example 3050
		// gives 30 and the default 5 gives 0.
		int cur = App.getmKV(this).getInt("power_limit", 5) / 100;
		// 强行刷新
		seek.setProgress(cur - Constants.MIN_POWER + 10);
		// The earlier different value makes sure progress really changes, so onProgressChanged
		// fires and sets val and the label even if cur equals the current progress.
		seek.setProgress(cur - Constants.MIN_POWER);
		timeSeek.setCurrent(App.getmKV(this).getInt("normal_work_time", 5));
	}

	public void changePwr(View v) {
		switch (v.getId()) {
		case R.id.normal:
			// Presets: normal is 97 (half of 195, truncated), soft is 20 and hard is 175; minus
			// and plus step by 10, and SeekBar clamps the result to 0..max.
			seek.setProgress((int) (max * 0.5));
			break;
		case R.id.soft:
			seek.setProgress(20);
			break;
		case R.id.hard:
			seek.setProgress((int) (max * 0.9));
			break;
		case R.id.minus:
			seek.incrementProgressBy(-10);
			break;
		case R.id.plus:
			seek.incrementProgressBy(10);
			break;
		}
	}

}
