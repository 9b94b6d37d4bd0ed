/*
 * Lets the user create a mining pool by choosing one head image and entering a name, then
 * uploading both. Tapping the head row opens the picture selector for a result; onActivityResult
 * stores the chosen path in selectedImagePath and previews it in headImage. The save button runs
 * validateInput, and if both image and name are present, createMiningPool sends a multipart
 * request with the name and the first image path. On success the screen closes through
 * onBackPressed; on failure it stays open and shows a toast.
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

public class CreatMiningPoolFragment extends FragmentRoot implements View.OnClickListener {

    private RoundImageView headImage;
    private EditText nameEdit;
    /**
     * Null until the picker returns a path. It may hold several paths joined by ';', and only the
     * first is uploaded.
     */
    private String selectedImagePath;

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    public static final int REQUEST_PICK_IMAGE = 4097;


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // A new view is inflated on every createView call, and initViews rebinds headImage and
        // nameEdit to it.
        if (view  == null) {
            view= inflater.inflate(R.layout.fragment_creat_mining_pool, null);
        }
        initTitleBar();
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        LinearLayout lHead = (LinearLayout)rootView.findViewById(R.id.ll_creat_pool_head);//头像
        lHead.setOnClickListener(this);

        headImage = (RoundImageView) rootView.findViewById(R.id.img_creat_pool_head);
        nameEdit = (EditText)rootView.findViewById(R.id.edit_creat_pool_name);
        TextView tvSaveChange = (TextView)rootView.findViewById(R.id.tv_btn_save_creat);
        tvSaveChange.setOnClickListener(this);

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("创建矿池");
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
            case R.id.ll_creat_pool_head:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Asks the selector to allow a single picture; the chosen path comes back under
                // the SelectPicKey extra.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                break;
            case R.id.tv_btn_save_creat:
                if (validateInput()) {
                    createMiningPool(nameEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * The image is checked before the name, so only one toast shows even when both are missing.
     * The name is not trimmed, so a name made only of spaces passes.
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
        // Cancelled picks leave the earlier selection in place.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A result without the extra sets the path back to null, so validation will again
            // demand an image.
            selectedImagePath = data.getStringExtra("SelectPicKey");
            if (selectedImagePath != null) {
                ImageLoader.load(selectedImagePath, headImage);
            }
        }
    }

    private void createMiningPool(String poolName) {
        // For "a.jpg;b.jpg" paths[0] is "a.jpg". For ";b.jpg" it is empty, and the upload is
        // refused just below.
        String[] paths = selectedImagePath.split(";");
        String imagePath = paths[0];

        if (imagePath.isEmpty()) {
            ToastUtil.show(getContext(), "请选择图片");
            return;
        }
        // Multipart upload: the name goes as a form parameter and the image file under the field
        // name userfile.
        HttpRequest request = new HttpRequest();
        String localUrl = String.format("%s/mining/create_mine_pool", HttpRequest2.baseUrl);
        request.setUrl(localUrl);
        request.addParam("name", poolName);
        request.addFile(imagePath, "userfile");
        request.execute(new HttpRequest.ResponseCallback() {
            @Override
            public boolean isValid() {
                // Results that arrive after the fragment stops being active are dropped by this
                // check.
                return CreatMiningPoolFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, boolean isOK, String msg) {
                // Both branches take the toast text from msg through getErrorMessage, with a
                // different fallback each; only success closes the screen.
                if (isOK) {
                    ToastUtil.show(getContext(), HttpRequest2.getErrorMessage(null, msg, "创建成功"));
                    CreatMiningPoolFragment.this.getActivity().onBackPressed();
                } else {
                    ToastUtil.show(getContext(), HttpRequest2.getErrorMessage(null, msg, "创建失败"));
                }
            }
        });
    }
}
