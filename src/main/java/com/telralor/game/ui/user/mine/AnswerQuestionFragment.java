/*
 * Runs a quiz: fetches questions from knowledge_class_problem, shows them one at a time with up to
 * four radio options, and moves on only when the checked option matches the question's answer
 * index. A wrong choice shows a toast and clears the selection, so the same question has to be
 * answered again. After the last question is answered correctly, a bottom dialog offers either to
 * claim a reward, which plays a sound and posts to small_knowledge_class, or to open the invite
 * screen. showQuestion sets questionCount and currentIndex and installs the radio-group listener,
 * which then advances currentIndex through the questions list.
 */
package com.telralor.game.ui.user.mine;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题界面
 */
public class AnswerQuestionFragment extends FragmentRoot implements View.OnClickListener{

    private TextView questionCountView;
    private TextView currentCountView;
    private TextView titleView;
    private RadioGroup optionGroup;
    /**
     * Indexes 0 to 3 stand for options A to D and are compared directly with a question's
     * answerIndex.
     */
    RadioButton[] optionButtons = new RadioButton[4];
    /**
     * Kept as a field so both onClick and the receiveGift callback can dismiss it.
     */
    private Dialog giftDialog;
    /**
     * Set from the list size in showQuestion; the listener uses it to tell the last question
     * apart.
     */
    private int questionCount;
    /**
     * Index into questions of the question on screen; the number shown to the user is this plus
     * one.
     */
    private int currentIndex;
    private ArrayList<Question> questions = new ArrayList<>();


    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = null;
        if (root == null) {
            root = layoutInflater.inflate(R.layout.fragment_answer_question, null);
        }
        // The views must be bound before loadQuestions, because its callback calls showQuestion,
        // which writes into them.
        setupHeader();
        initViews(root);
        loadQuestions();
        return root;
    }

    private void loadQuestions() {
        // Emptied first so a repeated load does not append the same questions again.
        questions.clear();
        String url = String.format("%s/mining/knowledge_class_problem", HttpRequest2.baseUrl);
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
                                Question question = new Question();
                                question.question = JsonUtil.getString(object, "question");
                                question.optionA = JsonUtil.getString(object, "answer_a");
                                question.optionB = JsonUtil.getString(object, "answer_b");
                                question.optionC = JsonUtil.getString(object, "answer_c");
                                question.optionD = JsonUtil.getString(object, "answer_d");
                                // Read as a zero-based int: a value of 2 matches optionButtons[2],
                                // option C.
                                question.answerIndex = JsonUtil.getInt(object, "answer");
                                questions.add(question);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    message = HttpRequest2.getErrorMessage(obj, message, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
                // With no questions, after a failure or an empty "items" array, nothing is shown
                // and no listener is installed.
                if (questions.size() > 0) {
                    showQuestion();
                }
            }

            @Override
            public boolean isValid() {
                return AnswerQuestionFragment.this.isActive();
            }
        });
    }

    private void initViews(View root) {
        questionCountView = (TextView) root.findViewById(R.id.tv_show_question_count);
        currentCountView = (TextView) root.findViewById(R.id.tv_show_now_count);
        titleView = (TextView) root.findViewById(R.id.tv_title_question);
        optionGroup = (RadioGroup) root.findViewById(R.id.mRadioGroup);
        optionButtons[0] = (RadioButton) root.findViewById(R.id.RadioA);
        optionButtons[1] = (RadioButton) root.findViewById(R.id.RadioB);
        optionButtons[2] = (RadioButton) root.findViewById(R.id.RadioC);
        optionButtons[3] = (RadioButton) root.findViewById(R.id.RadioD);
    }

    private void showQuestion() {
        // Always restarts at the first question and installs a fresh listener for the whole quiz.
        questionCount = questions.size();
        currentIndex = 0;  //当前题号
        int curNum = currentIndex + 1;
        questionCountView.setText("共" + questionCount + "题");
        currentCountView.setText("正在回答第" + curNum + "题");
        Question question = questions.get(0);
        titleView.setText(question.question);
        optionButtons[0].setText(question.optionA);
        optionButtons[1].setText(question.optionB);
        optionButtons[2].setText(question.optionC);
        optionButtons[3].setText(question.optionD);
        // A null or empty fourth option hides button D with INVISIBLE, which keeps its space in
        // the layout; buttons A to C are always shown.
        if (question.optionD == null || question.optionD.length() <= 0) {
            optionButtons[3].setVisibility(View.INVISIBLE);
        } else {
            optionButtons[3].setVisibility(View.VISIBLE);
        }
        // Cleared before the listener is set, so this clear does not reach the new listener.
        optionGroup.clearCheck();
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Finds the checked button by scanning all four. clearCheck below fires this
                // listener again with nothing checked; the scan then finds no checked button and
                // does nothing.
                for (int j = 0; j < 4; j++) {
                    if (optionButtons[j].isChecked()) {
                        // Wrong answer: the toast shows and the check is removed, and currentIndex
                        // stays the same.
                        if (questions.get(currentIndex).answerIndex != j) {
                            ToastUtil.show(getContext(), "回答错误，请重新选择");
                            optionGroup.clearCheck();
                        } else {
                            // With 3 questions, a correct answer at index 0 or 1 moves to the next
                            // question, and a correct answer at index 2 opens the gift dialog.
                            if (currentIndex < (questionCount - 1)) {
                                currentIndex ++;
                                int curQuestionNum = currentIndex + 1;
                                currentCountView.setText("正在回答第" + curQuestionNum + "题");
                                Question question = questions.get(currentIndex);
                                titleView.setText(question.question);
                                optionButtons[0].setText(question.optionA);
                                optionButtons[1].setText(question.optionB);
                                optionButtons[2].setText(question.optionC);
                                optionButtons[3].setText(question.optionD);
                                if (question.optionD == null || question.optionD.length() <= 0) {
                                    optionButtons[3].setVisibility(View.INVISIBLE);
                                } else {
                                    optionButtons[3].setVisibility(View.VISIBLE);
                                }
                                // Starts the new question unchecked; the listener call this
                                // triggers finds nothing checked.
                                optionGroup.clearCheck();
                            } else {
                                showGiftDialog();
                            }
                        }
                        // Stops at the first checked button, since a RadioGroup has at most one.
                        break;
                    }
                }
            }
        });
    }

    private void showGiftDialog() {
        // A new dialog with the BottomDialog style is built each time this runs.
        giftDialog = new Dialog(getContext(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_question_gift, null);
        TextView getGift = (TextView) contentView.findViewById(R.id.tv_receive_gift);
        TextView inviteFriend = (TextView) contentView.findViewById(R.id.tv_invite_friend);
        getGift.setOnClickListener(this);
        inviteFriend.setOnClickListener(this);

        giftDialog.setContentView(contentView);
        // Copies the window's current attributes, widens them to full width with content height,
        // and applies them after show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = giftDialog.getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        giftDialog.show();
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_receive_gift:
                // The completion listener releases the player once the sound finishes.
                MediaPlayer player = MediaPlayer.create(getContext(), R.raw.music_get_gold);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                // The reward request runs while the sound plays; the dialog stays open until the
                // server reports success.
                receiveGift();
                break;
            case R.id.tv_invite_friend:
                // Dismisses the dialog and finishes the host activity, then starts the invite
                // screen from that same activity reference.
                giftDialog.dismiss();
                getActivity().finish();
                CommonFragmentActivity.startFragment(getActivity(), InviteFriendFragment.class.getName());
                break;

        }
    }

    //领取奖励
    private void receiveGift(){
        // On success the toast shows the response message (or "成功"), then the dialog is dismissed
        // and the activity finished. On failure only a toast shows, so the dialog stays open for
        // another try.
        String url = String.format("%s/mining/small_knowledge_class", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object obj, String errmsg, JSONObject resultObj, boolean successed) {
                if (successed) {
                    errmsg = HttpRequest2.getErrorMessage(resultObj, errmsg, "成功");
                    ToastUtil.show(getActivity(), errmsg);
                    giftDialog.dismiss();
                    getActivity().finish();
                } else {
                    errmsg = HttpRequest2.getErrorMessage(resultObj, errmsg, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
            }

            @Override
            public boolean isValid() {
                // Ties this callback's validity to whether the fragment is still active.
                return AnswerQuestionFragment.this.isActive();
            }
        });
    }

    private void setupHeader() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("答题任务");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupHeader();
    }

    /**
     * One quiz question: the prompt, four option texts (the fourth may be empty) and the
     * zero-based index of the correct option.
     */
    public class Question {
        public String question;
        public String optionA;
        public String optionB;
        public String optionC;
        public String optionD;
        public int answerIndex;
    }

}
