/*
 * Replacement for CFAlertDialog (com.crowdfire.cfalertdialog), which is not served: a real dialog,
 * shown as an alert or as a bottom sheet, with an optional header view, title, message and
 * coloured action buttons.
 */
package com.crowdfire.cfalertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CFAlertDialog extends Dialog {
    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    private CFAlertDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        float density = builder.context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.cornerRadius * density);
        root.setBackground(background);

        if (builder.headerView != null) {
            if (builder.headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.headerView.getParent()).removeView(builder.headerView);
            }
            root.addView(builder.headerView);
        }
        if (builder.title != null) {
            root.addView(text(builder, builder.title, 20));
        }
        if (builder.message != null) {
            root.addView(text(builder, builder.message, 16));
        }
        for (final Action action : builder.actions) {
            Button button = new Button(builder.context);
            button.setText(action.text);
            if (action.textColor != -1) button.setTextColor(action.textColor);
            button.setBackgroundColor(action.backgroundColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    action.alignment == CFAlertActionAlignment.JUSTIFIED ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding / 2;
            params.gravity = action.alignment == CFAlertActionAlignment.START ? Gravity.START
                    : action.alignment == CFAlertActionAlignment.END ? Gravity.END : Gravity.CENTER_HORIZONTAL;
            button.setOnClickListener(v -> action.listener.onClick(CFAlertDialog.this, DialogInterface.BUTTON_POSITIVE));
            root.addView(button, params);
        }
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Only BOTTOM_SHEET changes where the window sits; NOTIFICATION is laid out like ALERT
            // here, whereas the library shows a notification at the top of the screen.
            if (builder.style == CFAlertStyle.BOTTOM_SHEET) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private static TextView text(Builder builder, CharSequence value, int size) {
        TextView view = new TextView(builder.context);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        view.setGravity(builder.textGravity);
        return view;
    }

    private static class Action {
        final String text;
        final int textColor;
        final int backgroundColor;
        final CFAlertActionAlignment alignment;
        final DialogInterface.OnClickListener listener;

        Action(String text, int textColor, int backgroundColor, CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.alignment = alignment;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle style = CFAlertStyle.ALERT;
        private CharSequence title;
        private CharSequence message;
        private View headerView;
        private int textGravity = Gravity.START;
        private float cornerRadius = 6;
        private boolean cancelable = true;
        private final List<Action> actions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleResId) {
            return setTitle(context.getText(titleResId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            return setMessage(context.getText(messageResId));
        }

        public Builder setHeaderView(View headerView) {
            this.headerView = headerView;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        /** In dp. */
        public Builder setCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** textColor -1 keeps the button's default text colour; the action style is not drawn differently. */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            actions.add(new Action(text, textColor, backgroundColor, alignment, listener));
            return this;
        }

        public Dialog create() {
            return new CFAlertDialog(this);
        }

        public Dialog show() {
            Dialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
