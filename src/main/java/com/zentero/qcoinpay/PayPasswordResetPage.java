/*
 * Builds a pay-password reset screen in code and tracks the state of its SMS verification. The
 * constructor picks a layout from phone: an empty phone gives a security question with an answer
 * field, any other phone gives a masked number, a code field and a get-code button. Both layouts
 * share the new-password, confirm and submit views, which scroll under a back bar inside
 * rootLayout. Later calls run a 60-second countdown on a java.util.Timer, fill in a received code,
 * report failures and reset the flow. Methods that touch identifyButton, identifyInput or
 * identifyTip need the phone layout, because those views stay null otherwise.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置支付密码页面
 */
public class PayPasswordResetPage {

    /**
     * Appended to the tip_logname text in the first content row; it is stored without any checks.
     */
    String userName;

    /**
     * A null or empty value selects the security-question layout, and resetIdentifyState uses the
     * same test to skip the SMS reset.
     */
    String phone;

    /**
     * Keeps the first three and last four characters with four asterisks between them, so
     * "12345678901" becomes "123****8901". It stays null in the security-question layout.
     */
    private String maskedPhone;

    /** 安全问题答案输入框 */
    EditText safeAnswerInput;

    /** 支付新密码输入框 */
    EditText payPasswordInput;

    /** 确认密码输入框 */
    EditText confirmPasswordInput;

    /**
     * Created only when phone is non-empty, so it stays null in the security-question layout.
     */
    ResultHandler phoneVerifier;

    /** 安全问题编号 */
    String questionKey;

    /**
     * Stays null unless a non-empty question is passed; it is shown as the text of the question
     * box.
     */
    private String safeQuestion;

    private TextView commitButton;

    /** 获取验证码按钮 */
    TextView identifyButton;

    /** 输入手机验证码框 */
    EditText identifyInput;

    /**
     * Shows the SMS status line: the original hint, the sent notice with maskedPhone, or the
     * request-failure notice.
     */
    private TextView identifyTip;

    /**
     * Holds the latest CountdownTask; cancelTimer stops it through its timer but does not clear
     * this reference.
     */
    private TimerTask timerTask;

    /**
     * Replaced on every startCountdown and set to null by cancelTimer. A cancelled java.util.Timer
     * cannot schedule again, so a new one is always created.
     */
    private Timer timer;

    /** 验证码长度，不大于 0 时不校验长度 */
    int identifyLength = 0;

    Navigator listener;

    Activity activity;

    private DrawableLoader skinLoader;

    private RelativeLayout rootLayout;

    /**
     * Seconds left in the countdown; startCountdown resets it to 60 before scheduling any ticks.
     */
    int countdownSeconds = 60;

    /**
     * Every view is built here, so the page can be attached through getRootLayout as soon as this
     * returns. phone must be null, empty, or at least 11 characters long for the masking step.
     */
    public PayPasswordResetPage(final Activity activity, String userName,
            String phone, String questionKey, String safeQuestion,
            Navigator listener) {
        this.activity = activity;
        this.listener = listener;
        this.skinLoader = DrawableLoader.getInstance(this.activity);
        this.userName = userName;
        this.phone = phone;

        if (!TextUtils.isEmpty(phone)) {
            // substring(7, 11) needs at least 11 characters; any characters after the eleventh are
            // left out of the mask.
            maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            phoneVerifier = new ResultHandler(this);
        }

        // Empty values are skipped, so questionKey stays null instead of holding an empty string.
        if (!TextUtils.isEmpty(questionKey)) {
            this.questionKey = questionKey;
        }
        if (!TextUtils.isEmpty(safeQuestion)) {
            this.safeQuestion = safeQuestion;
        }

        // 3 dp in pixels, used as the inner padding of every text box.
        int padding_8 = PPUtils.dpToPx(this.activity, 3.0f);
        int pad;
        // One twelfth of the shorter screen side becomes the content padding on all four edges.
        // For example, 1080 x 1920 px gives 90 px in either orientation.
        if (ScreenUtil.getScreenWidth(this.activity) > ScreenUtil.getScreenHeight(this.activity)) {
            pad = ScreenUtil.getScreenHeight(this.activity) / 12;
        } else {
            pad = ScreenUtil.getScreenWidth(this.activity) / 12;
        }
        int space = PPUtils.dpToPx(this.activity, 8.0f);

        int space1 = PPUtils.dpToPx(this.activity, 12.0f);

        rootLayout = new RelativeLayout(this.activity);

        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // A single params object, 2 dp high with an 8 dp top margin, is shared by both dividers.
        LinearLayout.LayoutParams missingLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                PPUtils.dpToPx(this.activity, 2.0f));// 分割线的参数
        missingLP.topMargin = space;

        final TextView backText = new TextView(this.activity);// 返回按钮
        skinLoader.setStateBackground(backText, "bg_titlebtn_nor.9.png",
                "bg_titlebtn_press.9.png", "bg_titlebtn_nor.9.png");
        backText.setTextColor(0xFFFFFFFF);
        backText.setTextSize(13);
        backText.setGravity(Gravity.CENTER);
        backText.setText(Res.getString(StringKeys.goback));
        backText.setLayoutParams(new RelativeLayout.LayoutParams(
                PPUtils.dpToPx(this.activity, 55.5f), PPUtils.dpToPx(
                        this.activity, 32.5f)));
        // The styled back label is wrapped in an ActionButton with a fresh view id, and
        // ResetBackClickListener receives this page.
        ActionButton back = new ActionButton(this.activity, backText);
        final int backId = PPUtils.nextId();
        back.setId(backId);
        back.setActionListener(new ResetBackClickListener(this));
        linearLayout.addView(back, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity, 48.5f)));

        ImageView iv = new ImageView(this.activity);// 背景的阴影
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageDrawable(skinLoader.getDrawable("img_titleshade.png"));
        linearLayout.addView(iv, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(this.activity);// 内容
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        // 用户名
        TextView mLoginName = new TextView(this.activity);
        mLoginName.setSingleLine();
        mLoginName.setTextColor(0xFF333333);
        mLoginName.setTextSize(16);
        mLoginName.setText(Res.getString(StringKeys.tip_logname) + userName);// 用户名：
        content.addView(mLoginName);

        DividerView divider = new DividerView(this.activity);

        content.addView(divider, missingLP);

        // The two branches build views that never appear together: only this branch creates
        // safeAnswerInput, and only the other creates identifyButton, identifyInput and
        // identifyTip.
        if (TextUtils.isEmpty(phone)) { // 通过安全问题找回
            TextView question = new TextView(this.activity);// 设置安全问题tip
            question.setTextColor(0xFF333333);
            question.setTextSize(16);
            question.setText(Res.getString(StringKeys.tip_setsafe_question));
            LinearLayout.LayoutParams mQ = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mQ.topMargin = space;
            content.addView(question, mQ);

            TextView mQuestion = new TextView(this.activity);
            mQuestion.setBackgroundDrawable(skinLoader.getDrawable("bg_spriner_nor.9.png"));
            mQuestion.setPadding(padding_8, padding_8, padding_8, padding_8);
            mQuestion.setTextColor(0xFF333333);
            mQuestion.setTextSize(14);
            mQuestion.setGravity(Gravity.CENTER_VERTICAL);
            // Shows safeQuestion, which is null when an empty question was passed.
            mQuestion.setText(this.safeQuestion);
            LinearLayout.LayoutParams lq = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity,
                            33.5f));
            lq.topMargin = space;
            content.addView(mQuestion, lq);

            TextView answerTip = new TextView(this.activity);// 设置安全问题答案tip
            answerTip.setTextColor(0xFF333333);
            answerTip.setTextSize(16);
            answerTip.setText(Res.getString(StringKeys.tip_setsafe_answer));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.topMargin = space;
            content.addView(answerTip, lp);

            safeAnswerInput = new EditText(this.activity);// 安全问题答案输入框

            safeAnswerInput.setSingleLine();
            safeAnswerInput.setTextColor(0xFF333333);
            safeAnswerInput.setTextSize(14);
            safeAnswerInput.setPadding(padding_8, padding_8, padding_8,
                    padding_8);
            safeAnswerInput.setBackgroundDrawable(skinLoader.getDrawable("bg_edt.9.png"));
            LinearLayout.LayoutParams q = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity,
                            33.5f));
            q.topMargin = space;
            content.addView(safeAnswerInput, q);

            TextView safeAnswerTip = new TextView(this.activity);// 忘记答案提示
            safeAnswerTip.setTextColor(0xFF888888);
            safeAnswerTip.setTextSize(12);
            safeAnswerTip.setText(Res.getString(StringKeys.tip_forget_answer));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            p.topMargin = space1;
            content.addView(safeAnswerTip, p);
        } else { // 通过手机校验
            TextView bindPhoneTip = new TextView(this.activity);// 绑定手机提示
            StringBuilder sb = new StringBuilder();
            sb.append(Res.getString(StringKeys.bind_phone)).append(maskedPhone);

            bindPhoneTip.setTextColor(0xFF333333);
            bindPhoneTip.setTextSize(16);
            bindPhoneTip.setText(sb);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            l.topMargin = space;
            content.addView(bindPhoneTip, l);

            // The code field and the button share one relative row, so the field can stretch up to
            // the button's left edge.
            RelativeLayout rIdentify = new RelativeLayout(this.activity);
            content.addView(rIdentify, l);

            identifyButton = new TextView(this.activity);
            skinLoader.setStateBackground(identifyButton, "bg_coverbtn_nor.png",
                    "bg_coverbtn_press.png", "bg_coverbtn_nor.png");
            // The id must be set before the field's LEFT_OF rule below refers to it.
            final int identifyId = PPUtils.nextId();
            identifyButton.setId(identifyId);
            identifyButton.setSingleLine();
            identifyButton.setTextColor(0xFF333333);
            identifyButton.setGravity(Gravity.CENTER);
            identifyButton.setTextSize(13);
            identifyButton.setText(Res.getString(StringKeys.get_identify));
            identifyButton.setOnClickListener(new ResetClickListener(this));
            RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
                    PPUtils.dpToPx(this.activity, 105.5f),
                    PPUtils.dpToPx(this.activity, 42.5f));
            // -1 is RelativeLayout.TRUE; these two rules pin the button to the right and centre it
            // vertically.
            r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            r.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rIdentify.addView(identifyButton, r);

            identifyInput = new EditText(this.activity);
            identifyInput.setSingleLine();
            identifyInput.setTextColor(0xFF333333);
            identifyInput.setTextSize(14);
            // Typing is capped at 6 characters regardless of identifyLength.
            identifyInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                    6) });
            identifyInput.setHint(Res.getString(StringKeys.enter_identify));
            identifyInput.setPadding(padding_8, padding_8, padding_8, padding_8);
            identifyInput.setBackgroundDrawable(skinLoader.getDrawable("bg_edt.9.png"));
            // Brings up the numeric keyboard for the code.
            identifyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams id = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity,
                            33.5f));
            id.rightMargin = PPUtils.dpToPx(this.activity, 2.5f);
            id.addRule(RelativeLayout.LEFT_OF, identifyId);
            id.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rIdentify.addView(identifyInput, id);

            identifyTip = new TextView(this.activity);
            identifyTip.setTextColor(0xFF888888);
            identifyTip.setTextSize(12);
            identifyTip.setText(Res.getString(StringKeys.identify_ori));
            LinearLayout.LayoutParams i = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            i.topMargin = space;
            content.addView(identifyTip, i);

        }

        divider = new DividerView(this.activity);
        content.addView(divider, missingLP);

        payPasswordInput = new EditText(this.activity);// 修改支付密码
        payPasswordInput.setSingleLine();
        payPasswordInput.setTextColor(0xFF333333);
        payPasswordInput.setTextSize(14);
        // Both password fields accept at most 18 characters and are masked as passwords;
        // getPayPassword reads back only this first one.
        payPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                18) });
        payPasswordInput.setHintTextColor(0xFF888888);
        payPasswordInput.setPadding(padding_8, padding_8, padding_8,
                padding_8);
        payPasswordInput.setBackgroundDrawable(skinLoader.getDrawable("bg_edt.9.png"));
        payPasswordInput.setHint(Res.getString(StringKeys.tip_setpay_pwd));
        payPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams w = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity, 33.5f));
        w.topMargin = space;
        content.addView(payPasswordInput, w);

        confirmPasswordInput = new EditText(this.activity);// 确认修改支付密码
        confirmPasswordInput.setSingleLine();
        confirmPasswordInput.setTextColor(0xFF333333);
        confirmPasswordInput.setTextSize(14);
        confirmPasswordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                18) });
        confirmPasswordInput.setHintTextColor(0xFF888888);
        confirmPasswordInput.setPadding(padding_8, padding_8, padding_8,
                padding_8);
        confirmPasswordInput.setBackgroundDrawable(skinLoader.getDrawable("bg_edt.9.png"));
        confirmPasswordInput.setHint(Res.getString(StringKeys.tip_surepay_pwd));
        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams pw = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity, 33.5f));
        pw.topMargin = space;
        content.addView(confirmPasswordInput, pw);

        TextView tip = new TextView(this.activity);// 密码规则说明
        tip.setTextColor(0xFF888888);
        tip.setTextSize(12);
        tip.setText(Res.getString(StringKeys.tip_pwd_des_new));
        LinearLayout.LayoutParams t = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        t.topMargin = space;
        content.addView(tip, t);

        commitButton = new TextView(this.activity);// 提交按钮
        commitButton.setGravity(Gravity.CENTER);
        commitButton.setTextSize(16);
        commitButton.setTextColor(0xffffffff);
        skinLoader.setStateBackground(commitButton, "btn_nor.9.png", "btn_press.9.png",
                "btn_nor.9.png");
        commitButton.setText(Res.getString(StringKeys.tip_sure_commit));
        // PasswordSubmitListener receives this page to handle submission; enableCommitButton sets
        // this view enabled again.
        commitButton.setOnClickListener(new PasswordSubmitListener(this));
        LinearLayout.LayoutParams commitLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PPUtils.dpToPx(this.activity,
                        40.5f));
        commitLP.topMargin = PPUtils.dpToPx(this.activity, 20f);
        content.addView(commitButton, commitLP);

        // Only the content scrolls; the back bar and the shadow stay fixed above it.
        ScrollView scrollView = new ScrollView(this.activity);
        scrollView.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(scrollView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.addView(linearLayout, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 显示倒计时剩余秒数 */
    final void showCountdown(int seconds) {
        // Joins the number with the reget_identify_s suffix, so 42 gives "42" followed by that
        // suffix.
        identifyButton.setText(String.valueOf(seconds) + Res.getString(StringKeys.reget_identify_s));
    }

    final void disableIdentifyButton() {
        identifyButton.setEnabled(false);
    }

    /** 验证码长度未知时不校验，否则要求输入长度一致 */
    final boolean isIdentifyLengthValid() {
        // A length of zero or less means unknown and always passes; with a length of 6, the typed
        // code must have exactly 6 characters.
        return identifyLength <= 0 ? true : identifyInput.getText().length() == identifyLength;
    }

    /**
     * Restarts the countdown from 60. Any running timer is cancelled and replaced, because a
     * cancelled java.util.Timer rejects new tasks.
     */
    final void startCountdown() {
        try {
            if (timer != null) {
                // Cancelling also discards the old timer's scheduled task, so two countdowns never
                // tick at once.
                timer.cancel();
                // 将原任务从队列中移除
                timer = null;
                LogUtil.v("PassWordResetPayPage", "initTimerTask, mTimer != null, "
                        + "cancel and renew one.");
            } else {
                LogUtil.v("PassWordResetPayPage", "initTimerTask, mTimer == null,"
                        + " new one.");
            }
            timer = new Timer();

            countdownSeconds = 60;

        } catch (Exception e) {
            e.printStackTrace();
        }

        timerTask = new CountdownTask(this);
        // The first tick comes after 1 s and then every 1 s, on the timer's own thread rather than
        // the UI thread.
        timer.schedule(timerTask, 1000, 1000);
        // The label shows 60 at once, because the first scheduled tick only arrives a second
        // later.
        identifyButton.setText(60 + Res.getString(StringKeys.reget_identify_s));
    }

    /**
     * Does nothing when no timer is running, so repeated calls only act once.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void enableIdentifyButton() {
        identifyButton.setEnabled(true);
    }

    /**
     * Switches the label to the re-request text and makes the button clickable again.
     */
    final void resetIdentifyButton() {
        identifyButton.setText(Res.getString(StringKeys.reget_identify));
        enableIdentifyButton();
    }

    public final void enableCommitButton() {
        commitButton.setEnabled(true);
    }

    /**
     * Zero or less turns off the length check in isIdentifyLengthValid; resetIdentifyState sets it
     * back to 0.
     */
    public final void setIdentifyLength(int identifyLength) {
        this.identifyLength = identifyLength;
    }

    /** 填入收到的验证码并停止倒计时 */
    public final void onIdentifyReceived(String code) {
        // Fills the field and shows the sent notice with the masked number, then stops the
        // countdown and re-enables the button so a new code can be requested.
        identifyInput.setText(code);
        identifyTip.setText(Res.getString(StringKeys.identify_sended) + maskedPhone);
        cancelTimer();
        resetIdentifyButton();
    }

    public final String getPayPassword() {
        // Returns the new-password field trimmed; the confirm field is not read here.
        return payPasswordInput.getText().toString().trim();
    }

    public final void resetIdentifyState() {
        // Closes the panel by class name through the navigator in both layouts; the SMS views are
        // reset only in the phone layout, where they exist.
        listener.closePanel(PayPasswordResetPage.class.getName());
        if (!TextUtils.isEmpty(phone)) {
            cancelTimer();
            identifyButton.setText(Res.getString(StringKeys.get_identify));
            enableIdentifyButton();
            // Clears the code length so a later code is not checked against an old length.
            identifyLength = 0;
            identifyTip.setText(Res.getString(StringKeys.identify_ori));
        }
    }

    public final RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Only updates the tip; the countdown keeps running.
     */
    public final void showIdentifySent() {
        identifyTip.setText(Res.getString(StringKeys.identify_sended) + maskedPhone);
    }

    /**
     * Stops the countdown, offers a retry on the button, and shows the request-failure notice.
     */
    public final void onIdentifyFailed() {
        cancelTimer();
        resetIdentifyButton();
        identifyTip.setText(Res.getString(StringKeys.identify_reques_fail));
    }
}
