/*
 * Fills a list of Day entries into rows that show the weekday, the day of month and an editable
 * puff count. The puff field is enabled only for entries whose time is at or after a cutoff of
 * yesterday at 01:01:01, which is computed once when the adapter is built. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.mibetia.vapor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetia.vapor.R;
import com.mibetia.vapor.bean.Day;
import com.mibetia.vapor.common.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayAdapter extends BaseAdapter {

    List<Day> mList;
    Context ctx;
    Calendar cal = Calendar.getInstance();

    public DayAdapter(Context ctx,List<Day> mList){
        this.ctx=ctx;
        this.mList=mList;

        // The cutoff is yesterday at 01:01:01, with milliseconds left as they were. Example: an
        // entry at today's midnight is after it and stays editable, while yesterday's midnight is
        // before it and is disabled.
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        Day d = this.mList.get(position);
        if (null==convertView){
            convertView = LayoutInflater.from(this.ctx).inflate(R.layout.ad_scheduler_item, null);
            // The ViewHolder constructor stores itself as the tag, which is what the recycled
            // branch reads back.
            holder = new ViewHolder(convertView);
        }else{
            holder = (DayAdapter.ViewHolder)convertView.getTag();
        }

        Date dt = new Date(d.time);
        holder.dayOfWeek.setText(TimeUtils.toDayOfWeek(dt, ctx));
        holder.date.setText(""+TimeUtils.toDayOfMonth(dt));
        // The tag is set on every bind, so a recycled row carries the Date of its current entry.
        holder.date.setTag(dt);
        holder.puff.setText(""+d.puffs);
        // Set on every bind, so a recycled row does not keep the enabled state of the entry it
        // showed before.
        holder.puff.setEnabled(dt.getTime() >= cal.getTime().getTime());

        return convertView;
    }

    static class ViewHolder{
        TextView dayOfWeek;
        TextView date;
        EditText puff;

        ViewHolder(View view){
            dayOfWeek = (TextView) view.findViewById(R.id.dayOfWeek);
            date = (TextView) view.findViewById(R.id.date);
            puff = (EditText) view.findViewById(R.id.puff);

            view.setTag(this);
        }
    }
}
