/*
 * Shows a list of TFR or TCR rows, saves each value the adapter reports, and sends the last edited
 * one to the device as a BLE write frame when the back image is tapped. initView must run after
 * construction; it builds the rows and the adapter and registers this dialog as the adapter's
 * callback. Each callback formats the value into the row, saves it under the getKeyString key and
 * records the row in modePosition. sendDataToBle reads that saved value back, builds the frame and
 * passes it to the static updateTCRTFRData listener.
 */
package com.mibetia.vapor.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.adapter.SettingTcrTfrAdapter;
import com.mibetia.vapor.common.BLEFrame;
import com.mibetia.vapor.common.Constants;

import java.util.ArrayList;

public class SettingTCRTFRDialog extends Dialog implements SettingTcrTfrAdapter.GetTcrTfrData {
	private Context ctx;
	private View dialogView;
	/**
	 * Shared by every instance; it must be assigned before the back image is tapped after a row
	 * was edited, because sendDataToBle calls it without a check.
	 */
	public static UpdateTCRTFRData updateTCRTFRData;

	/** tcr tfr 的取值范围 */
	private int TCR_MIN = 50, TCR_MAX = 800, TFR_MIN = 50, TFR_MAX = 2700;
	private int mode;
	private ListView list;
	private ArrayList<String> array;
	private ImageView backImage;
	private SettingTcrTfrAdapter TcrTfrAdapter;
	/**
	 * Holds the last row reported by the adapter, so only that one row is sent.
	 */
	private int modePosition = 100;

	/**
	 * Sends first and then closes, so the send still reads this dialog's saved state.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendDataToBle();
			dismiss();
		}
	};

	/**
	 * Message 1 redraws all rows once; initView posts it 600 ms after attaching the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				TcrTfrAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	public SettingTCRTFRDialog(Context context) {
		this(context, R.style.dialogTheme);
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	public SettingTCRTFRDialog(Context context, int theme) {
		super(context, theme);
		dialogView = LayoutInflater.from(context).inflate(R.layout.setting_tcr_tfr_dialog, null);
		setContentView(dialogView);
		ctx = context;

	}

	public interface UpdateTCRTFRData {
		void sendTCRTFRDataToBle(BLEFrame frame, int data, BLEFrame.CMD1 cmd1);
	}

	@SuppressLint("InflateParams")
	public void initView(int mode) {
		this.mode = mode;

		backImage = (ImageView) dialogView.findViewById(R.id.set_tcr_tfr_back);
		backImage.setOnClickListener(myOnClickListener);

		array = new ArrayList<String>();
		list = (ListView) dialogView.findViewById(R.id.list_tcr_tfr_set);

		// TFR has six rows, so the list gets twice its layout height; TCR has three.
		if (mode == Constants.MODE_TFR) {
			ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
			layoutParams.height = layoutParams.height * 2;
			list.setLayoutParams(layoutParams);

			array.add("TI");
			array.add("NI 200");
			array.add("SS");
			array.add("DIY1");
			array.add("DIY2");
			array.add("DIY3");
		} else {
			array.add("DIY1");
			array.add("DIY2");
			array.add("DIY3");
		}

		TcrTfrAdapter = new SettingTcrTfrAdapter(ctx, array, mode);
		list.setAdapter(TcrTfrAdapter);
		TcrTfrAdapter.setinterface(this);

		handler.sendEmptyMessageDelayed(1, 600);

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void getSettingTfrTcrData(int seekbarProgress, int tag, int seekBarMin) {

		// tag is the adapter position, so subtracting the first visible position gives the child
		// index. A row scrolled off screen yields null: nothing is shown or saved, but
		// modePosition still changes.
		View view = list.getChildAt(tag - list.getFirstVisiblePosition());
		modePosition = tag;
		if (view != null) {
			TextView text = (TextView) view.findViewById(R.id.setting_tcr_tfr_data);
			int value;
			if (mode == Constants.MODE_TFR) {

				// The value is shown in thousandths of an ohm: 80 gives 0.08Ω, 150 gives 0.15Ω,
				// 1050 gives 1.05Ω through the added '0', and 1234 gives 1.23Ω.
				value = seekbarProgress + seekBarMin;
				if (value < 100) {
					text.setText("0.0" + value / 10 + "Ω");
				} else if (value >= 1000) {
					text.setText(value / 1000 + "." + ((value % 1000) / 10 < 10 ? "0" : "") + ((value % 1000)/10) + "Ω");
				} else {
					text.setText("0." + value / 10 + "Ω");
				}
			} else {
				// TCR adds TCR_MIN rather than the adapter's minimum: progress 0 gives 50, shown
				// as 0.00050.
				value = seekbarProgress + TCR_MIN;
				if (value < 100) {
					text.setText("0.000" + value);
				} else {
					text.setText("0.00" + value);
				}
			}

			App.getmKV(ctx).put(getKeyString(mode, tag), value).commit();

		}
	}

	/**
	 * TFR has keys for rows 0–5 and 7–9, and TCR for rows 0–5; any other row returns null.
	 */
	public static String getKeyString(int mode, int position) {

		if (mode == Constants.MODE_TFR) { // tfr
			switch (position) {
			case 0:
				return "tfr_type_ti";
			case 1:
				return "tfr_type_ni_200";
			case 2:
				return "tfr_type_ss";
			case 3:
				return "tfr_type_diy1";
			case 4:
				return "tfr_type_diy2";
			case 5:
				return "tfr_type_diy3";
			case 7:
				return "tfr_type_diy4";
			case 8:
				return "tfr_type_diy5";
			case 9:
				return "tfr_type_diy6";
			default:
				return null;
			}
		} else { // tcr
			switch (position) {
			case 0:
				return "tcr_type_diy1";
			case 1:
				return "tcr_type_diy2";
			case 2:
				return "tcr_type_diy3";
			case 3:
				return "tcr_type_diy4";
			case 4:
				return "tcr_type_diy5";
			case 5:
				return "tcr_type_diy6";
			default:
				return null;
			}
		}
	}

	public void sendDataToBle() {
		// The stored model type, common by default, selects the CMD2 sub-command.
		int workMode = App.getmKV(ctx).getInt("device_model_type", Constants.MODEL_TYPE_COMMON);
		BLEFrame.CMD2 cmd2 = getSetMode(workMode);
		BLEFrame.CMD1 cmd1;
		
		if (mode == Constants.MODE_TFR) {
			cmd1 = BLEFrame.CMD1.SET_TFR;// tfr
		} else {
			cmd1 = BLEFrame.CMD1.SET_TCR; // tcr
		}
		if (modePosition != 100) { // 100代表用户没有修改

			int data = App.getmKV(ctx).getInt(getKeyString(mode, modePosition), 0);
			
			if(mode == Constants.MODE_TFR){         //tfr
				// TFR drops the last digit, so 1234 becomes 1230.
				data = data / 10 * 10;
			}

			// Two big-endian bytes: 1230 (0x04CE) becomes {0x04, 0xCE}.
			byte[] dataBytes = { (byte) ((data >> 8) & 0xFF), (byte) (data & 0xFF) };
			BLEFrame frame = new BLEFrame.Builder(BLEFrame.OP.OP_WRITE, cmd1).setCMD2(cmd2).setData(dataBytes).create();

			updateTCRTFRData.sendTCRTFRDataToBle(frame, data, cmd1);
		}
	}

	/**
	 * Any unlisted model type falls back to POWER_SET, the same as the common type.
	 */
	public BLEFrame.CMD2 getSetMode(int mode) {
		BLEFrame.CMD2 cmd = null;
		switch (mode) {
		case Constants.MODEL_TYPE_TI:
			cmd = BLEFrame.CMD2.TI_SET;
			break;
		case Constants.MODEL_TYPE_NI_200:
			cmd = BLEFrame.CMD2.NI_SET;
			break;
		case Constants.MODEL_TYPE_COMMON:
			cmd = BLEFrame.CMD2.POWER_SET;
			break;
		case Constants.MODEL_TYPE_SS:
			cmd = BLEFrame.CMD2.SS_SET;
			break;
		case Constants.MODEL_TYPE_DIY1:
			cmd = BLEFrame.CMD2.DIY1_SET;
			break;
		case Constants.MODEL_TYPE_DIY2:
			cmd = BLEFrame.CMD2.DIY2_SET;
			break;
		case Constants.MODEL_TYPE_DIY3:
			cmd = BLEFrame.CMD2.DIY3_SET;
			break;
		case Constants.MODEL_TYPE_DIY4:
			cmd = BLEFrame.CMD2.DIY4_SET;
			break;
		case Constants.MODEL_TYPE_DIY5:
			cmd = BLEFrame.CMD2.DIY5_SET;
			break;
		case Constants.MODEL_TYPE_DIY6:
			cmd = BLEFrame.CMD2.DIY6_SET;
			break;
		default:
			cmd = BLEFrame.CMD2.POWER_SET;
			break;
		}
		return cmd;
	}
}
