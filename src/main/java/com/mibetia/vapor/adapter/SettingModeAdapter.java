/*
 * Lists mode titles and marks the one whose mode matches the stored "device_model_type" with a
 * green image and green text, leaving the rest grey and black. Titles are turned into mode
 * constants by comparing them with the localized mode strings, and each row's tag holds that
 * constant for whoever handles clicks. The stored mode is read again on every getView, so a change
 * shows up the next time the list redraws.
 */
package com.mibetia.vapor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;

import java.util.ArrayList;

public class SettingModeAdapter extends BaseAdapter 
{	
	
	private ArrayList<String> titleList;
	/**
	 * Overwritten in each getView call; it holds no value between rows.
	 */
	int modelType = 0;
	private Context context;
	
    public SettingModeAdapter(ArrayList<String> titleList,Context context){
    	this.titleList = titleList;
    	this.context = context; 	
    }
    
	@Override
	public int getCount() {
		return titleList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; callers read the mode from the row tag instead.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// A new row is inflated on every call and the recycled view is ignored, so no row keeps
		// state from an earlier position.
		View view = LayoutInflater.from(context).inflate(R.layout.act_setting_mode_adapter, null);
        TextView title = (TextView) view.findViewById(R.id.setting_mode_title_tx);
        ImageView image = (ImageView) view.findViewById(R.id.setting_mode_title_image);
        
		// If mKV is not yet set, getmKV shows the disconnected message and returns a fallback
		// store, and the common mode is then used as the default.
		modelType = App.getmKV(context).getInt("device_model_type", Constants.MODEL_TYPE_COMMON);
		if (getModeKey(titleList.get(position)) == modelType){
			image.setImageResource(R.drawable.green_right);
			title.setTextColor(context.getResources().getColor(R.color.text_green));
		}
		else{
			image.setImageResource(R.drawable.hui_right);	
			title.setTextColor(context.getResources().getColor(R.color.black));
		}			
        title.setText(titleList.get(position));

        // The tag is an Integer mode constant, computed again from the title.
        view.setTag(getModeKey(titleList.get(position)));
		return view;
	}
	
	/**
	 * map mode key
	 * 
	 * @param title
	 * @return
	 */
	public int getModeKey(String title){
		// A title that matches none of the strings maps to MODEL_TYPE_COMMON, so it is highlighted
		// whenever the common mode is stored.
		int mode = Constants.MODEL_TYPE_COMMON;
		
		if (title.equals(context.getString(R.string.vapor_ti))){
			mode = Constants.MODEL_TYPE_TI;
		}
		else if (title.equals(context.getString(R.string.vapor_ni))){
			mode = Constants.MODEL_TYPE_NI_200;
		}
		else if (title.equals(context.getString(R.string.vapor_normal))){
			mode = Constants.MODEL_TYPE_COMMON;
		}
		else if (title.equals(context.getString(R.string.vapor_steel))){
			mode = Constants.MODEL_TYPE_SS;
		}
		else if (title.equals(context.getString(R.string.vapor_diy1))){
			mode = Constants.MODEL_TYPE_DIY1;
		}
		else if (title.equals(context.getString(R.string.vapor_diy2))){
			mode = Constants.MODEL_TYPE_DIY2;
		}
		else if (title.equals(context.getString(R.string.vapor_diy3))){
			mode = Constants.MODEL_TYPE_DIY3;
		}
		else if (title.equals(context.getString(R.string.vapor_diy4))){
			mode = Constants.MODEL_TYPE_DIY4;
		}
		else if (title.equals(context.getString(R.string.vapor_diy5))){
			mode = Constants.MODEL_TYPE_DIY5;
		}
		else if (title.equals(context.getString(R.string.vapor_diy6))){
			mode = Constants.MODEL_TYPE_DIY6;
		}
		
		return mode; 
	}

}
