/*
 * Binds SmokeLog records to history rows that have a timestamp line and a detail line. The detail
 * text is built in order: mode name, resistance, then either power or temperature depending on the
 * mode, then duration. The two formatters set in the constructor control the resistance and
 * duration precision, and rows are recycled through a ViewHolder kept in the tag.
 */
package com.mibetia.vapor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibetia.vapor.R;
import com.mibetia.vapor.bean.SmokeLog;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.TimeUtils;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends BaseAdapter
{
	/**
	 * nf shows up to two fraction digits for resistance (0.456 gives "0.46"); nf1 always shows
	 * exactly one for seconds (3 gives "3.0").
	 */
	NumberFormat nf = NumberFormat.getInstance();
	NumberFormat nf1 = NumberFormat.getInstance();

	private List<SmokeLog> mList;
	Context ctx;

	public RecordAdapter(List<SmokeLog> mList, Context ctx)
	{
		super();
		this.mList = mList;
		this.ctx = ctx;

		nf1.setMinimumFractionDigits(1);
		nf1.setMaximumFractionDigits(1);
		nf.setMaximumFractionDigits(2);
	}

	@Override
	public int getCount()
	{
		return this.mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder = null;
		SmokeLog r = this.mList.get(position);

		if (view == null) {
			view = LayoutInflater.from(this.ctx).inflate(R.layout.ad_history_item, null);
			holder = new ViewHolder(view);
		} 
		else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.time.setText(TimeUtils.toYYYY_MM_DD_HHMMSS(new Date(r.time)));

		String detail = "";
		
		// An outputMode not listed adds no name, so the detail then begins with the separator
		// spaces.
		switch (r.outputMode) {
		case Constants.MODEL_TYPE_TI:
			detail += ctx.getString(R.string.vapor_ti);
			break;
		case Constants.MODEL_TYPE_NI_200:
			detail += ctx.getString(R.string.vapor_ni);
			break;
		case Constants.MODEL_TYPE_COMMON:
			detail += ctx.getString(R.string.vapor_normal);
			break;
		case Constants.MODEL_TYPE_SS:
			detail += ctx.getString(R.string.vapor_steel);
			break;
		case Constants.MODEL_TYPE_DIY1:
			detail += ctx.getString(R.string.vapor_diy1);
			break;
		case Constants.MODEL_TYPE_DIY2:
			detail += ctx.getString(R.string.vapor_diy2);
			break;
		case Constants.MODEL_TYPE_DIY3:
			detail += ctx.getString(R.string.vapor_diy3);
			break;
		case Constants.MODEL_TYPE_DIY4:
			detail += ctx.getString(R.string.vapor_diy4);
			break;
		case Constants.MODEL_TYPE_DIY5:
			detail += ctx.getString(R.string.vapor_diy5);
			break;
		case Constants.MODEL_TYPE_DIY6:
			detail += ctx.getString(R.string.vapor_diy6);
			break;
		default:
			break;
		}

		detail += "   " + ctx.getString(R.string.resit) + ":";
		detail += nf.format(r.atomizer) + "Ω     ";

		// Power is shown for the common mode and for any outputMode numerically at or above
		// MODEL_TYPE_DIY4; every other mode shows temperature.
		if (r.outputMode == Constants.MODEL_TYPE_COMMON || r.outputMode >= Constants.MODEL_TYPE_DIY4) {
			detail += ctx.getString(R.string.tempPower) + ":" + r.power + "W     ";
		} 
		else {
			// A unit value of 1 gets the Celsius suffix; any other value gets Fahrenheit.
			if (r.gettempunit() == 1)
				detail += ctx.getString(R.string.tempTemp) + ":" + r.temp + "°C     ";	
			else
				detail += ctx.getString(R.string.tempTemp) + ":" + r.temp + "°F     ";
		}

		// Example ending: a 3-second log adds "3.0S", after the power or temperature field and its
		// trailing spaces.
		detail += nf1.format(r.seconds) + "S";

		holder.detail.setText(detail);
		return view;
	}

	static final class ViewHolder {
		TextView detail;
		TextView time;

		ViewHolder(View view) {
			detail = (TextView) view.findViewById(R.id.detail);
			time = (TextView) view.findViewById(R.id.time);
			view.setTag(this);
		}
	}

}
