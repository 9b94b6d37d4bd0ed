/*
 * Shows a support screen made of a list of contact entries fetched from the server and a QR image
 * that can be saved to the gallery from a bottom sheet. createView sets up the title bar, binds
 * the views and only then starts the fetch, so the adapter exists before the asynchronous callback
 * refreshes it. Each entry's type chooses the row icon and what a tap on that icon does: "0"
 * copies the text to the clipboard and "1" opens the dialer with the text as the number. The
 * static helpers open fixed web pages, and they save a bitmap as a JPEG in external storage and
 * then ask the media scanner to index it.
 */
package com.telralor.game.ui.user.mine;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.UrlUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.wakuang.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceFragment extends FragmentRoot implements View.OnClickListener {
    public static final String SERVICE_URL = "http://www.service-portal.example/m/kefu.html";
    public static final String GROUP_URL = "http://www.service-portal.example/m/group.html";

    /**
     * Rows backing ServiceAdapter. They are cleared at the start of each load and filled in the
     * network callback, so the list stays empty until the response arrives.
     */
    private ArrayList<ServiceInfo> items = new ArrayList<ServiceInfo>();
    private ImageView qrImage;
    /**
     * Holds the most recently built bottom sheet so onClick can dismiss it. It is replaced each
     * time the QR image is tapped.
     */
    private Dialog saveDialog;

    private ServiceAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_customer, null);
        }
        setupTitleBar();
        initViews(view);
        // Must run after initViews, because the callback calls adapter.notifyDataSetChanged() and
        // adapter is only assigned there.
        loadServiceInfo();
        return view;
    }

    /**
     * Passes SERVICE_URL and a page title to UrlUtils.openUrl, along with the activity and
     * fragment as given. openGroup does the same with GROUP_URL.
     */
    public static void openService(FragmentActivity activity, FragmentRoot fragment) {
        UrlUtils.openUrl(activity, fragment,
                SERVICE_URL, "客服");
    }

    public static void openGroup(FragmentActivity activity, FragmentRoot fragment) {
        UrlUtils.openUrl(activity, fragment,
                GROUP_URL, "群");
    }

    private void loadServiceInfo() {
        // Clearing before the request means a failed load leaves the list empty rather than
        // showing rows from an earlier load.
        items.clear();
        String url = String.format("%s/Mining/get_assistant_info", HttpRequest2.baseUrl);
        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // A missing items key makes json.get throw JSONException, which is caught
                        // below. Entries added before a bad element stay in the list.
                        JSONArray array = (JSONArray) json.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject listItem = array.getJSONObject(i);
                                ServiceInfo info = new ServiceInfo();
                                info.type = JsonUtil.getString(listItem, "type");
                                info.title = JsonUtil.getString(listItem, "title");
                                info.text = JsonUtil.getString(listItem, "text");

                                items.add(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
                // Runs on both success and failure, so the list redraws after the clear even when
                // the request fails.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return CustomerServiceFragment.this.isActive();
            }
        });
    }


    /**
     * Returns false if compress reports failure or if the file cannot be opened or written. Only a
     * completed write reaches the media scan and returns true.
     */
    public static boolean saveBitmap(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "挖矿宝");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The name is the current time in milliseconds, so each save gets a new file unless two
        // saves fall in the same millisecond.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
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

        // 通知图库更新
        scanMediaFile(file, context);
        return true;
    }

    private static void scanMediaFile(File file, Context context) {
        Intent scannIntent = new Intent();
        scannIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scannIntent.setData(uri);
        context.sendBroadcast(scannIntent);
    }

    /**
     * Decodes a QR code in the background and opens its text as a URL once the result is back on
     * the UI thread. Only the first BinaryBitmap argument is read.
     */
    class ScanResultTask extends AsyncTask<BinaryBitmap, Integer, Result> {

        @Override
        protected Result doInBackground(BinaryBitmap... params) {
            return decodeQr(params);
        }

        protected Result decodeQr(BinaryBitmap... params) {
            QRCodeReader reader = new QRCodeReader();

            // Stays null when the reader throws any of the three zxing exceptions, and
            // handleResult treats null as no result.
            Result result = null;
            try {
                result = reader.decode(params[0]);
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            handleResult(result);
        }

        protected void handleResult(Result result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // The decoded text goes to UrlUtils.openUrl as it is, without a title argument.
            UrlUtils.openUrl(getActivity(), CustomerServiceFragment.this, result.getText());
        }
    }

    private void initViews(View view) {
        qrImage = (ImageView) view.findViewById(R.id.bigImage);
        // Tapping the QR image is the only way to open the save sheet.
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listv_customer);
        adapter = new ServiceAdapter();
        listView.setAdapter(adapter);
    }

    private void showSaveDialog() {

        // A new Dialog is built on every tap, and saveDialog always points at the latest one.
        saveDialog = new Dialog(getContext(), R.style.BottomDialog);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_zxing_save, null);
        LineLinearLayout llSavePic = (LineLinearLayout) contentView.findViewById(R.id.ll_save_pic);
        LineLinearLayout lLCancle = (LineLinearLayout) contentView.findViewById(R.id.ll_cancle);
        llSavePic.setOnClickListener(this);
        lLCancle.setOnClickListener(this);
        //将布局设置给Dialog
        saveDialog.setContentView(contentView);

        // The view was inflated with a null parent, so it only gets layout params once
        // setContentView has added it. This must come after that call, and it stretches the sheet
        // to the full screen width.
        ViewGroup.MarginLayoutParams  lp = (ViewGroup.MarginLayoutParams )contentView.getLayoutParams();
        lp.width = (int)getResources().getDisplayMetrics().widthPixels;//设置宽度
        contentView.setLayoutParams(lp);

        //设置Dialog从窗体底部弹出
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);

        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        saveDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_save_pic:
                // Expects the QR image to hold a BitmapDrawable. The sheet closes whether or not
                // the save succeeds, and the toast appears only on success.
                BitmapDrawable drawable = (BitmapDrawable)qrImage.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                if (saveBitmap(getContext(), bitmap)) {
                    ToastUtil.show(getContext(), "保存成功");
                }
                saveDialog.dismiss();
                break;
            case R.id.ll_cancle:
                saveDialog.dismiss();
                break;
        }

    }

    /**
     * getItem and getItemId return null and 0. getView reads items directly by position.
     */
    class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder = null;
            // A new row is inflated and its views are looked up only when nothing is recycled. A
            // recycled row gets its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customer_show_info, null);
                holder = new ServiceViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_customer_title);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_customer_text);
                holder.picView = (ImageView) convertView.findViewById(R.id.img_customer_pic);
                convertView.setTag(holder);
            } else {
                holder = (ServiceViewHolder) convertView.getTag();
            }

            // When items is non-empty, position is within range because getCount returns
            // items.size().
            if (items.size() > 0) {
                final ServiceInfo info = items.get(position);
                holder.titleText.setText(info.title + "：");
                holder.textView.setText(info.text);
                // A type other than "0" or "1" leaves the icon unchanged, so a recycled row keeps
                // whatever icon it showed before.
                if (info.type.equals("0")) {
                    holder.picView.setImageResource(R.drawable.ic_wk_fuzhi);
                } else if (info.type.equals("1")) {
                    holder.picView.setImageResource(R.drawable.calling_detail);
                }

                final ServiceViewHolder viewHolder = holder;
                // The listener is replaced on every bind, so a recycled row acts on its current
                // entry. It reads the text back from the TextView, which was just set to
                // info.text.
                holder.picView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.type.equals("0")) {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(viewHolder.textView.getText());
                            ToastUtil.show(getContext(), "已复制到剪切板");
                        } else if (info.type.equals("1")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // For example, text 12345 becomes tel:12345. ACTION_DIAL only fills in
                            // the dialer and does not place the call.
                            Uri data = Uri.parse("tel:" + viewHolder.textView.getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }
                });
            }


            return convertView;
        }
    }

    public class ServiceViewHolder {
        public TextView titleText;
        public TextView textView;
        public ImageView picView;
    }

    public class ServiceInfo {
        public String type;
        public String title;
        public String text;
    }

    /**
     * The TitleBar is built from the activity, configured and not kept. onReload calls this again.
     */
    private void setupTitleBar() {
        final TitleBar title_bar = new TitleBar(getActivity());
        title_bar.setTitle("在线客服");
        title_bar.showBackButton();
        title_bar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }
}
