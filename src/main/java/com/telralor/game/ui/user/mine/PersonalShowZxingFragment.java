/*
 * Shows the official-account QR image and lets the user save it to external storage. Tapping the
 * image opens a bottom dialog built by showSaveDialog. The dialog's two rows call back into
 * onClick, which either saves the image's bitmap through saveBitmapToGallery or just closes the
 * dialog. saveBitmapToGallery writes a JPEG file and then broadcasts a media scan request for it
 * through scanMediaFile.
 */
package com.telralor.game.ui.user.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.wakuang.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalShowZxingFragment extends FragmentRoot implements View.OnClickListener {

    private ImageView qrImage;
    /**
     * Holds the most recently shown dialog so onClick can dismiss it. showSaveDialog replaces it
     * with a new dialog on each tap.
     */
    private Dialog saveDialog;

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_show_zxing, null);
        }

        initViews(rootView);
        setupTitleBar();

        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("微信公众号");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    private void initViews(View rootView) {

        qrImage = (ImageView) rootView.findViewById(R.id.bigImage);

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();

            }
        });
    }

    private void showSaveDialog() {
        saveDialog = new Dialog(getContext(), R.style.BottomDialog);
        View saveView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_choose_zxing_save2, null);

        LineLinearLayout saveLL = (LineLinearLayout) saveView.findViewById(R.id.ll_save_pic);
        LineLinearLayout cancleLL = (LineLinearLayout) saveView.findViewById(R.id.ll_cancle);

        saveLL.setOnClickListener(this);
        cancleLL.setOnClickListener(this);

        saveDialog.setContentView(saveView);
        // The layout params are read only after setContentView has attached the view. The width is
        // then set to the screen width in pixels, and with bottom gravity the dialog spans the
        // bottom edge.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) saveView
                .getLayoutParams();
        lp.width = (int) getResources().getDisplayMetrics().widthPixels;
        saveView.setLayoutParams(lp);
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        saveDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_save_pic:
                // Reads the bitmap currently shown in qrImage. The cast expects the drawable to be
                // a BitmapDrawable.
                BitmapDrawable bitmapDrawable = (BitmapDrawable)qrImage.getDrawable();
                Bitmap bitmap  = bitmapDrawable.getBitmap();

                // The dialog is dismissed whether or not the save worked. Only a successful save
                // shows a toast.
                if (saveBitmapToGallery(getContext(), bitmap)) {
                    ToastUtil.show(getContext(), "保存成功");
                }
                saveDialog.dismiss();
                break;
            case R.id.ll_cancle:
                saveDialog.dismiss();
                break;
            default:
                break;

        }
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into the "挖矿宝" folder under external storage,
     * creating the folder if needed. Once it is written, it asks the media scanner to index the
     * file and returns true; a failed write returns false.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "挖矿宝");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Each save gets a new file named by the current time in milliseconds, so earlier saves
        // are kept alongside it.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A false return from compress ends the save with false. The try-with-resources block
            // still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return false;
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        scanMediaFile(file, context);
        return true;
    }


    /**
     * Builds the scan request from a file URI of the saved path and sends it as a broadcast
     * through the given context.
     */
    private static void scanMediaFile(File file, Context context) {
        Intent mediaScanIntent = new Intent();
        mediaScanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }
}
