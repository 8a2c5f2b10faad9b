/*
 * Combines a SeekBar and a value label into one titled slider whose range, unit and title come
 * from XML attributes. The bar itself runs from 0 to max minus min, and each displayed or returned
 * value adds minVal back, so the label shows minVal plus progress followed by the unit. An
 * internal listener keeps currentVal and the label in step, then passes each change on to an
 * optional caller listener.
 */
package com.mibetia.vapor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.R;

public class SeekView extends RelativeLayout {
	public SeekBar seekBar;
	TextView showText;
	int maxVal = 100;
	int minVal = 0;
	int currentVal = 0;
	SeekBar.OnSeekBarChangeListener userCB;
	Context ctx;
	
	public SeekView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		ctx = context;
		LayoutInflater.from(ctx).inflate(R.layout.view_seekbar, this);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekView, defStyle, 0);

		maxVal = a.getInt(R.styleable.SeekView_max, maxVal);
		minVal = a.getInt(R.styleable.SeekView_min, minVal);
		String unit = a.getString(R.styleable.SeekView_unit);
		String title = a.getString(R.styleable.SeekView_title);
		a.recycle();

		((TextView)findViewById(R.id.sTitle)).setText(title);
		showText = (TextView)findViewById(R.id.powerData);
		seekBar = (SeekBar)findViewById(R.id.powerSeek);
		// With min 20 and max 100 the bar spans 0–80, and progress 30 shows as 50.
		seekBar.setMax(maxVal - minVal);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				currentVal = progress; 
				showText.setText((minVal + progress) + unit);
				// The caller receives raw progress, not the offset value; getCurrent gives the
				// offset one.
				if (userCB != null) userCB.onProgressChanged(seekBar, progress, fromUser);
			}
		});
	}

	/**
	 * 最小值地线
	 */
	public void setMin(int min) {
		// currentVal is the bar's progress, so the shown value is taken before minVal changes.
		int current = minVal + currentVal;
		minVal = min;
		seekBar.setMax(maxVal - min);
		// Example: with a current value of 30, setMin(10) keeps 30 (progress 20), while setMin(50)
		// raises the value to 50 (progress 0).
		setCurrent((min <= current) ? current : min);
	}

	/**
	 * 设置当前值
	 */
	public void setCurrent(int val) {
		// jump to the maximum first so the listener fires even if the value is unchanged
	    seekBar.setProgress(val + 10000);
		// The bar clamps progress to 0..max, so the previous call lands on max and this one sets
		// the real progress; a val below minVal clamps to 0.
		seekBar.setProgress(val - minVal);
	}

	/**
	 * 获取当前值
	 */
	public int getCurrent() {
		return seekBar.getProgress() + minVal;
	}

	/**
	 * 设置进度监控事件
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		// Only one caller listener is kept, and a new one replaces the old; the label still
		// updates either way.
		userCB = listener;
	}

}
