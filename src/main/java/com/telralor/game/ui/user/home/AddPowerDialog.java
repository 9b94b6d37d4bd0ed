/*
 * A confirm-style popup with a title, a main tip, an optional alert line and an OK button, all
 * read when the popup builds its content view. The constructor or show stores the texts, and
 * createContentView inflates the layout and fills it from them. setOkText only changes the button
 * label if it is called before that build. The OK button and the close button share one listener,
 * and both only dismiss the popup.
 */
package com.telralor.game.ui.user.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.ui.component.BasePopupWindow;
import com.telralor.game.wakuang.R;

/**
 * 提示和确定的提示对话框
 *
 */
public class AddPowerDialog extends BasePopupWindow {
    private String title = "";
    private String tip = "";
    private String alertTip = "";
    private String okText = "";
    private Button confirmButton;

    public AddPowerDialog(Context context, String title, String tip, String alertTip) {
        super(context);
        this.title = title;
        this.tip = tip;
        this.alertTip = alertTip;
    }

    /**
     * A null argument is ignored, so the label set earlier stays, and by default that is the empty
     * string, which keeps the layout's own label.
     */
    public void setOkText(String text) {
        if (text != null) {
            this.okText = text;
        }
    }

    /**
     * Builds the popup and shows it at once, so the OK button keeps its default label because
     * setOkText can't be reached this way.
     */
    public static void show(Context context, View parent, String title, String tip, String alertTip) {
        AddPowerDialog dialog = new AddPowerDialog(context, title, tip, alertTip);
        dialog.show(parent);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        setupWindow();
        View rootView = inflater.inflate(R.layout.home_add_suanli_wnd, null, false);
        TextView tv = (TextView) rootView.findViewById(R.id.confirm_title);
        // A null or empty title hides the title view entirely rather than showing a blank line.
        if (title == null || title.length() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }
        tv = (TextView) rootView.findViewById(R.id.confirm_tip);
        tv.setText(tip);
        // The alert line is made visible only when alertTip has text; otherwise it keeps the
        // visibility set in the layout.
        if (alertTip.length() > 0) {
            TextView alertTv = (TextView) rootView.findViewById(R.id.alert_tip);
            alertTv.setVisibility(View.VISIBLE);
            alertTv.setText(alertTip);
        }

        confirmButton = (Button) rootView.findViewById(R.id.confirm_ok);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        confirmButton.setOnClickListener(listener);
        // The label is replaced only for non-empty text.
        if (okText != null && okText.length() > 0) {
            confirmButton.setText(okText);
        }

        rootView.findViewById(R.id.close_btn).setOnClickListener(listener);

        return rootView;
    }
}
