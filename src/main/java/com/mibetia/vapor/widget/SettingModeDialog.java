/*
 * Shows a dialog for editing one output mode's temperature, wattage and time with seek bars, keeps
 * those values in the app's key-value store, and sends them to the device as a BLE frame.
 * initView(mode) must run before the dialog is used: it reads the temperature unit, sets each
 * bar's range for the mode, restores the last saved string and attaches the listeners. Moving a
 * bar updates the matching value field. Tapping back calls sendModeToBle, which builds the frame
 * and hands it to the static myUpdateModeInterface, and then dismiss, which stores the values. A
 * value of 0 means unset, and both of those methods replace it with the range minimum.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.BLEFrame;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.util.Utils;

public class SettingModeDialog extends Dialog {
	private View dialogView;
	private ImageView back;
	private SeekBar tempSeekBar;
	private TextView tempSeekBarData;
	private SeekBar powerSeekBar; 
	private TextView powerSeekBarData;
	private SeekBar timeSeekBar;
	private TextView timeSeekBarData;
	/**
	 * These range bounds for the three bars are placeholders; initView replaces them for the
	 * chosen mode and unit.
	 */
	private int tempmin = 0;
	private int tempmax = 100;
	private int powmin = 0;
	private int powmax = 10;
	private int timemin = 0;
	private int timemax = 10;
	/**
	 * Read from "device_temp_unit": 0 shows and sends °F, and any other value shows and sends °C.
	 */
	private int unit;
	/**
	 * Holds the mode passed to initView; it selects both the store key and the BLE command.
	 */
	private int diyMode = 0;
	private String tempUnit = "°F";
	private Context ctx;
	
	/**
	 * Static, so every instance shares one receiver, and it must be assigned before sendModeToBle
	 * runs.
	 */
	public static updateModeInterface myUpdateModeInterface;
	
	public SettingModeDialog(final Context context, final int theme) {
		super(context, theme);
		dialogView = LayoutInflater.from(context).inflate(R.layout.setting_mode_dialog, null);
		setContentView(dialogView);
		ctx = context;
	}
	
	public SettingModeDialog(Context context) {
		this(context,R.style.dialogTheme);
	}
	
	public void initView(int mode){
		diyMode = mode;
		unit = App.getmKV(ctx).getInt("device_temp_unit", 0);
		if(unit == 0){
			tempUnit = "°F";
			// The upper limit is taken as a Fahrenheit value here, because the Celsius branch
			// converts the same limit with F2cent.
			tempmin = Constants.MIN_TEMP_UNIT_F;
			tempmax = Utils.SettingTempUpperLimit;
		}else{
			tempmin = Constants.MIN_TEMP_CENTIGRADE;
			tempmax = App.F2cent(Utils.SettingTempUpperLimit);
			tempUnit = "°C";
		}
		back = (ImageView)dialogView.findViewById(R.id.setting_mode_dialog_back);
		back.setOnClickListener(myOnClickListener);
		
		powerSeekBar = (SeekBar)dialogView.findViewById(R.id.setting_mode_dialog_wattge_seekbar);
		timeSeekBar = (SeekBar)dialogView.findViewById(R.id.setting_mode_dialog_worktime_seekbar);
		
		powerSeekBarData = (TextView) dialogView.findViewById(R.id.setting_mode_dialog_wattge_seekbar_data);
		timeSeekBarData = (TextView) dialogView.findViewById(R.id.setting_mode_dialog_worktime_seekbar_data);
		String saveData ="";
		// Common mode has no temperature setting: its row is hidden, tempSeekBar stays null, and
		// the saved temperature is never restored into a bar.
		if(mode == Constants.MODEL_TYPE_COMMON){
			LinearLayout tempLinearLayout = (LinearLayout)dialogView.findViewById(R.id.setting_mode_dialog_temp_linearlayout);
			tempLinearLayout.setVisibility(View.GONE);
			
			TextView tempTitle = (TextView) dialogView.findViewById(R.id.setting_mode_dialog_title_temp);
			tempTitle.setText(ctx.getResources().getString(R.string.tempPower));
			
			TextView powerTitle = (TextView) dialogView.findViewById(R.id.setting_mode_dialog_wattge_title);
			powerTitle.setVisibility(View.INVISIBLE);
			powerTitle.setTextSize(0.1f);
			powmin = Constants.MIN_POWER;
			powmax = Utils.SettingOrdinaryPowerUpperLimit;
			// The time bar spans 5–10 S in common mode and 10–20 S in every other mode.
			timemin = 5;
			timemax = 10;
		}else{
			powmin = Constants.MIN_POWER;
			powmax = Utils.SettingOtherPowerUpperLimit;
			timemin = 10;
			timemax = 20;
			tempSeekBar = (SeekBar)dialogView.findViewById(R.id.setting_mode_dialog_temp_seekbar);
			tempSeekBar.setMax(tempmax - tempmin);
			// This listener is attached before the saved value is restored, so the restore's
			// setProgress can also set tempValue through it.
			tempSeekBar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
			tempSeekBarData = (TextView)dialogView.findViewById(R.id.setting_mode_dialog_temp_seekbar_data);
			tempSeekBarData.setText(tempmin+tempUnit);
		}
		
		if(mode == Constants.MODEL_TYPE_COMMON){
			saveData = App.getmKV(ctx).getString("sp_model_type_common_value", ""); 
		}else
		if(diyMode == Constants.MODEL_TYPE_NI_200){
			saveData = App.getmKV(ctx).getString("sp_model_type_ni_200_value", "");
		}else if(diyMode == Constants.MODEL_TYPE_SS){
			saveData = App.getmKV(ctx).getString("sp_model_type_ss_value", "");
		}else if(diyMode == Constants.MODEL_TYPE_TI){
			saveData = App.getmKV(ctx).getString("sp_model_type_ti_value", "");
		}else if(diyMode == Constants.MODEL_TYPE_DIY1){
			saveData = App.getmKV(ctx).getString("sp_model_type_diy1_value", "");
		}else if(diyMode == Constants.MODEL_TYPE_DIY2){
			saveData = App.getmKV(ctx).getString("sp_model_type_diy2_value", "");
		}else if(diyMode == Constants.MODEL_TYPE_DIY3){
			saveData = App.getmKV(ctx).getString("sp_model_type_diy3_value", "");
		}
			
		// Each bar's max is the span of its range, and its value is min + progress: for a 10–20
		// time range the max is 10, and progress 4 shows 14S.
		powerSeekBar.setMax(powmax-powmin); 
		timeSeekBar.setMax(timemax-timemin);
		if(!"".equals(saveData)){
			// Stored as "temp#power#time", temperature in Celsius
			String[] diyValue = saveData.split("#");
			if(tempSeekBar != null){
				if(diyValue[1] != null){
					// The stored temperature is in Celsius, so with unit 0 it is converted to
					// Fahrenheit before tempmin is subtracted to get the bar position.
					tempValue = Integer.valueOf(diyValue[0]);
					if(unit == 0){
						tempValue = App.cent2F(tempValue); 
					}
					int progress = tempValue-tempmin;
					tempSeekBar.setProgress(progress);
					tempSeekBarData.setText(tempValue+tempUnit);
				}
			}
			
			if(diyValue[1] != null){
				// Power and time are assigned directly because their listeners are only attached
				// at the end of initView.
				powValue = Integer.valueOf(diyValue[1]); 
				int progress = powValue-powmin;
				powerSeekBar.setProgress(progress);
				powerSeekBarData.setText(powValue+"W");
			}
			
			if(diyValue[2] != null){
				timeValue = Integer.valueOf(diyValue[2]); 
				int progress = timeValue-timemin;
				timeSeekBar.setProgress(progress);
				timeSeekBarData.setText(timeValue+"S");
			}
		}else{
			// With nothing saved, the labels show the minimums and the value fields stay 0, which
			// dismiss and sendModeToBle later treat as the minimum.
			powerSeekBarData.setText(powmin+"W");
			timeSeekBarData.setText(timemin+"S");
		}
		
		// Attached last, so restoring the saved progress above does not go through this listener.
		powerSeekBar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
		timeSeekBar.setOnSeekBarChangeListener(myOnSeekBarChangeListener);
	}
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The frame is built while tempValue is still in the display unit; dismiss then
			// converts it to Celsius for storage, so this order matters.
			sendModeToBle();
			dismiss();
			
		}
	};

	private SeekBar.OnSeekBarChangeListener myOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Each bar turns progress back into its real value by adding its range minimum, e.g.
			// time progress 3 with timemin 10 gives 13S.
			switch (seekBar.getId()) {
			case R.id.setting_mode_dialog_temp_seekbar:
				tempValue = tempmin + progress;
				tempSeekBarData.setText(tempValue+tempUnit); 
				
				break;
			case R.id.setting_mode_dialog_wattge_seekbar:
				powValue = powmin + progress;
				powerSeekBarData.setText(powValue+"W"); 
				
				break;
			case R.id.setting_mode_dialog_worktime_seekbar:
				timeValue = timemin + progress;
				timeSeekBarData.setText(timeValue+"S"); 
					
				break;
			default:
				break;
			}
		} 
	};

	/**
	 * Current selections in display units; 0 means the user has not set one.
	 */
	private int timeValue = 0;
	private int powValue = 0;
	private int tempValue = 0;
	
	@Override
	public void dismiss() {
		if(tempValue == 0){
			tempValue = tempmin;
		}
		if(powValue == 0){
			powValue = powmin;
		}
		if(timeValue == 0){
			timeValue = timemin;
		}
		if(unit == 0){
			tempValue = App.F2cent(tempValue);
		}
		String value = tempValue+ "#"+powValue+"#"+timeValue;
		
		if(diyMode == Constants.MODEL_TYPE_COMMON){
			App.getmKV(ctx).put("sp_model_type_common_value", value).commit();
		}else
		if(diyMode == Constants.MODEL_TYPE_NI_200){
			App.getmKV(ctx).put("sp_model_type_ni_200_value", value).commit();
		}else if(diyMode == Constants.MODEL_TYPE_TI){
			App.getmKV(ctx).put("sp_model_type_ti_value", value).commit();
		}else if(diyMode == Constants.MODEL_TYPE_SS){
			App.getmKV(ctx).put("sp_model_type_ss_value", value).commit();
		}else if(diyMode == Constants.MODEL_TYPE_DIY1){
			App.getmKV(ctx).put("sp_model_type_diy1_value", value).commit();
		}else if(diyMode == Constants.MODEL_TYPE_DIY2){
			App.getmKV(ctx).put("sp_model_type_diy2_value", value).commit();
		}else if(diyMode == Constants.MODEL_TYPE_DIY3){
			App.getmKV(ctx).put("sp_model_type_diy3_value", value).commit();
		}
		
		super.dismiss();
	}
	
	/**
	 * Reads a mode's saved string without touching the dialog's fields and returns {temp, power,
	 * time}, with temp in Celsius. For example, "200#40#15" gives {200, 40, 15}. When nothing is
	 * stored, or the mode matches no key, it returns all zeros.
	 */
	public int[] getValue(int mode){
		int[] value = new int[3];
		String list = "";
		if(mode == Constants.MODEL_TYPE_COMMON){
			list = App.getmKV(ctx).getString("sp_model_type_common_value", "");
		}else
		if(mode == Constants.MODEL_TYPE_NI_200){
			list = App.getmKV(ctx).getString("sp_model_type_ni_200_value", "");
		}else if(mode == Constants.MODEL_TYPE_SS){
			list = App.getmKV(ctx).getString("sp_model_type_ss_value", "");
		}else if(mode == Constants.MODEL_TYPE_TI){
			list = App.getmKV(ctx).getString("sp_model_type_ti_value", "");
		}else if(mode == Constants.MODEL_TYPE_DIY1){
			list = App.getmKV(ctx).getString("sp_model_type_diy1_value", "");
		}else if(mode == Constants.MODEL_TYPE_DIY2){
			list = App.getmKV(ctx).getString("sp_model_type_diy2_value", "");
		}else if(mode == Constants.MODEL_TYPE_DIY3){
			list = App.getmKV(ctx).getString("sp_model_type_diy3_value", "");
		}
		
		
		if(!"".equals(list)){
			String[] listString = list.split("#"); 
			for(int i=0 ; i<listString.length;i++){
				value[i] = Integer.valueOf(listString[i]);
				Log.d("ooo", "value[i] "+value[i]);
			}
			
		}
		return value;
		
	}

	
	/**
	 * Builds the output-mode write frame for diyMode and passes it to the callback along with the
	 * temperature and wattage; for an unmatched mode the frame stays null.
	 */
	public void sendModeToBle(){
		BLEFrame frame = null;
		if(tempValue == 0){
			tempValue = tempmin;
		}
		if(powValue == 0){
			powValue = powmin;
		}
		if(timeValue == 0){
			timeValue = timemin;
		}
		// Wattage is scaled by 100 and split into a high and a low byte: 40 W becomes 4000, sent
		// as 0x0F and then 0xA0.
		int powerValue = powValue*100;
		switch (diyMode) {
		case Constants.MODEL_TYPE_TI:
			// The temperature-mode payload has six bytes: unit, temperature high and low byte,
			// time as one byte, and power high and low byte. A temperature of 400 is sent as 0x01
			// 0x90.
			byte[] data_ti = { (byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.TI_SET).setData(data_ti).create();
			break;
		case Constants.MODEL_TYPE_NI_200:
			byte[] data_ni = { (byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.NI_SET).setData(data_ni).create();
			break;
		case Constants.MODEL_TYPE_COMMON:
			// Common mode sends only power as two bytes and time as one byte, with no unit or
			// temperature.
			byte[] data_power = {(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF),(byte)(timeValue &0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.POWER_SET).setData(data_power).create();
			break;
		case Constants.MODEL_TYPE_SS:
			byte[] data_SS = {(byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.SS_SET).setData(data_SS).create();
			break;
		case Constants.MODEL_TYPE_DIY1:
			byte[] data_diy1 = { (byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.DIY1_SET).setData(data_diy1).create();
			break;
		case Constants.MODEL_TYPE_DIY2:
			byte[] data_diy2 = { (byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.DIY2_SET).setData(data_diy2).create();
			break;
		case Constants.MODEL_TYPE_DIY3:
			byte[] data_diy3 = { (byte)(unit & 0xFF),(byte)((tempValue >> 8) & 0xFF),(byte)(tempValue & 0xFF),(byte)(timeValue &0xFF),(byte)((powerValue >> 8) & 0xFF),(byte)(powerValue & 0xFF)};
			frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, BLEFrame.CMD1.OUTPUT_MODE).setCMD2(BLEFrame.CMD2.DIY3_SET).setData(data_diy3).create();
			break;
		default:
			break;
		}
		// The callback gets the temperature in the display unit and the wattage before scaling.
		myUpdateModeInterface.updateModeData(tempValue, powValue, frame);
	}
	/**
	 * Callback that receives the chosen temperature, the wattage and the frame built for sending.
	 */
	public interface updateModeInterface{
		public void updateModeData(int temp, int wattage,  BLEFrame frame);
	}
}
