/*
 * Wraps a dialog with two text fields, one for a daily maximum puff count and one for a puff
 * increase, plus cancel and confirm buttons. The constructor only inflates the layout and initView
 * looks up the views, so initView must be called before the getters or setButtonLister. Until then
 * those methods return or use null fields.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetia.vapor.R;

public class SettingPlanDialog extends Dialog {

	private View dialogView;
	private EditText dailyMaxPuff;
	private EditText increasePuff;
	private TextView cancle ,confirm;


	public SettingPlanDialog(final Context context){
		this(context,R.style.dialogTheme);
	}
	
	public SettingPlanDialog(final Context context, final int theme) {
		super(context, theme);
		dialogView = LayoutInflater.from(context).inflate(R.layout.set_batch_plan_dialog, null);
		setContentView(dialogView);
	}
	public void initView(){
		dailyMaxPuff = (EditText) dialogView.findViewById(R.id.dailyMaxPuff);
		increasePuff = (EditText) dialogView.findViewById(R.id.increasePuff);
		cancle = (TextView) dialogView.findViewById(R.id.plan_button_cancle);
		confirm = (TextView) dialogView.findViewById(R.id.plan_button_confirm);
	
		
	}
	public EditText getdailyMaxPuff(){
		return dailyMaxPuff;

	}
	public EditText getincreasePuff(){
		return increasePuff;
		
	}
	/**
	 * One listener handles both buttons, so the caller tells them apart by the clicked view's id.
	 */
	public void setButtonLister(View.OnClickListener onClickListener){
		cancle.setOnClickListener(onClickListener);
		confirm.setOnClickListener(onClickListener);
	
	}
	
}
