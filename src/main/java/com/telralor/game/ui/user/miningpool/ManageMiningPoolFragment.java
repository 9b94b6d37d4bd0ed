/*
 * Edits a mining pool's head image and name, following the same flow as the create screen but
 * posting to the update endpoint. The head row opens the picture selector; onActivityResult keeps
 * the returned path and previews it in headImage. The save button validates that both an image and
 * a name are present, then updateMiningPool uploads the name and the first image path. Success
 * closes the screen through onBackPressed, and failure leaves it open with a toast.
 */
package com.telralor.game.ui.user.miningpool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.user.widget.PictureSelectFragment;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

public class ManageMiningPoolFragment extends FragmentRoot implements View.OnClickListener {
    private RoundImageView headImage;
    private EditText nameEdit;
    /**
     * Starts null on each new fragment instance, so every save from this screen requires picking
     * an image first. Several paths may be joined by ';'.
     */
    private String selectedImagePath;

    /**
     * Must match the check in onActivityResult, or picker results would be ignored.
     */
    public static final int REQUEST_PICK_IMAGE = 4097;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Each createView call inflates a fresh view, and initViews points the fields at that
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_manage_mining_pool, null);
        }
        initTitleBar();
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        LinearLayout lHead = (LinearLayout) rootView.findViewById(R.id.ll_creat_pool_head);//头像
        lHead.setOnClickListener(this);

        headImage = (RoundImageView) rootView.findViewById(R.id.img_creat_pool_head);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_creat_pool_name);
        TextView tvSaveChange = (TextView) rootView.findViewById(R.id.tv_btn_save_change);
        tvSaveChange.setOnClickListener(this);

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("管理矿池");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);


    }

    @Override
    public void onReload(int reason) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving only proceeds when validateInput passes, so a missing image or name stops
            // here with a toast.
            case R.id.tv_btn_save_change:
                if (validateInput()) {
                    updateMiningPool(nameEdit.getText().toString());
                }
                break;
            case R.id.ll_creat_pool_head:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Limits the selector to one picture; the path is read back under the SelectPicKey
                // extra.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
        }
    }

    /**
     * Checks run in order, image first and then name, and each failure shows its own toast.
     * Whitespace-only names are accepted because nothing is trimmed.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString();
        if (selectedImagePath == null) {
            ToastUtil.show(getContext(), "矿池头像不能为空!");
            return false;
        }
        if (name.length() == 0) {
            ToastUtil.show(getContext(), "矿池名称不能为空!");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps any earlier selection.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // An OK result that lacks the extra resets the path to null, and validation then asks
            // for an image again.
            selectedImagePath = data.getStringExtra("SelectPicKey");
            if (selectedImagePath != null) {
                ImageLoader.load(selectedImagePath, headImage);
            }
        }
    }

    private void updateMiningPool(String poolName) {
        // Only the first ';'-separated entry is sent: "x.png;y.png" uploads "x.png", while
        // ";y.png" yields an empty path that is refused.
        String[] paths = selectedImagePath.split(";");
        String imagePath = paths[0];

        if (imagePath.isEmpty()) {
            ToastUtil.show(getContext(), "请选择图片");
            return;
        }
        // Same multipart shape as pool creation: name as a form parameter and the image under
        // userfile, sent to update_mine_pool.
        HttpRequest request = new HttpRequest();
        String localUrl = String.format("%s/mining/update_mine_pool", HttpRequest2.baseUrl);
        request.setUrl(localUrl);
        request.addParam("name", poolName);
        request.addFile(imagePath, "userfile");

        request.execute(new HttpRequest.ResponseCallback() {
            @Override
            public boolean isValid() {
                // Replies that arrive once the fragment is no longer active are skipped.
                return ManageMiningPoolFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, boolean isOK, String msg) {
                // The toast text comes from msg through getErrorMessage, with a fallback for each
                // outcome; a successful update returns to the previous screen.
                if (isOK) {
                    ToastUtil.show(getContext(), HttpRequest2.getErrorMessage(null, msg, "修改成功"));
                    ManageMiningPoolFragment.this.getActivity().onBackPressed();
                } else {
                    ToastUtil.show(getContext(), HttpRequest2.getErrorMessage(null, msg, "修改失败"));
                }
            }
        });
    }
}
