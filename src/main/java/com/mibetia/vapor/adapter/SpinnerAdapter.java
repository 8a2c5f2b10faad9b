/*
 * ArrayAdapter that draws each item with its status taken from a parallel status array at the same
 * index. A status of "0" shows grey text and a grey line, and any other value shows green text and
 * a green line. The status array must be at least as long as the items, and each entry must be
 * non-null.
 */
package com.mibetia.vapor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetia.vapor.R;

public class SpinnerAdapter extends ArrayAdapter<String> {

    String[] items = new String[] {};
    String[] itemstats = new String[] {};
    Context context;

    public SpinnerAdapter(final Context context,
            final int textViewResourceId, final String[] objects,String[] objectstats) {
        super(context, textViewResourceId, objects);
        items = objects;
        itemstats = objectstats;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup root) {
        // A recycled view is reused, and because both branches below set the color and image, it
        // does not keep the previous item's look.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.spinner_item_show, root, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.ct_spinner_show);
        ImageView line = (ImageView) convertView.findViewById(R.id.line);
        if(itemstats[pos].equals("0")){
        	line.setImageResource(R.drawable.spinner_item_grye_line);
        	tv.setTextColor(Color.parseColor("#6E6E6E"));
        	
        }else{
        	tv.setTextColor(Color.parseColor("#38AC36"));
        	line.setImageResource(R.drawable.spinner_item_line);
        }
        tv.setText(items[pos]);
        return convertView;
    }
}
