/*
 * Shows a guide image with a button that opens a bottom dialog for saving that image to external
 * storage. showSaveDialog registers the fragment as the click listener for both dialog rows, so
 * onClick handles the main button and both rows. Saving takes the ImageView's current bitmap and
 * writes it as a JPEG through saveBitmap. saveBitmap then broadcasts a media scan for the new
 * file. showSpeedDialog builds a confirmation that posts a request and, on success, finishes the
 * host activity.
 */
package com.telralor.game.ui.user.home;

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
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.wakuang.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * MiningRulerFragment
 * 功能描述:规则说明
 */
public class MiningRulerFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Kept as a field so that showSpeedDialog can pass it to ConfirmDialog.show.
     */
    private View rootView;

    /**
     * Holds the dialog from the latest showSaveDialog call; both dialog rows dismiss this one.
     */
    private Dialog saveDialog;

    private ImageView zhinanImage;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_mining_ruler, null);
        }
        initTitleBar();
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.tv_btn_speed).setOnClickListener(this);
        // onClick casts this view's drawable to BitmapDrawable, so the image shown here must be a
        // bitmap for saving to work.
        zhinanImage = (ImageView) rootView.findViewById(R.id.img_show_zhinan);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The main button opens the save dialog.
            case R.id.tv_btn_speed:
                showSaveDialog();
                break;
            case R.id.ll_save_pic:
                // 保存图片
                Bitmap bitmap = ((BitmapDrawable) zhinanImage.getDrawable()).getBitmap();
                // The dialog is dismissed whether saving succeeds or not; only a successful save
                // shows a toast.
                if (this.saveBitmap(getContext(), bitmap)) {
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

    private void showSaveDialog() {
        // A new Dialog is built on every call, using the BottomDialog style; its window animation
        // is set further down.
        saveDialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_zxing_save, null);

        LineLinearLayout llSavePic = (LineLinearLayout) view.findViewById(R.id.ll_save_pic);
        LineLinearLayout llCancle = (LineLinearLayout) view.findViewById(R.id.ll_cancle);

        llSavePic.setOnClickListener(this);
        llCancle.setOnClickListener(this);

        saveDialog.setContentView(view);
        // The inflated view has no layout params until setContentView attaches it, so this step
        // must come after that call. The width is then set to the full screen width in pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);
        // Places the dialog window at the bottom of the screen.
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        saveDialog.show();
    }

    /**
     * 保存图片并更新相册
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        // Files go into a fixed folder under the external storage root. mkdirs also creates any
        // missing parent folders. If the folder still cannot be made, opening the stream below
        // throws FileNotFoundException and the method returns false.
        File appDir = new File(Environment.getExternalStorageDirectory(), "挖矿宝");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // The file name is the current time in milliseconds plus .jpg, so each save normally
        // creates a new file rather than overwriting an older one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before the
            // scan runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only after a successful write, so a failed save triggers no media scan.
        scanMediaFile(file, context);
        return true;
    }

    private static void scanMediaFile(File file, Context context) {
        Intent scanIntent = new Intent();
        scanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast carries this file's URI, so only this one file is scanned.
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    private void showSpeedDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "是否使用燃料加速？",
                new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                String url = HttpRequest2.baseUrl + "/mining/use_fuel_speed";

                HttpRequest2 request = new HttpRequest2(url, 1);
                request.execute(new HttpRequest2.ApiCallback() {
                    @Override
                    public void onResult(Object tag, String msg, JSONObject rootObject, boolean isSuc) {
                        if (isSuc) {
                            // On success the server message, or a fixed fallback, is shown before
                            // the host activity is finished.
                            ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rootObject, msg, "成功"));
                            getActivity().finish();
                        } else {
                            ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rootObject, msg, "未知错误"));
                        }
                    }

                    @Override
                    public boolean isValid() {
                        // Ties the validity of this callback to the fragment's isActive state.
                        return MiningRulerFragment.this.isActive();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(rootView);
    }
}
