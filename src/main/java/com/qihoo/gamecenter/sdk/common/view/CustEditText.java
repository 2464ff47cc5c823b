/*
 * EditText that remembers the input type and IME options it last saw. updateInputState restarts
 * the active input method only after either value actually changes; updateDisplayState scrolls the
 * cursor into view and redraws after code edits the text.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入框: 输入方式(按键监听/输入类型/IME选项)或内容被程序修改后,
 * 由修改者调用 updateInputState() / updateDisplayState() 使输入法和显示跟上变化.
 */
public class CustEditText extends EditText {

    /**
     * Compared in updateInputState; because the constructor takes the first snapshot, a call
     * before any change does nothing.
     */
    private int lastInputType;

    private int lastImeOptions;

    public CustEditText(Context context) {
        super(context);
        lastInputType = getInputType();
        lastImeOptions = getImeOptions();
    }

    /**
     * 输入类型或IME选项变化后, 让正在为本输入框服务的输入法重新连接,
     * 以使用新的键盘(如只输入数字); 没有变化时不打扰输入法
     */
    public void updateInputState() {
        int inputType = getInputType();
        int imeOptions = getImeOptions();
        if (inputType == lastInputType && imeOptions == lastImeOptions) {
            return;
        }
        lastInputType = inputType;
        lastImeOptions = imeOptions;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A restart matters only when this view is the one the input method is currently serving.
        if (imm != null && imm.isActive(this)) {
            imm.restartInput(this);
        }
    }

    /**
     * 内容被程序修改后刷新显示: 光标保持在可见区域内, 并重绘
     */
    public void updateDisplayState() {
        int selection = getSelectionEnd();
        // getLayout is null before the first layout pass, and the selection is -1 when there is no
        // cursor; bringPointIntoView needs both to be valid.
        if (selection >= 0 && getLayout() != null) {
            bringPointIntoView(selection);
        }
        invalidate();
    }
}
