/*
 * Shows a three-choice dialog for getting a picture: take a photo, pick one from existing photos,
 * or cancel. Taking or picking sends an empty message, carrying the matching
 * SetDeviceBackgroundActivity constant, to the handler passed in and leaves the dialog open;
 * cancel only dismisses it. The handler does the actual work, and this class only reports which
 * row was tapped.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetia.vapor.R;
import com.mibetia.vapor.ui.SetDeviceBackgroundActivity;

public class SelectPhotosDialog extends Dialog {

	private View dialogView;
	private LinearLayout takePhotos;
	private LinearLayout choosePhotos;
	private LinearLayout cancle;
	private Context ctx;

	// receives the choice: 1 = take photo, 2 = choose from photos
	private Handler myHandler;
	
	/**
	 * myHandler is assigned after the delegating constructor has already run initView; this works
	 * because the listener reads the field only when a row is tapped.
	 */
	public SelectPhotosDialog(Context context, Handler handler) {
		this(context, R.style.dialogTheme);
		this.myHandler = handler;
	}

	/**
	 * This constructor sets no handler, so myHandler stays null unless the Handler constructor is
	 * used.
	 */
	public SelectPhotosDialog(Context context, int theme) {
		super(context, theme);
		this.dialogView = LayoutInflater.from(context).inflate(
				R.layout.select_photos_from_phone, null);

		ctx = context;
		setContentView(dialogView);
		
		// initView
		initView();
	}
	
	/**
	 * As a field initializer it is set before the constructor body calls initView, so the
	 * listeners attached there are not null.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo_linear:
				myHandler.sendEmptyMessage(SetDeviceBackgroundActivity.SELECT_PIC_BY_TAKE_PHOTO);
				break;
				
			case R.id.choose_from_photos_linear:
				myHandler.sendEmptyMessage(SetDeviceBackgroundActivity.SELECT_PIC_BY_PICK_PHOTO);
				break;

			case R.id.cancle_photos_linear:
				dismiss();
				break;
			}
		}
	};
	
	public void initView() {

		takePhotos = (LinearLayout) findViewById(R.id.take_photo_linear);
		choosePhotos = (LinearLayout) findViewById(R.id.choose_from_photos_linear);
		cancle = (LinearLayout) findViewById(R.id.cancle_photos_linear);
		
		takePhotos.setOnClickListener(myOnClickListener);
		choosePhotos.setOnClickListener(myOnClickListener);
		cancle.setOnClickListener(myOnClickListener);
	}
}
