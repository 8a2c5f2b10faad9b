/*
 * Lets the user pick one of six main-screen backgrounds in a dialog and stores the pick. Each of
 * the six tiles pairs with a mark image. Tapping a tile records its index, 0 to 5, in
 * backgroundValue and shows only that tile's mark. Confirm writes the index to the App key-value
 * store under "my_laisim_value" and passes it to MainActivity.setMainBackground before dismissing,
 * while cancel dismisses without writing. On construction the stored index is read back so the
 * current choice is marked.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.ui.MainActivity;

public class ChangeMainScreenDialog extends Dialog {

	private View dialogView;
	private Context ctx;
	
	private RelativeLayout mainScreenBackgroundOne;
	private ImageView mainScreenBackgroundSignOne;
	private RelativeLayout mainScreenBackgroundTwo;
	private ImageView mainScreenBackgroundSignTwo;
	private RelativeLayout mainScreenBackgroundThree;
	private ImageView mainScreenBackgroundSignThree;
	private RelativeLayout mainScreenBackgroundFour;
	private ImageView mainScreenBackgroundSignFour;
	private RelativeLayout mainScreenBackgroundFive;
	private ImageView mainScreenBackgroundSignFive;
	private RelativeLayout mainScreenBackgroundSix;
	private ImageView mainScreenBackgroundSignSix;
	
	private TextView cancle;
	private TextView confirm;
	/**
	 * Index of the chosen tile, from 0 for the first to 5 for the sixth; it lives only in memory
	 * until confirm stores it.
	 */
	private int backgroundValue = 0;
	
	/**
	 * The layout is set as content before initView runs, because the dialog's findViewById
	 * searches that content and would return null before it is set.
	 */
	public ChangeMainScreenDialog(Context context, int theme) {
		super(context, theme);
		this.dialogView = LayoutInflater.from(context).inflate(
				R.layout.main_view_change_background, null);
		ctx = context;
		setContentView(dialogView);
		
		// initView in the dialog
		initView();
	}

	/**
	 * Uses the dialogTheme style.
	 */
	public ChangeMainScreenDialog(Context context) {
		this(context, R.style.dialogTheme);		
	}
	
	/**
	 * Binds the six tiles and two buttons to one shared listener, then loads the stored index, so
	 * each newly built dialog starts from the last confirmed choice.
	 */
	public void initView() {
		
		mainScreenBackgroundOne = (RelativeLayout) findViewById(R.id.main_screen_background_one);
		mainScreenBackgroundSignOne = (ImageView) findViewById(R.id.main_screen_background_sign_one);
		mainScreenBackgroundTwo = (RelativeLayout) findViewById(R.id.main_screen_background_two);
		mainScreenBackgroundSignTwo = (ImageView) findViewById(R.id.main_screen_background_sign_two);
		mainScreenBackgroundThree = (RelativeLayout) findViewById(R.id.main_screen_background_three);
		mainScreenBackgroundSignThree = (ImageView) findViewById(R.id.main_screen_background_sign_three);
		mainScreenBackgroundFour = (RelativeLayout) findViewById(R.id.main_screen_background_four);
		mainScreenBackgroundSignFour = (ImageView) findViewById(R.id.main_screen_background_sign_four);
		mainScreenBackgroundFive = (RelativeLayout) findViewById(R.id.main_screen_background_five);
		mainScreenBackgroundSignFive = (ImageView) findViewById(R.id.main_screen_background_sign_five);
		mainScreenBackgroundSix = (RelativeLayout) findViewById(R.id.main_screen_background_six);
		mainScreenBackgroundSignSix = (ImageView) findViewById(R.id.main_screen_background_sign_six);
		
		cancle = (TextView) findViewById(R.id.view_screen_button_cancle);
		confirm = (TextView) findViewById(R.id.view_screen_button_confirm);
		
		// myOnClickListener is a field initializer, which Java runs before the constructor body,
		// so it is already set when the constructor reaches initView.
		cancle.setOnClickListener(myOnClickListener);
		confirm.setOnClickListener(myOnClickListener);
		mainScreenBackgroundOne.setOnClickListener(myOnClickListener);
		mainScreenBackgroundTwo.setOnClickListener(myOnClickListener);
		mainScreenBackgroundThree.setOnClickListener(myOnClickListener);
		mainScreenBackgroundFour.setOnClickListener(myOnClickListener);
		mainScreenBackgroundFive.setOnClickListener(myOnClickListener);
		mainScreenBackgroundSix.setOnClickListener(myOnClickListener);
		
		//get saved value and display
		backgroundValue =App.getmKV(ctx).getInt("my_laisim_value", 0);
		// With nothing stored, the default 0 marks the first tile; a stored 3 marks the fourth.
		displaySelectImage();
	}
	
	/**
	 * One listener serves all eight clickable views and tells them apart by id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All marks are hidden first so that only the tapped tile's mark is shown below; this
			// also runs for confirm and cancel, just before the dialog closes.
			mainScreenBackgroundSignOne.setVisibility(View.INVISIBLE);
			mainScreenBackgroundSignTwo.setVisibility(View.INVISIBLE);
			mainScreenBackgroundSignThree.setVisibility(View.INVISIBLE);
			mainScreenBackgroundSignFour.setVisibility(View.INVISIBLE);
			mainScreenBackgroundSignFive.setVisibility(View.INVISIBLE);
			mainScreenBackgroundSignSix.setVisibility(View.INVISIBLE);
			switch (v.getId()) {
			// Tiles map in layout order to 0–5; tapping the third tile, for example, sets 2.
			case R.id.main_screen_background_one:
				backgroundValue = 0;
				mainScreenBackgroundSignOne.setVisibility(View.VISIBLE);
				break;
				
			case R.id.main_screen_background_two:
				backgroundValue = 1;
				mainScreenBackgroundSignTwo.setVisibility(View.VISIBLE);
				break;

			case R.id.main_screen_background_three:
				backgroundValue = 2;
				mainScreenBackgroundSignThree.setVisibility(View.VISIBLE);
				break;
				
			case R.id.main_screen_background_four:
				backgroundValue = 3;
				mainScreenBackgroundSignFour.setVisibility(View.VISIBLE);
				break;

			case R.id.main_screen_background_five:
				backgroundValue = 4;
				mainScreenBackgroundSignFive.setVisibility(View.VISIBLE);
				break;
				
			case R.id.main_screen_background_six:
				backgroundValue = 5;
				mainScreenBackgroundSignSix.setVisibility(View.VISIBLE);
				break;
				
			case R.id.view_screen_button_confirm:
				//save the selected value
				App.getmKV(ctx).put("my_laisim_value", backgroundValue).commit();
				// The value is stored before it is applied, so the choice persists even though the
				// dialog is dismissed next.
				MainActivity.setMainBackground(backgroundValue);
				dismiss();
				break;
				
			// Closes without writing, so the stored value keeps the last confirmed index.
			case R.id.view_screen_button_cancle:
				dismiss();
				break;
			}
		}
	};
	
	
	/**
	 * Shows the mark for backgroundValue; a value outside 0–5 matches no case and leaves every
	 * mark hidden.
	 */
	private void displaySelectImage() {
		mainScreenBackgroundSignOne.setVisibility(View.INVISIBLE);
		mainScreenBackgroundSignTwo.setVisibility(View.INVISIBLE);
		mainScreenBackgroundSignThree.setVisibility(View.INVISIBLE);
		mainScreenBackgroundSignFour.setVisibility(View.INVISIBLE);
		mainScreenBackgroundSignFive.setVisibility(View.INVISIBLE);
		mainScreenBackgroundSignSix.setVisibility(View.INVISIBLE);
		switch (backgroundValue) {
		case 0:
			mainScreenBackgroundSignOne.setVisibility(View.VISIBLE);
			break;
		case 1:
			mainScreenBackgroundSignTwo.setVisibility(View.VISIBLE);
			break;
		case 2:
			mainScreenBackgroundSignThree.setVisibility(View.VISIBLE);
			break;
		case 3:
			mainScreenBackgroundSignFour.setVisibility(View.VISIBLE);
			break;
		case 4:
			mainScreenBackgroundSignFive.setVisibility(View.VISIBLE);
			break;
		case 5:
			mainScreenBackgroundSignSix.setVisibility(View.VISIBLE);
			break;
		
		}
	}
}
