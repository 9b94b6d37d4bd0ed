/*
 * Shows an activity-rules image and lets the user save it to the gallery. Tapping the image opens
 * a full-width bottom dialog. Its save row takes the bitmap from the image view, and saveBitmap
 * writes it as a JPEG under a folder in external storage, then asks the media scanner to index it.
 * Either row closes the dialog.
 */
package com.telralor.game.ui.user.candy;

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

public class CandyActivityRulerFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Source of the bitmap that the save row writes. Its drawable is cast to BitmapDrawable, so
     * the image must be set as a bitmap drawable.
     */
    private ImageView bigImage;
    /**
     * Holds the most recently opened dialog, which onClick dismisses. Each tap on the image
     * creates a new dialog.
     */
    private Dialog saveDialog;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_candy_activity_ruler, null);
        }
        setupTitleBar();
        bindViews(rootView);
        return rootView;
    }


     private void bindViews(View rootView) {
         bigImage = (ImageView) rootView.findViewById(R.id.bigImage);
         bigImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 showSaveDialog();
             }
         });
    }

    /**
     * 显示对话框，让用户选择保存图片或取消
     */
    private void showSaveDialog(){
        // A new dialog is built on every call, and its save and cancel rows are routed to this
        // fragment's onClick.
        saveDialog = new Dialog(getContext(), R.style.BottomDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_choose_zxing_save2,null);
        LineLinearLayout saveBtn = (LineLinearLayout) view.findViewById(R.id.ll_save_pic);
        LineLinearLayout cancleBtn = (LineLinearLayout) view.findViewById(R.id.ll_cancle);
        saveBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        saveDialog.setContentView(view);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Stretches the content to the display width in pixels so the bottom sheet spans the
        // screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        saveDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_save_pic:
                Bitmap bitmap = ((BitmapDrawable)bigImage.getDrawable()).getBitmap();
                // The toast appears only on success; a failed save is silent. The dialog closes in
                // both cases.
                if (saveBitmap(getContext(),bitmap)) {
                    ToastUtil.show(getContext(),"保存成功");
                }
                saveDialog.dismiss();
                break;
            case R.id.ll_cancle:
                saveDialog.dismiss();
                break;
        }
    }


    /**
     * 保存图片
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap){
        // Saves go into a fixed folder at the external storage root, which is created on first
        // use.
        File path= new File(Environment.getExternalStorageDirectory(), "挖矿宝");
        if (!path.exists()){
            path.mkdirs();
        }
        // The current millisecond count gives a distinct name to saves made at least a millisecond
        // apart.
        String fileName = System.currentTimeMillis()+".jpg";// 设置文件名格式
        File file=new File(path,fileName);
        try (FileOutputStream out=new FileOutputStream(file)) {
            // Quality 100 asks for the least JPEG compression. A false return from compress is
            // reported as failure, and the media scan is skipped.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {// 压缩图片
                return false;
            }
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after a successful write. The scan broadcast lets gallery apps find the new
        // file.
        scanMediaFile(file,context);
        return true;
    }

    private static void scanMediaFile(File file,Context context){
        Intent in=new Intent();
        in.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri=Uri.fromFile(file);
        in.setData(uri);
        context.sendBroadcast(in);

    }



    /**
     * Titles the page and shows only the back button; onReload repeats this.
     */
    private void setupTitleBar(){
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("活动规则");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }
}
