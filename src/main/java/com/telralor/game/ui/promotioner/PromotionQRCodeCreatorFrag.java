/*
 * Builds the QR code shown for a promotion. buildQrContent gathers the promotion id and a type tag
 * into a key/value list. For purchase promotions it also nests the buy parameters as a JSON
 * string. It turns the list into JSON and appends it to URL_PREFIX. generateQrCode encodes that
 * text into a 280x280 PNG under the app's QRCode directory, using one file name per type, and then
 * loads it into the image view. Because createView generates the code at once, setPromotion and
 * setBuyParams must be called before the view is created. decodeQrFile reads a PNG back and
 * reports its decoded text in a toast.
 */
package com.telralor.game.ui.promotioner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.qrcode.camera.PreviewSize;
import com.telralor.game.qrcode.decode.DecodeCallback;
import com.telralor.game.qrcode.decode.DecodeTask;
import com.telralor.game.qrcode.decode.ImageSource;
import com.telralor.game.qrcode.decode.IntArrayImageSource;
import com.telralor.game.qrcode.encode.QRCodeEncoder;
import com.telralor.game.wakuang.R;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.File;

/**
 * 做推广时出示的二维码
 */
public class PromotionQRCodeCreatorFrag extends FragmentRoot {

    View rootView;

    ImageView qrCodeImage;

    /**
     * Defaults give a register code whose tg_id is the empty string, which QRCodeScan.parseContent
     * rejects as invalid.
     */
    int promotionType = TYPE_REGISTER;
    String promotionId = "";

    /**
     * QRCodeScan recognises promotion codes by this exact prefix and cuts its length off, so the
     * two must stay identical.
     */
    public static final String URL_PREFIX = "http://www.promotion-site.example/tg/index.html?json_data=";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BUY = 2;

    /**
     * Takes effect only if called before createView, because initViews generates the code during
     * view creation.
     */
    public void setPromotion(int pType, String pId) {
        promotionType = pType;
        promotionId = pId;
    }

    /**
     * Read only for non-register promotions; when null, the "buy" key is left out of the code.
     */
    private NamePairsList buyParams;

    public void setBuyParams(NamePairsList kv) {
        buyParams = kv;
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.promotion_qrcode_creat_fgt, null);

        setupTitleBar();

        initViews();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("扫此二维码");
        titleBar.reset();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
    }

    /**
     * 生成推广的二维码内容
     */
    private String buildQrContent() {
        // Any type other than TYPE_REGISTER is treated as buy. For example,
        // setPromotion(TYPE_REGISTER, "42") yields the pairs tg_id=42 and type=register. A buy
        // code stores its parameters as a JSON string inside the outer JSON, so they are encoded
        // twice.
        NamePairsList kv = new NamePairsList();
        kv.add("tg_id", promotionId);
        if (promotionType == TYPE_REGISTER) {
            kv.add("type", "register");
        } else {
            kv.add("type", "buy");
            if (buyParams != null) {
                String jsonData = JsonUtil.toJsonString(buyParams);
                kv.add("buy", jsonData);
            }
        }
        String jsonData = JsonUtil.toJsonString(kv);
        // The JSON is appended directly after the prefix, and the scanner gets it back by taking
        // everything past the prefix length.
        return String.format("%s%s", URL_PREFIX, jsonData);
    }

    /**
     * 生成二维码
     */
    boolean generateQrCode() {
        String content = buildQrContent();

        // Each type reuses one fixed path, qr_register or qr_buy, so a later code of the same type
        // writes to the same file.
        String filepath;
        if (promotionType == TYPE_REGISTER) {
            filepath = PromotionQRCodeCreatorFrag.getQrCodeFilePath("qr_register");
        } else {
            filepath = PromotionQRCodeCreatorFrag.getQrCodeFilePath("qr_buy");
        }
        // Width and height are in pixels. The returned flag decides both whether the image is
        // loaded and the hint shown by initViews.
        boolean succ = QRCodeEncoder.createQRImage(content,
                280, 280,
                null,
                filepath);

        Bitmap bmp = null;
        if (bmp != null) {
            bmp.recycle();
        }

        if (succ) {
            ImageLoader.load("file://" + filepath, qrCodeImage, false);
        }

        return succ;
    }

    private void initViews() {
        qrCodeImage = (ImageView) rootView.findViewById(R.id.qrcode_img);
        ImageView topHint = (ImageView) rootView.findViewById(R.id.top_hint_img);

        TextView bottomHint = (TextView) rootView.findViewById(R.id.hint_text);
        bottomHint.setText("请使用[帮你练App]扫描二维码");

        // On failure the top hint image is left unset and the bottom text is replaced with the
        // failure message.
        if (generateQrCode()) {
            if (promotionType == TYPE_REGISTER) {
                ImageLoader.load("drawable://2130837992", topHint, false);
            } else {
                ImageLoader.load("drawable://2130837991", topHint, false);
            }
        } else {
            bottomHint.setText("唉呀, 二维码生成失败了:(");
        }
    }

    /**
     * 取二维码图片存放的目录
     */
    public static String getQrCodeDirectory() {
        return GameApp.getAppDirPath("/QRCode/", null);
    }

    public static String getQrCodeFilePath(String fileName) {
        String folder = PromotionQRCodeCreatorFrag.getQrCodeDirectory();
        // Joins by plain concatenation with no separator, so the directory string must end with
        // one; "qr_buy" becomes folder + "qr_buy.png".
        return String.format("%s%s.png", folder, String.format("%s", fileName));
    }


    void decodeQrFile(String path) {

        // Checking existence first lets the toast name the missing path instead of giving the
        // generic decode failure.
        if (!new File(path).exists()) {
            ToastUtil.show(getContext(), "file: " + path + " not exist!");
            return;
        }

        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            ToastUtil.show(getContext(), "onDecodeFailed!");
            return;
        }

        // One int per pixel, with a row stride equal to the width; a 280x280 image gives 78,400
        // entries.
        int[] piexls = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(piexls, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        PreviewSize previewSize = new PreviewSize(bmp.getWidth(), bmp.getHeight());

        IntArrayImageSource src = new IntArrayImageSource(piexls, previewSize);
        DecodeTask task = new DecodeTask(src, new DecodeCallback() {
            @Override
            public void onDecodeSucceeded(Result result, ImageSource source, Bitmap sourceBMP) {
                // The decoder's bitmap is recycled here once its text has been read.
                sourceBMP.recycle();
                ToastUtil.show(getContext(), "扫描结果 : " + result.getText());
            }

            @Override
            public void onDecodeFailed(ImageSource source) {
                ToastUtil.show(getContext(), "onDecodeFailed!");
            }

            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
            }
        });

        // Results arrive only through the callbacks above, which show toasts using the fragment's
        // context.
        task.execute();
    }
}
