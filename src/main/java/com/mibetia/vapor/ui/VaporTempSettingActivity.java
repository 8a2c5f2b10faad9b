/*
 * Lets the user pick a temperature on a SeekBar offset by Constants.MIN_TEMP_CENTIGRADE, plus
 * power and work time on two SeekViews. The intent extra vapor_type (default 1) selects which
 * stored limits ConfigDao supplies. The toolbar OK action sends all three values with that type to
 * MainActivity.setTemp.
 */
package com.mibetia.vapor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.dao.ConfigDao;
import com.mibetia.vapor.widget.SeekView;

/**
 * 温度模式
 */
public class VaporTempSettingActivity extends BaseActivity {

	SeekBar seek;
	SeekView timeSeek, powerSeek;
	TextView tempData;
	/**
	 * When the unit is 0, val holds the Fahrenheit value after conversion, and that converted
	 * value is what OK sends.
	 */
	int val = Constants.MIN_TEMP_CENTIGRADE, max = 200, pType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, which uses pType to load limits.
		pType = getIntent().getIntExtra("vapor_type", 1);
		setContentView(R.layout.act_vapor_temp_settting);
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
					MainActivity.setTemp(val, pType, powerSeek.getCurrent(), timeSeek.getCurrent());
					finish();
				}
			});
		}

		final int tempUnit = ConfigDao.getTempUnit();
		seek = (SeekBar) findViewById(R.id.tempSeek);
		timeSeek = (SeekView) findViewById(R.id.timeSeek);
		powerSeek = (SeekView) findViewById(R.id.powerSeeker);
		tempData = (TextView) findViewById(R.id.tempData);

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
				// For example, progress 40 gives 40+MIN_TEMP_CENTIGRADE, which is then run through
				// App.cent2F when the unit is 0.
				val = progress + Constants.MIN_TEMP_CENTIGRADE;

				if (tempUnit == 0) {
					// 100~300度
					val = App.cent2F(val);
				}

				tempData.setText(val + (tempUnit == 0 ? "F" : "℃"));
			}
		});

		// The stored limit is in centigrade and is turned into a progress by subtracting the
		// minimum.
		int cur = ConfigDao.getLimitTemperature(pType);

		cur -= Constants.MIN_TEMP_CENTIGRADE;

		// 强行刷新
		seek.setProgress(cur + 300 * 100);
		// The earlier far larger value is clamped to max, so this second call changes the progress
		// and fires the listener.
		seek.setProgress(cur);

		// Power is stored scaled by 100.
		powerSeek.setCurrent(ConfigDao.getLimitPower100(pType) / 100);
		timeSeek.setCurrent(ConfigDao.getLimitWorkTime(pType));
	}

	public void changePwr(View v) {
		switch (v.getId()) {
		case R.id.normal:
			// Presets work as on the power screen: 100 for normal, 20 for soft, 180 for hard, and
			// steps of 10.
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
