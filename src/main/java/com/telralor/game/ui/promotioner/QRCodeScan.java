/*
 * Runs a scan screen that opens CaptureActivity with request code 1000 as soon as its view is
 * built and handles the outcome through a result listener registered with the base fragment. A
 * successful scan shows its "result" text and reveals a copy button, plus a visit button for http
 * and https links. Text that starts with the promotion prefix goes to a promotion panel, where its
 * JSON is parsed. A register code opens the registration screen with the promotion id, and an
 * invalid code shows a hint. Any non-OK scan result backs out of the screen.
 */
package com.telralor.game.ui.promotioner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.logic.common.AppCommonMgr;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.wakuang.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫
 */
public class QRCodeScan extends FragmentRoot {

    View rootView;

    TextView resultText;

    Button copyButton;
    Button visitButton;

    AppCommonMgr.AppCallback callback = null;

    public QRCodeScan() {
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.qrcode_scan_result, null);

        setupTitleBar();

        initViews();
        // The scan starts only after initViews, because the result handler writes into the views
        // found there.
        startScan();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("扫一扫");
        titleBar.reset();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }

    private void initViews() {
        resultText = (TextView) rootView.findViewById(R.id.scan_result_tv);
        copyButton = (Button) rootView.findViewById(R.id.copy_btn);
        visitButton = (Button) rootView.findViewById(R.id.visit_btn);

        // Both buttons stay hidden until showResult receives non-empty content.
        copyButton.setVisibility(View.GONE);
        visitButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check keeps the button from copying or opening empty text.
                if (resultText.getText().length() > 0) {
                    // This uses the android.text ClipboardManager, whose setText puts plain text
                    // on the clipboard.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(resultText.getText().toString());
                    ToastUtil.show(getActivity(), "已复制到剪切板");
                }
            }
        });

        visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultText.getText().length() > 0) {
                    UrlUtils.openUrl(getActivity(), QRCodeScan.this, resultText.getText().toString());
                }
            }
        });

        View confirmBtn = rootView.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
    }

    private void startScan() {
        // The listener is set before the activity starts so its result is routed here, and 1000
        // must match the request code passed below.
        setResultListener(new ResultListener() {

            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1000) {
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            // CaptureActivity returns the decoded text under the "result" extra.
                            String result = data.getStringExtra("result");
                            showResult(result);
                            return false;
                        }

                        default:
                            // Any result other than RESULT_OK, such as a cancelled scan, leaves
                            // this screen.
                            getActivity().onBackPressed();
                            break;
                    }
                }
                return false;
            }
        });

        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, 1000);
    }

    /**
     * 显示解码结果
     */
    private void showResult(String content) {
        // Null or empty content clears the text and leaves the buttons and both panels as they
        // were.
        if (content == null || content.length() == 0) {
            resultText.setText("");
            return;
        }

        resultText.setText(content);
        copyButton.setVisibility(View.VISIBLE);
        if (content.startsWith("http://") || content.startsWith("https://")) {
            visitButton.setVisibility(View.VISIBLE);
        }

        String promotionContent = "";

        String prefix = PromotionQRCodeCreatorFrag.URL_PREFIX;
        // indexOf == 0 means the content starts with the prefix. If the content is exactly the
        // prefix, the remainder is empty and it is shown as an ordinary code.
        if (content.indexOf(prefix) == 0) {
            promotionContent = content.substring(prefix.length());
        }

        // Only one of the two panels is visible at a time.
        if (promotionContent.length() > 0) {
            rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.VISIBLE);
            parseContent(promotionContent);
        } else {
            rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.VISIBLE);
        }

    }

    private void parseContent(String jsonData) {
        try {
            // Malformed JSON throws and reaches the catch below, which only prints the stack trace
            // and shows no hint.
            JSONObject jsonObj = new JSONObject(jsonData);
            String tg_id = JsonUtil.getString(jsonObj, "tg_id", "");
            // A missing or empty tg_id is treated as an invalid code.
            if (tg_id.length() == 0) {
                showInvalidQrHint();
                return;
            }

            String type = JsonUtil.getString(jsonObj, "type", "");

            if (type.equals("register")) {
                openRegister(tg_id);
                return;

            } else if (type.equals("buy")) {
                JSONObject json = (JSONObject) jsonObj.get("buy");
                return;
            }
            // Reached for any type other than register or buy, including a missing type.
            showInvalidQrHint();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showInvalidQrHint() {
        // The invalid-code message is written into the buy_hint_text view.
        TextView hintText = (TextView) rootView.findViewById(R.id.buy_hint_text);
        hintText.setText("无效的二维码!");
    }

    private void finishPage() {
        if (this.callback != null) {
        }
        getActivity().onBackPressed();
    }

    // 进入注册页
    private void openRegister(String promotionId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegisterActivity.class);
        // The registration screen receives a register type of 1 and the scanned promotion id as
        // extras.
        intent.putExtra("regtype_key", 1);
        intent.putExtra("register_promotionid", promotionId);
        startActivity(intent);

        // The scan screen is backed out of right after registration is launched.
        getActivity().onBackPressed();
    }

}
