/*
 * Builds one reusable settings dialog whose layout holds a title, a text input, a seek bar with a
 * value label, a Celsius/Fahrenheit picker and cancel/confirm buttons. Callers hide the sections
 * they don't need with the gone methods, and read or wire the rest through the getters. The
 * constructor calls init right after inflating, so views are looked up once and every accessor
 * works as soon as the dialog exists. The temperature picker keeps its choice in tempUnit, set
 * either by setTempUnit or by tapping an icon, and getTempUnit reads it back.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.R;

public class SettingAllParameterDialog extends Dialog {
	private View dialogView;

	private TextView title;
	private EditText edittext;

	private LinearLayout seekBarLinerLayout;
	private SeekBar seekbar;
	private TextView seekbarData;
	
	private RelativeLayout tempUnitrelativelayout;
	private ImageView tempC;
	private ImageView tempF;
	/**
	 * 0 means Fahrenheit is selected and 1 Celsius; setTempUnit and the icon listener both keep
	 * this value and the two icons' images in step.
	 */
	private int tempUnit;
	private RelativeLayout twoButtonRelativeLayout;
	private TextView cancleText;
	private TextView confirmText;

	private TextView resTitle;
	
	public SettingAllParameterDialog(final Context context) {
		this(context,R.style.dialogTheme);
	}

	public SettingAllParameterDialog(final Context context, final int theme) {
		super(context, theme);
		dialogView = LayoutInflater.from(context).inflate(R.layout.setting_all_parameter_dialog, null);
		setContentView(dialogView);
		// init must run after setContentView because it looks up every view inside dialogView.
		init();
	}
	
	public void init(){

		title = (TextView) dialogView.findViewById(R.id.sTitle);
		edittext = (EditText) dialogView.findViewById(R.id.input_edit_text);
		seekBarLinerLayout = (LinearLayout) dialogView.findViewById(R.id.linearlayout_seekbar);
		seekbar = (SeekBar) dialogView.findViewById(R.id.power_seek);
		seekbarData = (TextView) dialogView.findViewById(R.id.seekbar_data);
		twoButtonRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.two_button_relativelayout); 
		cancleText = (TextView) dialogView.findViewById(R.id.text_button_cancle);
		confirmText = (TextView) dialogView.findViewById(R.id.text_button_confirm);
		tempUnitrelativelayout= (RelativeLayout) dialogView.findViewById(R.id.temp_unit_relativelayout);
		tempC = (ImageView)dialogView.findViewById(R.id.temp_c);
		tempF = (ImageView)dialogView.findViewById(R.id.temp_f);
		resTitle = (TextView) dialogView.findViewById(R.id.restoreTitle);
		tempF.setOnClickListener(mytempOnClickListener);
		tempC.setOnClickListener(mytempOnClickListener);
	}

	public void goneSeekbarLayout(){
		seekBarLinerLayout.setVisibility(View.GONE);
	}

	public void goneEditText(){
		edittext.setVisibility(View.GONE);
	}

	public void goneTwoButtonRelativeLayout(){
		twoButtonRelativeLayout.setVisibility(View.GONE);
	}
	
	public void gonetempUnitrelativelayout(){
		tempUnitrelativelayout.setVisibility(View.GONE);
	}
	
	/**
	 * Writes the text into both title views, so it shows whichever one setTitleChange leaves
	 * visible.
	 */
	public void setTitle(String titleString){
		title.setText(titleString);
		resTitle.setText(titleString);
		
	}
	
	/**
	 * Hides the normal title, which keeps its space because INVISIBLE still takes layout room, and
	 * shows the restore title in its place.
	 */
	public void setTitleChange() {
		RelativeLayout.LayoutParams titleParm = (RelativeLayout.LayoutParams) title
				.getLayoutParams();
		title.setVisibility(View.INVISIBLE);
		resTitle.setVisibility(View.VISIBLE);

	}
	
	public void setEditHint(String editHint){
		edittext.setHint(editHint);
	}
	
	public String getEditHint(){
		return edittext.getHint().toString();
	}
	
	public EditText getEditText(){
		return edittext;
	}
	
	/**
	 * One listener serves both buttons, so the caller tells cancel from confirm by the clicked
	 * view's id.
	 */
	public void settextButtonOnClickListener(View.OnClickListener Listener){
		cancleText.setOnClickListener(Listener);
		confirmText.setOnClickListener(Listener);
	}
	
	public SeekBar getSeekbar(){
		return seekbar;
	}

	public TextView getSeekbarData(){
		return seekbarData;
	}
	
	/**
	 * Any value other than 0 selects Celsius, so 2 is stored as 1. The selected icon gets
	 * green_right and the other gets hui_right.
	 */
	public void setTempUnit(int tempunit){
		if(tempunit == 0){
			tempF.setImageResource(R.drawable.green_right);
			tempC.setImageResource(R.drawable.hui_right);
			tempUnit = 0;
		}else{
			tempC.setImageResource(R.drawable.green_right);
			tempF.setImageResource(R.drawable.hui_right);
			tempUnit = 1;
		}
	}
	
	public int getTempUnit(){
		return tempUnit;
	}
	
	/**
	 * Shared by both icons: a tap on the Celsius icon selects 1 and any other view selects 0,
	 * matching setTempUnit.
	 */
	private View.OnClickListener mytempOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if(id == R.id.temp_c){
				tempUnit = 1;
				tempC.setImageResource(R.drawable.green_right);
				tempF.setImageResource(R.drawable.hui_right);
			}else{
				tempUnit = 0;
				tempF.setImageResource(R.drawable.green_right);
				tempC.setImageResource(R.drawable.hui_right);
			}
		}
	};
}
