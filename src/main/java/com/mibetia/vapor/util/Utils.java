package com.mibetia.vapor.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetia.vapor.R;
import com.mibetia.vapor.common.Constants;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Device limits. MainActivity.handleAllOne overwrites them from the device's ALL_ONE frame and
     * the setting dialogs read them. The temperature limit is in Fahrenheit.
     */
    public static int SettingTempUpperLimit = Constants.MAX_TEMP_UNIT_F;
    public static int SettingOrdinaryPowerUpperLimit = Constants.MAX_POWER;
    public static int SettingOtherPowerUpperLimit = Constants.OTHER_MODE_MAX_POWER;
    public static int TempDIYNumber = 0;
    public static int PowerDIYNumber = 0;

    /** The dialog last shown by displayDialog. */
    public static Dialog myDialog;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void displayToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message with an OK button whose click goes to the listener, which closes the
     * dialog itself.
     */
    public static Dialog displayDialog(String message, Context context, View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(listener);
        layout.addView(ok);
        myDialog = new Dialog(context, R.style.dialogTheme);
        myDialog.setContentView(layout);
        myDialog.setCancelable(false);
        myDialog.show();
        return myDialog;
    }

    /**
     * Days in the month (1..12) of the year, leap years included.
     */
    public static int calculate(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Parses "year-month-day hour:minute:second" with a 24-hour hour; null when it does not parse.
     */
    public static Date strTo24DateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(strDate, new ParsePosition(0));
    }
}
