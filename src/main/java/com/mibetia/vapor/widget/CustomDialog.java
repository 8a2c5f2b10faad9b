/*
 * Assembles a dialog in code from builder settings. create stacks the optional title, the content
 * view and a row of buttons in a vertical layout, inside a dialog themed with dialogTheme. The
 * negative button comes first and the positive second, each taking an equal share of the row. A
 * click only calls the listener with the dialog and the button constant, so closing the dialog is
 * left to the listener.
 */
package com.mibetia.vapor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetia.vapor.R;

/**
 * A dialog with a title, a content view and up to two buttons; a button shows only when set.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialogTheme);
    }

    public static class Builder {
        private final Context context;
        private int title;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // A title of 0 means none was set, since 0 is never a valid resource id.
            if (title != 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(Color.WHITE);
                layout.addView(titleView);
            }
            if (contentView != null) {
                // A view can have only one parent, so a builder with a content view can create a
                // dialog once. A second create would add the same view again and throw
                // IllegalStateException.
                layout.addView(contentView);
            }
            LinearLayout buttons = new LinearLayout(context);
            addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(LinearLayout buttons, final CustomDialog dialog, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // A null label leaves the button out, so a dialog with neither button set gets an
            // empty row.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Without a listener the button does nothing, not even close the dialog.
                        listener.onClick(dialog, which);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly between the buttons shown.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
