/*
 * Edits the user's profile: it loads the current nickname, sex and address from personal_center
 * into editable fields, lets the user pick a head picture through PictureSelectFragment, and
 * uploads everything as one request with a file to edit_personal_infos. The picked path arrives in
 * onActivityResult and is kept in headPath. validateInput requires that path plus non-empty
 * nickname, sex and address before submitChanges runs. The save button turns the loading state on,
 * and submitChanges turns it off on each of its exits.
 */
package com.telralor.game.ui.user.mine;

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

import com.telralor.game.util.ImageLoader;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.user.widget.PictureSelectFragment;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class ChangePersonalInfoFragment extends FragmentRoot implements View.OnClickListener{

    private RoundImageView headView;
    private EditText nameEdit;
    private EditText addressEdit;
    private SuperAutoComplete sexView;
    /**
     * The choices in the sex dropdown; a loaded sex value is shown only if it equals one of these
     * exactly.
     */
    private String[] sexOptions = {"男", "女"};
    /**
     * Filled by loadUserInfo; only the first entry is ever shown.
     */
    private ArrayList<UserInfo> userInfos = new ArrayList<>();

    /**
     * Null until a picture is picked in this screen; the value may hold several paths separated by
     * ';', and submitChanges uses the part before the first one.
     */
    private String headPath = null;
    /**
     * Request code used to recognise the picture picker's result in onActivityResult.
     */
    public static final int REQUEST_CODE_PICK_PIC = 4097;

    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = null;
        if (root == null) {
            root = layoutInflater.inflate(R.layout.fragment_change_personal_info, null);
        }
        setupHeader();
        // initViews runs before loadUserInfo because the response callback writes into the edit
        // fields.
        initViews(root);
        loadUserInfo();
        return root;
    }

    private void loadUserInfo(){
        userInfos.clear();
        String url = String.format("%s/mining/personal_center", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object data, String message, JSONObject obj, boolean successed) {
                if (successed) {
                    try {
                        JSONArray jsonArray = (JSONArray) obj.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                UserInfo item = new UserInfo();
                                item.picUrl = JsonUtil.getString(object, "t_pic");
                                item.nickName = JsonUtil.getString(object, "nick_name");
                                item.phone = JsonUtil.getString(object, "phone");
                                item.grade = JsonUtil.getString(object, "grade");
                                item.sex = JsonUtil.getString(object, "sex");
                                item.address = JsonUtil.getString(object, "address");
                                userInfos.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    message = HttpRequest2.getErrorMessage(obj, message, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
                // Only non-empty nickname and address values overwrite the fields, and a sex other
                // than "男" or "女" leaves the sex field unchanged.
                if (userInfos.size() > 0) {
                    UserInfo userinfo = userInfos.get(0);
                    if (userinfo.nickName != null && userinfo.nickName.length() > 0) {
                        nameEdit.setText(userinfo.nickName);
                    } if(userinfo.sex.equals("男")) {
                        sexView.setText("男");
                    } else if (userinfo.sex.equals("女")) {
                        sexView.setText("女");
                    } if (userinfo.address != null && userinfo.address.length() > 0) {
                        addressEdit.setText(userinfo.address);
                    }
                }
            }

            @Override
            public boolean isValid() {
                return ChangePersonalInfoFragment.this.isActive();
            }
        });
    }

    private void initViews(View view) {
        LinearLayout changeHead = (LinearLayout) view.findViewById(R.id.ll_change_head);
        changeHead.setOnClickListener(this);
        headView = (RoundImageView) view.findViewById(R.id.img_head);
        TextView changeBtn = (TextView) view.findViewById(R.id.tv_btn_save_change);
        changeBtn.setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.edit_change_name);
        sexView = (SuperAutoComplete) view.findViewById(R.id.edit_change_sex);
        addressEdit = (EditText) view.findViewById(R.id.edit_change_address);
        // The dropdown is initialised before its items are set.
        sexView.initDropDown();
        sexView.setItems(sexOptions, null);
    }

    private void setupHeader() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("编辑个人资料");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupHeader();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_change_head:
                intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
                // Asks the picker to allow one picture, under the "SelectPicLimitKey" extra.
                intent.putExtra("SelectPicLimitKey", 1);
                startActivityForResult(intent, REQUEST_CODE_PICK_PIC);
                break;
            case R.id.tv_btn_save_change:
                if (validateInput()) {
                    // The loading state ends in the response callback, after success and failure
                    // alike, or at once when no picture path is given.
                    showLoading(true, false);
                    submitChanges(nameEdit.getText().toString(), sexView.getText().toString(), addressEdit.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks picture, nickname, sex and address in that order and stops at the first empty one
     * with its own toast. Lengths are not trimmed, so a value of only spaces passes.
     */
    private boolean validateInput() {
        final String nickname = nameEdit.getText().toString();
        final String sex = sexView.getText().toString();
        final String address = addressEdit.getText().toString();

        // headPath is set only by onActivityResult, so a picture must be picked here before every
        // save, even when a profile already exists.
        if (headPath == null) {
            ToastUtil.show(getContext(), "头像不能为空!");
            return false;
        }

        if (nickname.length() == 0) {
            ToastUtil.show(getContext(), "昵称不能为空!");
            return false;
        }

        if (sex.length() == 0) {
            ToastUtil.show(getContext(), "性别不能为空!");
            return false;
        }

        if (address.length() == 0) {
            ToastUtil.show(getContext(), "地区不能为空!");
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves headPath and the head image as they
        // were; a missing extra leaves headPath null.
        if (requestCode == REQUEST_CODE_PICK_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                headPath = data.getStringExtra("SelectPicKey");
                if (headPath != null) {
                    ImageLoader.load(headPath, headView);
                }
            }
        }
    }

    private void submitChanges(String name, final String sex, String address) {
        //获取图片真实地址
        String headRealPath = headPath.split(";")[0];
        // The split keeps the text before the first ';', so "a.jpg;b.jpg" gives "a.jpg". A path
        // that starts with ';' gives an empty string, which is rejected here; the loading state is
        // turned off before returning.
        if (headRealPath.isEmpty()) {
            ToastUtil.show(getContext(), "请选择图片");
            showLoading(false, false);
            return;
        }
        // Uses HttpRequest rather than HttpRequest2 so the picture can be attached; the text
        // params and the file under "userfile" are added before execute.
        HttpRequest request = new HttpRequest();
        request.setUrl(String.format("%s/mining/edit_personal_infos", HttpRequest2.baseUrl));
        request.addParam("nick_name", name);
        request.addParam("sex", sex);
        request.addParam("address", address);
        request.addFile(headRealPath, "userfile");
        request.execute(new HttpRequest.ResponseCallback() {
            @Override
            public boolean isValid() {
                return ChangePersonalInfoFragment.this.isActive();
            }

            @Override
            public void onResult(Object obj, boolean successed, String msg) {
                // On success the screen closes after the toast; on failure it stays open so the
                // user can edit and save again.
                if (successed) {
                    msg = HttpRequest2.getErrorMessage(null, msg, "修改成功");
                    ToastUtil.show(getContext(), msg);
                    getActivity().finish();
                } else {
                    msg = HttpRequest2.getErrorMessage(null, msg, "修改失败");
                    ToastUtil.show(getContext(), msg);
                }
                 // Runs on both branches and ends the loading state that onClick started.
                 showLoading(false, false);
            }
        });
    }

    /**
     * One profile record as strings from the response; this screen reads only nickname, sex and
     * address.
     */
    public class UserInfo {
        public String picUrl;
        public String nickName;
        public String phone;
        public String grade;
        public String sex;
        public String address;
    }
}
