/*
 * Builds the content of a promotion pop-up from an image URL and a click listener that are set
 * beforehand. createContentView inflates the layout, starts the image load and makes the close
 * label dismiss the pop-up.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

/**
 * A promotion's picture over the screen; a tap on it tells the listener, 关闭 closes it.
 */
public class PromotionPopup extends BasePopupWindow {
    private String imageUrl;
    private View.OnClickListener imageClickListener;

    public PromotionPopup(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        imageClickListener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The fields are read only here, so setImageUrl and setOnImageClickListener must run
        // before the content is built; later calls do not reach the view already shown.
        View view = inflater.inflate(R.layout.popup_promotion, null);
        ImageView image = view.findViewById(R.id.iv_promotion);
        // A URL loads on a worker thread, so the pop-up can appear before its picture does.
        ImageLoader.load(imageUrl, image);
        image.setOnClickListener(imageClickListener);
        view.findViewById(R.id.tv_close_promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
