/*
 * Runs a login screen inside a host activity by switching among lazily built dialog views under
 * one integer view state. run() either hands off to OfflineLoginLayer or prepares the intent,
 * orientation and AccountManager, then installs LoginControl as the activity's lifecycle handler.
 * LoginControl's onCreateControl builds the layout, shows nothing (state 0) and binds the account
 * service, whose callback re-enters setViewState for state 2. Dialogs move the screen by calling
 * changeState through LayerCallback. The back key and activity results are then routed according
 * to getState().
 */
package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.ModuleInterface;
import com.qihoo.gamecenter.sdk.common.util.BackgroundUtil;
import com.qihoo.gamecenter.sdk.common.web.WebViewUtil;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControlEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginConstants;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountManager;
import com.qihoo.gamecenter.sdk.login.plugin.account.StatusCallback;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.AppStoreUpdater;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LayerCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.PhoneRegistedDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ViewIds;
import com.qihoo.gamecenter.sdk.login.plugin.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Serves as the activity module entry point (run), the account-state listener and the
 * LayerCallback that child dialogs receive as "this". Every field below is filled in run() or
 * later. The LoginControl callbacks rely on run() having completed its non-offline branch first.
 */
public class LoginLayer implements ModuleInterface.ActivityModule, AccountManager.AccountStateListener, LayerCallback {
    /**
     * Host activity set in run(); used as the Context for every view built here and as the target
     * of setContentView and finish.
     */
    private Activity activity;
    /**
     * Root view passed to setContentView. It holds the bottom button bar, the centered content
     * container, both progress views and, while open, the web view.
     */
    private ResizeRelativeLayout mainLayout;
    /**
     * Centered container for most dialogs. Each dialog is added once by its ensure method and
     * afterwards only shown or hidden.
     */
    private LinearLayout contentLayout;
    /**
     * Created on the first state 2 or 4 and then kept. The back handler and the guardianship
     * button both query its busy flag.
     */
    private LoginInputDialog loginInputDialog;
    /**
     * The dialog fields below stay null until a state first needs them, which is why hideDialog
     * checks for null.
     */
    private AutoLoginProgress autoLoginProgress;
    private FindPasswordDialog findPasswordDialog;
    private SetPasswordDialog setPasswordDialog;
    private PhoneRegistedDialog phoneRegistedDialog;
    /**
     * noSimDialog, noPhoneNumDialog and defaultRegisterDialog are three instances of one class,
     * told apart by the type string passed at construction. State 7 picks one of them by the
     * "dlgtype" parameter.
     */
    private UseOtherPhoneNumRegDialog noSimDialog;
    private UseOtherPhoneNumRegDialog noPhoneNumDialog;
    private UseOtherPhoneNumRegDialog defaultRegisterDialog;
    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;
    private FindPasswordInputDlg findPasswordInputDialog;
    private ResetPwdWithSmsCode resetPwdWithSmsCodeDialog;
    private ResetPwdWithoutSmsCode resetPwdWithoutSmsCodeDialog;
    private OneKeyLoginDlg oneKeyLoginDialog;
    /**
     * Progress view shared by every dialog that gets it through setManualLoginProgress. hideDialog
     * hides it on every call, so any state switch clears it.
     */
    private ManualLoginProgress manualLoginProgress;
    /**
     * Visible only after states 2 and 4; every other shown state sets it to GONE.
     */
    private Button guardianshipButton;
    /**
     * Non-null only while the guardianship page is on screen. The back handler uses that to decide
     * whether to close the page first.
     */
    private WebView webView;
    /**
     * Launch intent from run(). Dialogs read its extras, relaunches copy them, and the
     * "bind_target" extra is added and removed as the account service connects and disconnects.
     */
    private Intent loginIntent;
    private ResourceLoader styleHelper;
    private LinearLayout bottomLayout;
    private String sdkVersion;
    private boolean isLandscape;
    private AccountManager accountManager;
    /**
     * Taken in run() and used only to log elapsed time in later steps.
     */
    private long startTimeMillis;
    /**
     * Last state accepted by setViewState; starts at 0. Service-status updates for state 2 leave
     * it unchanged.
     */
    private int viewState = 0;
    /**
     * View shown for the current state. refreshCurrentDialog and hideCurrentDialog act on it, and
     * state 0 sets it to null.
     */
    private LoginDialog currentDialog = null;

    /**
     * Receives the host activity's lifecycle, back-key and result callbacks once run() installs it
     * through setActivityControl.
     */
    private class LoginControl extends ActivityControlEx {
        /**
         * True from onCreateControl until the first onResumeControl. This keeps the resume that
         * follows creation from connecting the account service a second time.
         */
        private boolean controlCreated;

        public LoginControl(ActivityHost activity) {
            super(activity);
        }

        /**
         * Relaunches this same activity class with request code 103, so its result comes back to
         * the 103 branch of onActivityResultControl.
         */
        private void launchLoginActivity(Intent data) {
            // Works on a clone so the caller's result intent is not changed. The launch extras are
            // then merged in, and for keys present in both the launch value wins.
            Intent intent = (Intent)data.clone();
            intent.putExtras(loginIntent.getExtras());
            intent.setClass(activity, activity.getClass());
            intent.putExtra("function_code", ModuleTable.LOGIN_RELAUNCH);
            activity.startActivityForResult(intent, 103);
        }

        /**
         * Reports the cancel result through the host's callback, then finishes the activity.
         */
        private void finishWithCallback() {
            ((CallbackActivity)activity).execCallback(LoginConstants.LoginCancel.CANCEL_RESULT);
            activity.finish();
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            LoginLog.debug("LoginLayer", "requestCode=" + requestCode + " resultCode=" + resultCode);

            switch (requestCode) {
            case 102:
                refreshCurrentDialog();
                // Declared here and reused by case 103, because all cases of a switch share one
                // scope.
                String loginName = null;
                String loginPwd = null;
                String loginType = null;
                if (data != null) {
                    // For request 102, result 102 asks for a relaunch and result 101 carries
                    // credentials. Any other result code, or null data, only triggers the refresh.
                    if (resultCode == 102) {
                        launchLoginActivity(data);
                    } else if (resultCode == 101) {
                        loginName = data.getStringExtra("login_name");
                        loginPwd = data.getStringExtra("login_pwd");
                        loginType = data.getStringExtra("login_type");

                        // Credentials go to state 2 as show() parameters of the login input
                        // dialog. changeState passes service state -1, so the input is actually
                        // shown rather than only notified.
                        HashMap<String, String> progressParams = new HashMap();
                        progressParams.put("login_name", loginName);
                        progressParams.put("login_pwd", loginPwd);
                        progressParams.put("login_type", loginType);

                        changeState(2, progressParams);
                        // Keeps the soft keyboard hidden on return and lets the window resize when
                        // it does open.
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                                .LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
                break;
            case 103:
                // Request 103 is the relaunch from launchLoginActivity. Unlike 102, any result
                // code with non-null data is treated as a credential result.
                refreshCurrentDialog();
                if (data != null) {
                    loginName = data.getStringExtra("login_name");
                    loginPwd = data.getStringExtra("login_pwd");
                    loginType = data.getStringExtra("login_type");

                    HashMap<String, String> progressParams = new HashMap();
                    progressParams.put("login_name", loginName);
                    progressParams.put("login_pwd", loginPwd);
                    progressParams.put("login_type", loginType);

                    changeState(2, progressParams);
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                            .LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onBackPressedControl() {
            LoginLog.debug("LoginLayer", "mWebView is " + webView);
            // Back first closes the guardianship web page if it is showing
            if (webView != null) {
                // Detaches the page before destroying it. An auto login paused by the guardianship
                // button in state 4 is resumed here so it can continue.
                mainLayout.removeView(webView);
                if (accountManager.isLoginPaused()) {
                    accountManager.resumeLogin();
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } else {
                // Starts true, so state 0 and any state not listed fall through to the superclass
                // back handling.
                boolean doSuper = true;
                switch (getState()) {
                case 0:
                    break;
                case 1:
                    finishWithCallback();
                case 4:
                    doSuper = false;
                    break;
                // States 2 and 12 ignore back while the input dialog is busy; otherwise they
                // cancel and finish. If the input dialog was never created, the default handling
                // runs instead.
                case 2:
                case 12:
                    if (loginInputDialog != null) {
                        if (loginInputDialog.isBusy()) {
                            doSuper = false;
                            break;
                        }
                        finishWithCallback();
                        doSuper = false;
                    } else {
                        doSuper = true;
                    }
                    break;
                // Registered-phone state lets its dialog handle back itself and never falls
                // through.
                case 6:
                    if (phoneRegistedDialog != null) {
                        phoneRegistedDialog.onBackPressed();
                    }
                    doSuper = false;
                    break;
                // Find-password, set-password, registration, SMS and reset states all return to
                // the login input (state 2) instead of leaving.
                case 3:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    changeState(2, null);
                    doSuper = false;
                    break;
                }

                if (doSuper) {
                    super.onBackPressedControl();
                }
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            LoginLog.debug("LoginLayer", "onCreateControl COST=" + (System.currentTimeMillis() - startTimeMillis));
            // The background is applied unless "ui_bg_invalid" is true; a missing extra counts as
            // false.
            boolean needBg = !loginIntent.getBooleanExtra("ui_bg_invalid", false);
            if (needBg) {
                String bg = loginIntent.getStringExtra("ui_background_pictrue");
                BackgroundUtil.setBackground(bg);
            }
            initLayout();
            connectAccountService();
            controlCreated = true;
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            LoginLog.debug("LoginLayer", "onDestroyControl");
            unbindAccountService();
        }

        @Override
        public void onPauseControl() {
            LoginLog.debug("LoginLayer", "onPauseControl");
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            LoginLog.debug("LoginLayer", "onResumeControl");

            if ((getState() == 1) && !controlCreated) {
                connectAccountService();
            }

            if (controlCreated) {
                controlCreated = false;
            }
        }
    }

    /**
     * Hides the given dialog if it exists and always hides the shared manual progress. Every state
     * change therefore clears a running progress indicator.
     */
    private void hideDialog(LoginDialog dialog) {
        if (null != dialog) {
            dialog.hide();
        }

        if (null != manualLoginProgress) {
            manualLoginProgress.hide();
        }
    }

    /**
     * The callback chooses its branch by whether getService() returns a service. If bound, the
     * input dialog is told and "bind_target" is set to 1; if not, the input dialog gets no account
     * list. Both calls pass a service state, so viewState does not change.
     */
    private void connectAccountService() {
        accountManager.connectService(new StatusCallback() {
            @Override
            public void onResult(boolean success) {
                if (accountManager.getService() != null) {
                    setViewState(2, 2, null);
                    loginIntent.putExtra("bind_target", 1);
                } else {
                    LoginLog.debug("LoginLayer", "无法绑定助手服务，将使用SDK登录注册。");
                    setViewState(2, 1, null);
                }
            }

            @Override
            public void onDone() {
                // Removes "bind_target" when the connection attempt completes, so the extra exists
                // only in between.
                loginIntent.removeExtra("bind_target");
            }
        });
        LoginLog.debug("LoginLayer", "end tryToConnectAccountService COST=" + (System.currentTimeMillis() - startTimeMillis));
    }

    /**
     * Counterpart of connectAccountService, called from onDestroyControl.
     */
    private void unbindAccountService() {
        accountManager.disconnectService();
        loginIntent.removeExtra("bind_target");
    }

    /**
     * The manual progress must exist before any dialog is created, because the ensure methods pass
     * it on. State 0 then hides every dialog and the guardianship button.
     */
    private void initLayout() {
        createMainLayout();
        ensureManualLoginProgress();

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        changeState(0, null);
    }

    /**
     * Builds the root view and sets it as content. The bottom bar is added first, and the centered
     * content container after it, so the container is drawn above the bar.
     */
    private void createMainLayout() {
        mainLayout = new ResizeRelativeLayout(activity);
        // The id comes from the enum ordinal; the bottom bar's BELOW rule refers to this same id.
        mainLayout.setId(ViewIds.MAIN_LAYOUT_ID.ordinal());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(rlp);
        createGuardianshipTip();
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(rlp);
        mainLayout.addView(contentLayout);
        activity.setContentView(mainLayout);
    }

    /**
     * Creates the input dialog once and wraps it in a ScrollView inside the content container. A
     * drag on the scroll panel hides the keyboard, and returning false lets the scroll still
     * happen.
     */
    private void ensureLoginInputDialog() {
        if (null == loginInputDialog) {
            loginInputDialog = new LoginInputDialog(activity, sdkVersion, loginIntent, this);
            loginInputDialog.setMainLayoutParent(mainLayout);
            loginInputDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            // -2 is WRAP_CONTENT for both dimensions; the other ScrollView wrappers below use the
            // same value.
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            wPanel.addView(loginInputDialog);
            wPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        loginInputDialog.hideKeyboard();
                    }
                    return false;
                }
            });
            contentLayout.addView(wPanel);
        }
    }

    /**
     * Created hidden and added directly to the root view, not to the content container, so it can
     * cover the whole screen when shown.
     */
    private void ensureManualLoginProgress() {
        if (null == manualLoginProgress) {
            manualLoginProgress = new ManualLoginProgress(activity, sdkVersion);
            manualLoginProgress.hide();
            mainLayout.addView(manualLoginProgress);
        }
    }

    /**
     * Also added to the root view rather than the content container.
     */
    private void ensureAutoLoginProgress() {
        if (null == autoLoginProgress) {
            autoLoginProgress = new AutoLoginProgress(activity, loginIntent, sdkVersion, this);
            mainLayout.addView(autoLoginProgress);
        }
    }

    /**
     * Added to the content container without a ScrollView wrapper.
     */
    private void ensureFindPasswordDialog() {
        if (null == findPasswordDialog) {
            findPasswordDialog = new FindPasswordDialog(activity, sdkVersion, loginIntent, this);
            contentLayout.addView(findPasswordDialog);
        }
    }

    /**
     * Scrollable like the input dialog, but with no keyboard-hiding touch listener.
     */
    private void ensureSetPasswordDialog() {
        if (null == setPasswordDialog) {
            setPasswordDialog = new SetPasswordDialog(activity, sdkVersion, loginIntent, this);
            setPasswordDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,-2));
            wPanel.addView(setPasswordDialog);
            contentLayout.addView(wPanel);
        }
    }

    private void ensurePhoneRegistedDialog() {
        if (null == phoneRegistedDialog) {
            phoneRegistedDialog = new PhoneRegistedDialog(activity, sdkVersion, loginIntent, this);
            phoneRegistedDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,  -2));
            wPanel.addView(phoneRegistedDialog);
            contentLayout.addView(wPanel);
        }
    }

    /**
     * Instance built with the "nosim" type; state 7 shows it when "dlgtype" equals "nosim".
     */
    private void ensureNoSimDialog() {
        if (null == noSimDialog) {
            noSimDialog = new UseOtherPhoneNumRegDialog(activity, sdkVersion, loginIntent, this, "nosim");
            noSimDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,  -2));
            wPanel.addView(noSimDialog);
            contentLayout.addView(wPanel);
        }
    }

    /**
     * Instance built with the "nophonenum" type, chosen by the matching "dlgtype".
     */
    private void ensureNoPhoneNumDialog() {
        if (null == noPhoneNumDialog) {
            noPhoneNumDialog = new UseOtherPhoneNumRegDialog(activity, sdkVersion, loginIntent, this, "nophonenum");
            noPhoneNumDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,  -2));
            wPanel.addView(noPhoneNumDialog);
            contentLayout.addView(wPanel);
        }
    }

    /**
     * Instance built with the "360register" type; state 7 falls back to it when "dlgtype" is
     * missing or unmatched.
     */
    private void ensureDefaultRegisterDialog() {
        if (null == defaultRegisterDialog) {
            defaultRegisterDialog = new UseOtherPhoneNumRegDialog(activity, sdkVersion, loginIntent, this, "360register");
            defaultRegisterDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,  -2));
            wPanel.addView(defaultRegisterDialog);
            contentLayout.addView(wPanel);
        }
    }

    /**
     * Added without a ScrollView, like the two reset dialogs and the one-key dialog below.
     */
    private void ensureRegWaitSmsCodeDialog() {
        if (null == regWaitSmsCodeDialog) {
            regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(activity, sdkVersion, loginIntent, this);
            regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
            contentLayout.addView(regWaitSmsCodeDialog);
        }
    }

    private void ensureFindPasswordInputDialog() {
        if (null == findPasswordInputDialog) {
            findPasswordInputDialog = new FindPasswordInputDlg(activity, sdkVersion, loginIntent, this);
            findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);
            ScrollView wPanel = new ScrollView(activity);
            wPanel.setLayoutParams(new FrameLayout.LayoutParams(-2,  -2));
            wPanel.addView(findPasswordInputDialog);
            contentLayout.addView(wPanel);
        }
    }

    private void ensureResetPwdWithSmsCodeDialog() {
        if (null == resetPwdWithSmsCodeDialog) {
            resetPwdWithSmsCodeDialog = new ResetPwdWithSmsCode(activity, sdkVersion, loginIntent, this);
            resetPwdWithSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
            contentLayout.addView(resetPwdWithSmsCodeDialog);
        }
    }

    private void ensureResetPwdWithoutSmsCodeDialog() {
        if (null == resetPwdWithoutSmsCodeDialog) {
            resetPwdWithoutSmsCodeDialog = new ResetPwdWithoutSmsCode(activity, sdkVersion, loginIntent, this);
            resetPwdWithoutSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
            contentLayout.addView(resetPwdWithoutSmsCodeDialog);
        }
    }

    private void ensureOneKeyLoginDialog() {
        if (null == oneKeyLoginDialog) {
            oneKeyLoginDialog = new OneKeyLoginDlg(activity, sdkVersion, loginIntent, this);
            oneKeyLoginDialog.setManualLoginProgress(manualLoginProgress);
            contentLayout.addView(oneKeyLoginDialog);
        }
    }

    /**
     * Builds the bottom bar and its button. The bar has no bottom margin in landscape and a 7dp
     * margin in portrait. The button is visible only after states 2 and 4, both of which create
     * the input dialog, so the click handler can read its busy flag.
     */
    private void createGuardianshipTip() {
        bottomLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams btTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btTextParams.addRule(RelativeLayout.BELOW, ViewIds.MAIN_LAYOUT_ID.ordinal());
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (isLandscape) {
            btTextParams.setMargins(0, 0, 0, 0);
        } else {
            btTextParams.setMargins(0, 0, 0, Utils.dpToPx(activity, 7.0F));
        }

        bottomLayout.setLayoutParams(btTextParams);
        guardianshipButton = new Button(activity);
        guardianshipButton.setText(LoginStrings.getString(LoginStrings.LoginStringKey.login_parent_guardianship_tip));
        guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.textSize12);
        int padding_TB = Utils.dpToPx(activity, 5.0F);
        int padding_LR = Utils.dpToPx(activity, 10.0F);
        guardianshipButton.setPadding(padding_LR, padding_TB, padding_LR, padding_TB);
        guardianshipButton.setTextColor(Color.rgb(178, 174, 141));
        guardianshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During auto login the login is paused before the page is shown
                if (getState() == 4) {
                    // In the auto-login state the page opens only if the login can be paused. The
                    // back handler resumes it when the page closes.
                    if (!accountManager.canPauseLogin()) {
                        return;
                    } else {
                        accountManager.pauseLogin();
                        showWebPage();
                    }
                } else {
                    // In the other visible state the page opens only while the input dialog is not
                    // busy.
                    if (!loginInputDialog.isBusy()) {
                        showWebPage();
                    }
                }
            }
        });
        // Applies the button's background states through ResourceLoader using the resource
        // identifiers it expects.
        styleHelper.setViewBackgroundStates(guardianshipButton, -1073741803, -1073741802, -1073741802);
        bottomLayout.addView(guardianshipButton);
        mainLayout.addView(bottomLayout);
    }

    @SuppressLint({"NewApi"})
    private void showWebPage() {
        if (!Utils.checkNetworkAndToast(activity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected), sdkVersion)) {
            LoginLog.debug("LoginLayer", "net work inavailable return");
        } else {
            webView = new WebView(activity);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setVerticalScrollBarEnabled(false);
            // removeJavascriptInterface is only available from API 11, hence the version guard and
            // the NewApi suppression.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
            }
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            WebViewUtil.loadUrl(webView, "http://w.cdn.example/images/v2/wan/gamezone/day/2011/10/13/wcn/index.htm");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0F;
            mainLayout.addView(webView, lp);
        }
    }

    @Override
    public void reset() {
        changeState(0, null);
    }

    /**
     * Central view switch. Each visible-state case creates its target if needed, records it as
     * currentDialog, shows it, hides all the other dialogs and sets the guardianship button.
     * serviceState matters only for state 2: values 2 and 1 only notify the input dialog and leave
     * viewState alone. For example, in state 0, setViewState(2, 2, null) creates and notifies the
     * input dialog while getState() still returns 0.
     */
    public void setViewState(int state, int serviceState, Map<String, String> progressParams) {
        boolean stateChanged = true;
        switch (state) {
        case 0:
            currentDialog = null;
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 2:
            ensureLoginInputDialog();
            // 2: account service bound, 1: account service unavailable; neither changes the state
            if (serviceState == 2) {
                loginInputDialog.onAccountServiceBound();
                stateChanged = false;
            } else if (serviceState == 1) {
                loginInputDialog.setAccountList((LinkedList) null);
                stateChanged = false;
            } else {
                hideDialog(findPasswordDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(phoneRegistedDialog);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
                hideDialog(defaultRegisterDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdWithSmsCodeDialog);
                hideDialog(resetPwdWithoutSmsCodeDialog);
                hideDialog(oneKeyLoginDialog);
                currentDialog = loginInputDialog;
                loginInputDialog.show(progressParams);
                guardianshipButton.setVisibility(View.VISIBLE);
            }
            break;
        case 4:
            ensureAutoLoginProgress();
            ensureLoginInputDialog();
            // Without parameters, the auto-login view receives the username currently held by the
            // input dialog under "login_progress_username".
            if (null == progressParams) {
                progressParams = new HashMap();
                progressParams.put("login_progress_username", loginInputDialog.getUsername());
            }

            currentDialog = autoLoginProgress;
            // The target is shown before the others are hidden, and the input dialog is hidden
            // after being created.
            autoLoginProgress.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.VISIBLE);
            break;
        case 3:
            ensureFindPasswordDialog();
            currentDialog = findPasswordDialog;
            findPasswordDialog.show();
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 5:
            ensureSetPasswordDialog();
            currentDialog = setPasswordDialog;
            setPasswordDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 6:
            ensurePhoneRegistedDialog();
            currentDialog = phoneRegistedDialog;
            phoneRegistedDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 7:
            // Picks the registration variant from "dlgtype". With null parameters or any other
            // value, the default variant is shown and receives the same, possibly null, map.
            boolean found = false;
            if (null != progressParams) {
                String dlgtype = progressParams.get("dlgtype");
                if ("nosim".equals(dlgtype)) {
                    ensureNoSimDialog();
                    currentDialog = noSimDialog;
                    noSimDialog.show(progressParams);
                    hideDialog(noPhoneNumDialog);
                    hideDialog(defaultRegisterDialog);
                    found = true;
                } else if ("nophonenum".equals(dlgtype)) {
                    ensureNoPhoneNumDialog();
                    currentDialog = noPhoneNumDialog;
                    noPhoneNumDialog.show(progressParams);
                    hideDialog(noSimDialog);
                    hideDialog(defaultRegisterDialog);
                    found = true;
                }
            }

            if (!found) {
                ensureDefaultRegisterDialog();
                currentDialog = defaultRegisterDialog;
                defaultRegisterDialog.show(progressParams);
                hideDialog(noSimDialog);
                hideDialog(noPhoneNumDialog);
            }

            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 8:
            ensureRegWaitSmsCodeDialog();
            currentDialog = regWaitSmsCodeDialog;
            regWaitSmsCodeDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 9:
            ensureFindPasswordInputDialog();
            currentDialog = findPasswordInputDialog;
            findPasswordInputDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 10:
            ensureResetPwdWithSmsCodeDialog();
            currentDialog = resetPwdWithSmsCodeDialog;
            resetPwdWithSmsCodeDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 11:
            ensureResetPwdWithoutSmsCodeDialog();
            currentDialog = resetPwdWithoutSmsCodeDialog;
            resetPwdWithoutSmsCodeDialog.show(progressParams);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(oneKeyLoginDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        case 12:
            ensureOneKeyLoginDialog();
            currentDialog = oneKeyLoginDialog;
            // Always shown with null, whatever progressParams holds.
            oneKeyLoginDialog.show(null);
            hideDialog(loginInputDialog);
            hideDialog(autoLoginProgress);
            hideDialog(findPasswordDialog);
            hideDialog(setPasswordDialog);
            hideDialog(phoneRegistedDialog);
            hideDialog(noSimDialog);
            hideDialog(noPhoneNumDialog);
            hideDialog(defaultRegisterDialog);
            hideDialog(regWaitSmsCodeDialog);
            hideDialog(findPasswordInputDialog);
            hideDialog(resetPwdWithSmsCodeDialog);
            hideDialog(resetPwdWithoutSmsCodeDialog);
            guardianshipButton.setVisibility(View.GONE);
            break;
        // An unlisted value, such as the 1 the back and resume handlers test for, changes no view
        // but is still stored as the current state.
        default:
            stateChanged = true;
        }

        if (stateChanged) {
            viewState = state;
        }
    }

    @Override
    public void changeState(int state, Map<String, String> progressParams) {
        setViewState(state, -1, progressParams);
    }

    public void onActivityReady(Activity activity, String result) {
    }

    @Override
    public int getState() {
        return viewState;
    }

    @Override
    public void hideCurrentDialog() {
        if (null != currentDialog) {
            currentDialog.hide();
        }
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    /**
     * Lets the current view reload its contents; the result handler calls it before reading
     * returned data.
     */
    public void refreshCurrentDialog() {
        if (null != currentDialog) {
            currentDialog.refresh();
        }
    }

    /**
     * Does nothing until the input dialog has been created.
     */
    public void resetLoginInput() {
        if (null != loginInputDialog) {
            loginInputDialog.resetInput();
        }
    }

    @Override
    public void run(ActivityHost host, Intent intent) {
        LoginLog.debug("LoginLayer", "run() called");
        intent.putExtra("response_type", "token");
        // The "support_offline" extra, false when absent, is handed to
        // LoginCookieUtils.setDebugEnabled.
        boolean isEnableOfflineLogin = intent.getBooleanExtra("support_offline", false);
        LoginCookieUtils.setDebugEnabled(isEnableOfflineLogin);
        if (LoginCookieUtils.isLoggedIn() && !Utils.isNetworkAvailable((Activity) host)) {
            new OfflineLoginLayer().run(host, intent);
        } else {
            LoginCookieUtils.setTestMode(false);
            startTimeMillis = System.currentTimeMillis();
            loginIntent = intent;
            sdkVersion = LaunchParams.getInsdkVersion(loginIntent);
            // The host is cast to Activity here, and to CallbackActivity when the control is
            // installed below.
            activity = (Activity) host;
            styleHelper = ResourceLoader.getInstance(activity);
            AppStoreUpdater.getInstance(activity).checkUpdate();
            LoginLog.debug("LoginLayer", "保存数据");
            // A missing "screen_orientation" extra defaults to true, which is landscape here. The
            // same flag sets the bottom bar margin and is passed to AccountManager.
            isLandscape = loginIntent.getBooleanExtra("screen_orientation", true);
            Utils.setScreenOrientation(isLandscape, activity);
            // requestWindowFeature must come before setContentView, which happens later in
            // onCreateControl.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LoginLog.debug("LoginLayer", "设置横竖屏");
            accountManager = new AccountManager(activity, loginIntent);
            accountManager.setLandscape(isLandscape);
            // Auto login is switched off at start, and this layer becomes the account state
            // listener.
            accountManager.setAutoLogin(false);
            accountManager.setStateListener(this);
            LoginLog.debug("LoginLayer", "账号代理");

            // If installing the control throws, the error is only logged. The lifecycle callbacks
            // then never reach LoginControl, so no layout is built.
            try {
                ((CallbackActivity)activity).setActivityControl(new LoginControl((ActivityHost) activity));
            } catch (Exception e) {
                LoginLog.error("LoginLayer", "set control in run error!", e);
            }
            LoginLog.debug("LoginLayer", "转移控制权");
            Utils.checkNetworkAndToast(activity, LoginStrings.getString(LoginStrings.LoginStringKey.network_not_connected), sdkVersion);
            LoginLog.debug("LoginLayer", "网络检查提示");
        }
    }
}
