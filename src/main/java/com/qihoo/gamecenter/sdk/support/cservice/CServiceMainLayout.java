/*
 * Builds the customer-service screen from a title bar, a tab bar and three stacked pages inside
 * one FrameLayout. showTab, showAnswer and handleBack switch which page is visible. The question
 * list is fetched lazily and kept in two parallel lists that back the list view and the answer
 * page. Feedback is validated and posted with both picture paths while the send button stays
 * disabled. The nested PictureSlot type owns one picture's widgets, its picker launch and the
 * checks a chosen file must pass.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.strings.StringTable.StringKey;
import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.BitmapUtils;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.adapter.StringListAdapter;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.cservice.task.FaqTask;
import com.qihoo.gamecenter.sdk.support.cservice.task.PostFeedbackTask;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服界面: "常见问题"(问题列表, 点开看答案) 和 "意见反馈"(联系方式, 问题描述, 两张截图, 加密提交) 两页.
 * 打开时的页由 intent 的 custom_service_default_tab 决定: 0 常见问题, 其他 意见反馈.
 * 截图由宿主Activity以请求码 8193 / 8194 选取后交回 onPrimaryFileChosen / onSecondaryFileChosen.
 */
public class CServiceMainLayout extends LinearLayout {

    /**
     * Any value of the default-tab extra other than this one opens the feedback tab.
     */
    private static final int TAB_FAQ = 0;
    /**
     * The two codes differ so a picker result can be routed to the slot that asked for it.
     */
    public static final int REQUEST_PRIMARY_FILE = 8193;
    public static final int REQUEST_SECONDARY_FILE = 8194;
    /**
     * That is 5,242,880 bytes; a file of exactly this size still passes, since setPicture rejects
     * only larger ones.
     */
    private static final long MAX_PICTURE_SIZE = 5L * 1024 * 1024;
    private static final int COLOR_TAB_ON = 0xFF2B9AE8;
    private static final int COLOR_TAB_OFF = 0xFF999999;

    private final Activity activity;
    private final Intent intent;

    private Button faqTab;
    private Button feedbackTab;

    // 常见问题
    private LinearLayout faqPage;
    private TextView faqTip;
    private ListView faqList;
    private LinearLayout answerPage;
    private TextView answerTitle;
    private TextView answerText;
    /**
     * questions and answers are filled together in loadFaq, so answer i belongs to question i; the
     * list view's adapter is built over questions.
     */
    private final List questions = new ArrayList();
    private final List answers = new ArrayList();
    /**
     * faqLoading blocks a second request while one runs, and faqLoaded becomes true only after a
     * successful response, so a failed load can be retried.
     */
    private boolean faqLoading = false;
    private boolean faqLoaded = false;

    // 意见反馈
    private ScrollView feedbackPage;
    private EditText contactEdit;
    private EditText questionEdit;
    private PictureSlot primaryPicture;
    private PictureSlot secondaryPicture;
    private Button sendButton;

    public CServiceMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(createTitleBar());
        addView(createTabBar());
        FrameLayout pages = new FrameLayout(activity);
        pages.addView(createFaqPage());
        pages.addView(createAnswerPage());
        pages.addView(createFeedbackPage());
        // Height 0 with weight 1 gives the pages all the space left below the two bars.
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        // A missing intent or extra falls back to the FAQ tab.
        int tab = intent != null ? intent.getIntExtra("custom_service_default_tab", TAB_FAQ) : TAB_FAQ;
        SupportLog.logDebug("CServiceMainLayout", "default tab = ", tab);
        // Runs after every page and tab button exists, since showTab touches all of them.
        showTab(tab == TAB_FAQ);
    }

    private View createTitleBar() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        Button back = new Button(activity);
        back.setText(StringTable.getString(StringKey.go_back));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's normal back handling, the same path the hardware
                // back key takes.
                activity.onBackPressed();
            }
        });
        bar.addView(back);
        TextView title = new TextView(activity);
        title.setText(StringTable.getString(StringKey.settings_service_text));
        title.setTextColor(0xFF333333);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return bar;
    }

    private View createTabBar() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(HORIZONTAL);
        faqTab = new Button(activity);
        faqTab.setText("常见问题");
        faqTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        bar.addView(faqTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        feedbackTab = new Button(activity);
        feedbackTab.setText("意见反馈");
        feedbackTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        bar.addView(feedbackTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return bar;
    }

    private View createFaqPage() {
        faqPage = new LinearLayout(activity);
        faqPage.setOrientation(VERTICAL);
        faqTip = new TextView(activity);
        faqTip.setTextColor(0xFF666666);
        faqTip.setGravity(Gravity.CENTER);
        int padding = DeviceInfoUtil.dip2px(activity, 15f);
        faqTip.setPadding(padding, padding, padding, padding);
        faqTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed load the tip acts as a retry button; once loading has succeeded,
                // taps do nothing.
                if (!faqLoaded) {
                    loadFaq();
                }
            }
        });
        faqPage.addView(faqTip);
        faqList = new ListView(activity);
        faqList.setAdapter(new StringListAdapter(activity, questions));
        faqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                showAnswer(position);
            }
        });
        faqPage.addView(faqList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return faqPage;
    }

    private View createAnswerPage() {
        answerPage = new LinearLayout(activity);
        answerPage.setOrientation(VERTICAL);
        int padding = DeviceInfoUtil.dip2px(activity, 15f);
        answerPage.setPadding(padding, padding, padding, padding);
        answerTitle = new TextView(activity);
        answerTitle.setTextColor(0xFF333333);
        answerTitle.setTextSize(16);
        answerPage.addView(answerTitle);
        answerText = new TextView(activity);
        answerText.setTextColor(0xFF666666);
        answerText.setTextSize(14);
        answerText.setPadding(0, padding, 0, 0);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(answerText);
        answerPage.addView(scroll);
        // Starts hidden; only showAnswer makes it visible.
        answerPage.setVisibility(View.GONE);
        return answerPage;
    }

    private View createFeedbackPage() {
        feedbackPage = new ScrollView(activity);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(VERTICAL);
        int padding = DeviceInfoUtil.dip2px(activity, 15f);
        form.setPadding(padding, padding, padding, padding);

        questionEdit = new EditText(activity);
        questionEdit.setHint("请详细描述您遇到的问题");
        questionEdit.setMinLines(4);
        questionEdit.setGravity(Gravity.TOP);
        form.addView(questionEdit);
        contactEdit = new EditText(activity);
        contactEdit.setHint("联系方式(QQ、手机或邮箱，选填)");
        contactEdit.setSingleLine(true);
        form.addView(contactEdit);

        // Each slot carries its own request code, so the picker result can be routed back to it.
        primaryPicture = new PictureSlot(activity, REQUEST_PRIMARY_FILE);
        form.addView(primaryPicture.view);
        secondaryPicture = new PictureSlot(activity, REQUEST_SECONDARY_FILE);
        form.addView(secondaryPicture.view);

        sendButton = new Button(activity);
        sendButton.setText(StringTable.getString(StringKey.cservice_btn_send));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        form.addView(sendButton);

        TextView email = new TextView(activity);
        email.setTextColor(0xFF999999);
        email.setText(StringTable.getString(StringKey.kefu_email_tips) + StringTable.getString(StringKey.kefu_email));
        form.addView(email);

        feedbackPage.addView(form);
        return feedbackPage;
    }

    private void showTab(boolean faq) {
        faqTab.setTextColor(faq ? COLOR_TAB_ON : COLOR_TAB_OFF);
        feedbackTab.setTextColor(faq ? COLOR_TAB_OFF : COLOR_TAB_ON);
        feedbackPage.setVisibility(faq ? View.GONE : View.VISIBLE);
        // Switching tabs always closes an open answer, so coming back to the FAQ tab shows the
        // list.
        answerPage.setVisibility(View.GONE);
        faqPage.setVisibility(faq ? View.VISIBLE : View.GONE);
        // The request runs on the first FAQ showing, and again on later showings only if earlier
        // loads failed.
        if (faq && !faqLoaded) {
            loadFaq();
        }
    }

    private void loadFaq() {
        // Prevents a duplicate request when tab switches or tip taps arrive while one is already
        // running.
        if (faqLoading) {
            return;
        }
        faqLoading = true;
        faqTip.setText(StringTable.getString(StringKey.loading));
        faqTip.setVisibility(View.VISIBLE);
        new FaqTask(activity, intent).start(new CancelableCallback() {
            @Override
            public void onComplete(int errCode, String errMsg, JSONObject content) {
                // Reset first so every outcome, success or failure, allows a later call.
                faqLoading = false;
                JSONArray data = null;
                // Success needs no task error, a non-null body and an error_code of 0 in it; a
                // missing error_code counts as -1, and a missing data array also counts as
                // failure.
                if (errCode == 0 && content != null && content.optInt("error_code", -1) == 0) {
                    data = content.optJSONArray("data");
                }
                if (data == null) {
                    faqTip.setText(StringTable.getString(StringKey.loading_error_tips));
                    return;
                }
                // Set before the lists are refilled, so even an empty result stops further
                // automatic or tip-triggered loads.
                faqLoaded = true;
                questions.clear();
                answers.clear();
                // Entries that are not objects or have an empty question are skipped as a pair,
                // and a missing answer becomes an empty string, so the two lists stay aligned.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null && !TextUtils.isEmpty(item.optString("question"))) {
                        questions.add(item.optString("question"));
                        answers.add(item.optString("answer"));
                    }
                }
                ((StringListAdapter) faqList.getAdapter()).notifyDataSetChanged();
                // With no usable entries the tip stays visible with its own text, and tapping it
                // no longer reloads.
                if (questions.isEmpty()) {
                    faqTip.setText("暂无常见问题");
                } else {
                    faqTip.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showAnswer(int position) {
        // Positions outside the current questions list are ignored.
        if (position < 0 || position >= questions.size()) {
            return;
        }
        answerTitle.setText((String) questions.get(position));
        answerText.setText((String) answers.get(position));
        faqPage.setVisibility(View.GONE);
        answerPage.setVisibility(View.VISIBLE);
    }

    private void submitFeedback() {
        String question = questionEdit.getText().toString();
        // Text that is only whitespace is rejected, though the untrimmed text is what gets sent.
        if (TextUtils.isEmpty(question.trim())) {
            ToastUtil.show(activity, "请描述您遇到的问题");
            return;
        }
        // The button stays disabled until the callback runs, so repeated taps cannot post the same
        // feedback twice.
        sendButton.setEnabled(false);
        LoadingDialog.INSTANCE.show(activity, StringTable.getString(StringKey.cservice_msg_sending), false);
        new PostFeedbackTask(activity, intent).start(new CancelableCallback() {
            @Override
            public void onComplete(int errCode, String errMsg, JSONObject content) {
                LoadingDialog.INSTANCE.dismiss(false);
                sendButton.setEnabled(true);
                // On success the description and both pictures are cleared, but the contact field
                // keeps its value for the next submission.
                if (errCode == 0 && content != null && content.optInt("error_code", -1) == 0) {
                    ToastUtil.show(activity, "提交成功，客服会尽快回复您");
                    questionEdit.setText("");
                    primaryPicture.clear();
                    secondaryPicture.clear();
                } else if (errCode == 0) {
                    // A response that arrived but reported failure is logged with its body before
                    // the failure toast.
                    SupportLog.logError("CServiceMainLayout", "feedback failed: ", content);
                    ToastUtil.show(activity, StringTable.getString(StringKey.cservice_msg_send_failure));
                }
            }
        }, contactEdit.getText().toString(), question, primaryPicture.path, secondaryPicture.path);
    }

    /**
     * 选好的第一张截图
     */
    public void onPrimaryFileChosen(String path) {
        // The path is checked in setPicture; a rejected file leaves the earlier picture in place.
        primaryPicture.setPicture(path);
    }

    /**
     * 选好的第二张截图
     */
    public void onSecondaryFileChosen(String path) {
        secondaryPicture.setPicture(path);
    }

    /**
     * @return 是否处理了返回键(答案页返回问题列表)
     */
    public boolean handleBack() {
        // Returns true only while the answer page is open, going back to the list; in every other
        // state the caller's own back handling runs.
        if (answerPage.getVisibility() == View.VISIBLE) {
            answerPage.setVisibility(View.GONE);
            faqPage.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * 一张截图: 缩略图和文件名, "添加截图"/"更换图片", "删除图片"
     */
    private static class PictureSlot {
        private final Activity activity;
        private final int requestCode;
        private final LinearLayout view;
        private final ImageView thumb;
        private final TextView name;
        private final Button pick;
        private final Button delete;
        /**
         * Set only after a file passes every check in setPicture and reset to null by clear, so it
         * is either null or a checked path.
         */
        private String path;

        PictureSlot(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
            view = new LinearLayout(activity);
            view.setOrientation(HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int size = DeviceInfoUtil.dip2px(activity, 48f);
            thumb = new ImageView(activity);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(thumb, new LayoutParams(size, size));
            name = new TextView(activity);
            name.setTextColor(0xFF666666);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            view.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            pick = new Button(activity);
            pick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose();
                }
            });
            view.addView(pick);
            delete = new Button(activity);
            delete.setText(StringTable.getString(StringKey.topic_del_img_btn));
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                }
            });
            view.addView(delete);
            // Called once here to put the slot in its empty state, with the add label and the
            // delete button hidden.
            clear();
        }

        private void choose() {
            Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            picker.setType("image/*");
            try {
                // Any exception from launching the picker, such as no app handling the intent, is
                // logged instead of ending the screen.
                activity.startActivityForResult(picker, requestCode);
            } catch (Exception e) {
                SupportLog.logError("CServiceMainLayout", e.toString());
            }
        }

        /**
         * 检查后用作截图: 须存在, 为 jpg/jpeg/gif/png, 不超过5MB
         */
        void setPicture(String file) {
            File f = TextUtils.isEmpty(file) ? null : new File(file);
            // A null or empty path, or a path that is not a regular file, is rejected first; every
            // rejection returns before path changes, so the earlier picture stays.
            if (f == null || !f.isFile()) {
                ToastUtil.show(activity, StringTable.getString(StringKey.topic_img_not_exist_tips));
                return;
            }
            // The extension check ignores case, so "shot.PNG" passes, while a name without one of
            // the four extensions fails whatever the file holds.
            String lower = file.toLowerCase();
            if (!lower.endsWith(".jpg") && !lower.endsWith(".jpeg") && !lower.endsWith(".gif") && !lower.endsWith(".png")) {
                ToastUtil.show(activity, StringTable.getString(StringKey.topic_img_type_error_tips));
                return;
            }
            if (f.length() > MAX_PICTURE_SIZE) {
                ToastUtil.show(activity, StringTable.getString(StringKey.topic_img_over_limit_tips));
                return;
            }
            path = file;
            // The path is kept even when decoding fails; only the thumbnail is hidden in that
            // case.
            Bitmap bitmap = BitmapUtils.decodeFile(file, true);
            thumb.setImageBitmap(bitmap);
            thumb.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
            name.setText(f.getName());
            pick.setText(StringTable.getString(StringKey.topic_change_img_btn));
            delete.setVisibility(View.VISIBLE);
        }

        void clear() {
            path = null;
            thumb.setImageBitmap(null);
            thumb.setVisibility(View.GONE);
            name.setText("");
            // Resets the pick button to its add label, replacing the change label set by
            // setPicture.
            pick.setText("添加截图");
            delete.setVisibility(View.GONE);
        }
    }
}
