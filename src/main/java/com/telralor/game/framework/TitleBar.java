/*
 * Drives the shared title bar views of an activity: each constructor finds the bar root and then
 * calls reset to restore the defaults. Getters for the title text, right icon and setting layout
 * look first under the optional parent view and fall back to the activity. The left icon, right
 * text button, background layers and spacer are looked up under the bar root. Setters change
 * visibility, images and click listeners of these views directly, so the last call on a view wins.
 */
package com.telralor.game.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.wakuang.R;

public class TitleBar {
    Activity activity;
    /**
     * Optional; when set, lookups of the title text, right icon and setting layout search it
     * before the activity.
     */
    View parentView;

    /**
     * Root of the bar; the left icon, right text button and both background layers are found from
     * it, and the spacer from its parent.
     */
    public View titleBar;

    public TitleBar(Activity activity) {

        this.activity = activity;

        titleBar = this.activity.findViewById(R.id.titlebar_content_ll);

        reset();
    }

    /**
     * Prefers a bar inside the given parent, falling back to the activity's own bar when the
     * parent holds none.
     */
    public TitleBar(Activity activity, View parent) {

        this.activity = activity;
        parentView = parent;

        titleBar = parent.findViewById(R.id.titlebar_content_ll);
        if (titleBar == null) {
            titleBar = this.activity.findViewById(R.id.titlebar_content_ll);
        }

        reset();
    }

    /**
     * Restores the defaults every constructor applies: spacer visible, shape background layer
     * instead of the color one, and a white title.
     */
    public void reset() {

        setTitleShown(true);

        setSpacerHidden(false);
        useShapeBackground();

        setTitleColor(0xffffffff);

        setTitleShown(true);
    }

    public void setTitleColor(int color) {

        getTitleView().setTextColor(color);
        // Each call also forces fake bold on the title paint, so the title is bold whatever color
        // is set.
        getTitleView().getPaint().setFakeBoldText(true);
    }

    public void setTitleShown(boolean bShown) {
    }

    public CharSequence getTitle() {

        return getTitleView().getText();
    }

    public void setTitle(CharSequence title) {
        // Passes the text through MoneyFormatter.truncate with a limit of 8; setRawTitle shows
        // text unchanged.
        getTitleView().setText(MoneyFormatter.truncate(title.toString(), 8));
    }

    /**
     * 设置标题为任意字符串
     *
     * @param title
     */
    public void setRawTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    public void setTitleRes(int resid) {
        getTitleView().setText(resid);
    }

    /**
     * Reuses the left icon slot with the back drawable and routes clicks to
     * activity.onBackPressed, the same path as the back key.
     */
    public ImageView showBackButton() {
        ImageView iconView = getLeftIcon();
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_wk_back);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        return iconView;
    }

    public ImageView setLeftIcon(int iconRes, View.OnClickListener listener) {

        ImageView iconView = getLeftIcon();

        iconView.setVisibility(View.VISIBLE);
        // A resource of 0 falls back to the back drawable rather than keeping the old image.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        } else {
            iconView.setImageResource(R.drawable.ic_wk_back);
        }

        iconView.setOnClickListener(listener);

        return iconView;
    }

    public void setLeftIconVisible(boolean visible) {

        ImageView icon = getLeftIcon();
        // INVISIBLE keeps the icon's space in the layout; hideLeftIcon uses GONE and frees it.
        icon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public ImageView getLeftIcon() {

        return titleBar.findViewById(R.id.title_left_icon);
    }

    public void hideLeftIcon() {

        ImageView iconView = titleBar.findViewById(R.id.title_left_icon);
        iconView.setVisibility(View.GONE);
    }

    public ImageView setRightIcon(int iconRes, View.OnClickListener listener) {

        ImageView icon = getRightIcon();
        icon.setVisibility(View.VISIBLE);

        // A resource of 0 keeps the current image and a null listener keeps the current listener,
        // so either can be updated alone.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }

        if (listener != null) {
            icon.setOnClickListener(listener);
        }

        return icon;
    }

    public TextView setRightText(String title, View.OnClickListener listener) {

        // Hides both the right icon and the text button first, then shows only the text button, so
        // the icon stays hidden after this call.
        setRightVisible(false);

        // 设置按钮
        TextView reportTextView = titleBar.findViewById(R.id.title_right_btn);
        reportTextView.setVisibility(View.VISIBLE);
        reportTextView.setText(title);
        reportTextView.setOnClickListener(listener);

        return reportTextView;
    }

    public void setRightVisible(boolean visible) {

        ImageView icon = getRightIcon();
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);

        TextView right = titleBar.findViewById(R.id.title_right_btn);
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Same parent-then-activity lookup as getTitleView and getSettingLayout; returns null when
     * neither holds the view.
     */
    private ImageView getRightIcon() {

        ImageView icon = null;
        if (parentView != null) {
            icon = parentView.findViewById(R.id.title_right_icon);
        }
        if (icon == null) {
            icon = activity.findViewById(R.id.title_right_icon);
        }

        return icon;
    }

    private TextView getTitleView() {

        TextView titleView = null;
        if (parentView != null) {
            titleView = parentView.findViewById(R.id.title_text);
        }
        if (titleView == null) {
            titleView = activity.findViewById(R.id.title_text);
        }

        return titleView;
    }

    /**
     * The color layer and the shape layer are alternatives: showing one hides the other.
     */
    public void setTitleBackgroundColor(int color) {

        View colorView = titleBar.findViewById(R.id.title_use_color);
        colorView.setBackgroundColor(color);
        colorView.setVisibility(View.VISIBLE);

        titleBar.findViewById(R.id.title_use_shape).setVisibility(View.GONE);
    }

    public void useShapeBackground() {

        titleBar.findViewById(R.id.title_use_color).setVisibility(View.GONE);
        titleBar.findViewById(R.id.title_use_shape).setVisibility(View.VISIBLE);
    }

    private LinearLayout getSettingLayout() {

        LinearLayout layout = null;
        if (parentView != null) {
            layout = parentView.findViewById(R.id.ll_settingBackground);
        }
        if (layout == null) {
            layout = activity.findViewById(R.id.ll_settingBackground);
        }

        return layout;
    }

    public void setBackgroundRes(int res) {

        getSettingLayout().setBackgroundResource(res);
    }

    /**
     * Hides both background layers and also removes the spacer from the layout.
     */
    public void hideBackground() {

        titleBar.findViewById(R.id.title_use_color).setVisibility(View.GONE);
        titleBar.findViewById(R.id.title_use_shape).setVisibility(View.GONE);

        setSpacerHidden(true);
    }

    private void setSpacerHidden(boolean hide) {

        // The spacer is found from the bar's parent; if the bar has no parent or the parent has no
        // spacer, nothing changes.
        ViewGroup group = (ViewGroup) titleBar.getParent();
        if (group != null) {
            View spacer = group.findViewById(R.id.titlebar_height_ll);
            if (spacer != null) {
                if (hide) {
                    spacer.setVisibility(View.GONE);
                } else {
                    spacer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
