/*
 * Popup that shows a QR code image. The constructor stores the image URL and a listener, and the
 * base popup's createContentView hook inflates the layout and loads that URL into its image view.
 */
package com.telralor.game.ui.user.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.ui.component.BasePopupWindow;
import com.telralor.game.ui.component.PopupCallbacks.ShareCallbackListener;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

public class QrCodeSharePopup extends BasePopupWindow {

    private String qrCodeUrl;
    private ShareCallbackListener listener;

    public QrCodeSharePopup(Context context, String qrCodeUrl, ShareCallbackListener listener) {
        super(context);
        this.qrCodeUrl = qrCodeUrl;
        this.listener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.share_news_popwnd2, null, false);
        ImageView ivQRCode = (ImageView) view.findViewById(R.id.iv_two_code2);
        // The image is loaded again each time the content view is built, always from the URL given
        // at construction.
        ImageLoader.load(qrCodeUrl, ivQRCode);
        return view;
    }

    public interface ShareListener {
        void onConfirm();

        void onCancel();
    }
}
