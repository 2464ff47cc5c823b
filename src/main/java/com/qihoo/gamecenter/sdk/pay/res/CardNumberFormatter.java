/*
 * Formats and checks bank card numbers typed into a CustEditText. digitsOf reduces any text to its
 * digits, and isCardNumber accepts 13 to 19 digits whose Luhn checksum is a multiple of ten.
 * applyFormat limits the field to digits and spaces and caps its length at the digit count plus
 * separators. It then adds a TextWatcher that regroups the text into blocks of four after every
 * edit and moves the cursor past spaces it adds or removes. The watcher carries the
 * replaced-character count from beforeTextChanged into afterTextChanged.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.EditorInfo;

import com.qihoo.gamecenter.sdk.common.view.CustEditText;

/**
 * Holds no state of its own; each applyFormat call adds a separate watcher with its own lastCount.
 */
public class CardNumberFormatter {

    private static CardNumberFormatter instance;

    private CardNumberFormatter() {

    }

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static CardNumberFormatter getInstance() {
        if (null == instance) {
            instance = new CardNumberFormatter();
        }
        return instance;
    }

    /**
     * @return 输入中的数字(去掉分组的空格)
     */
    public static String digitsOf(CharSequence input) {
        // A null input yields an empty string; for example "6222 0200" gives "62220200".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; input != null && i < input.length(); i++) {
            if (Character.isDigit(input.charAt(i))) {
                sb.append(input.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * 银行卡号: 13到19位数字, 末位为校验位(Luhn)
     */
    public static boolean isCardNumber(String digits) {
        // String.matches checks the whole string against ASCII digits, so a null, 12-digit or
        // spaced input is rejected before the checksum runs.
        if (digits == null || !digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        // Digits are walked from the right; i counts the position from the end, so every second
        // digit from the right, starting with the second, is doubled.
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                // A doubled digit above 9 has 9 subtracted, as with 7 → 14 → 5. "4111111111111111"
                // has seven doubled ones giving 14, the doubled leading 4 giving 8 and eight plain
                // ones giving 8, for 30, so it passes.
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    public void applyFormat(final CustEditText et, final int inputLength) {

        // The key listener accepts only digits and the space, so formatDigits only ever has to
        // drop spaces.
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // maximum length counts the digits plus one space after every group of four
        int seperatorCount = inputLength / 4;
        if ((inputLength % 4) == 0)
            seperatorCount--;
        int realLength = inputLength + seperatorCount;
        et.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(realLength),
        });
        et.updateInputState();
        et.updateDisplayState();

        et.addTextChangedListener(new TextWatcher() {

            // Number of characters the edit replaces; above zero for a deletion or replacement,
            // zero for a pure insertion.
            private int lastCount = 0;

            // Drops existing spaces and puts one before the 5th, 9th and later digits, so
            // "12345678 9" becomes "1234 5678 9".
            private String formatDigits(CharSequence inputDigits) {
                StringBuilder ret = new StringBuilder();
                int count = 0;
                for (int i = 0; i < inputDigits.length(); i++) {
                    if (inputDigits.charAt(i) == ' ')
                        continue;
                    if (count % 4 == 0 && count > 0)
                        ret.append(' ');
                    ret.append(inputDigits.charAt(i));
                    count++;
                }
                return ret.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without detaching first, setText below would call afterTextChanged again and
                // loop.
                et.removeTextChangedListener(this);
                int shiftPos = 0;
                String inputDigits = formatDigits(s);
                // actualLength is the text as edited, realLength the regrouped text; the cursor
                // position is still measured in the edited text.
                int actualLength = s.length();
                int realLength = inputDigits.length();
                int cursorPos = et.getSelectionStart();
                // move the cursor past spaces inserted or removed by the reformatting
                if (cursorPos == actualLength) {
                    shiftPos = realLength - actualLength;
                } else {
                    if (cursorPos < actualLength && cursorPos > 1) {
                        if (lastCount > 0) {
                            // After deleting one character, a space just left of the cursor in the
                            // new text makes it step back; deleting '5' from "1234 5678" leaves
                            // cursor 5 in "1234 678", whose index 4 is a space, so it goes to 4.
                            if (lastCount == 1) {
                                for (int i = 0; i < lastCount; i++) {
                                    if (inputDigits.charAt(cursorPos - 1 - i) == ' ')
                                        shiftPos--;
                                }
                            } else {
                                // Positions 5, 10 and 15 lie just past a group of four and its
                                // space in the regrouped text.
                                if (lastCount > 1 && (cursorPos % 5) == 0)
                                    shiftPos = -1;
                            }
                        } else if ((cursorPos % 5) == 0)
                            shiftPos = 1;
                    }
                }
                et.setText(inputDigits);
                et.setSelection(cursorPos + shiftPos);
                et.updateInputState();
                et.updateDisplayState();
                et.addTextChangedListener(this);
            }
        });

    }

}
