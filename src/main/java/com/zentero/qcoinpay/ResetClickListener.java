/*
 * Click handler that asks the owning reset page's listener for an SMS code of type
 * MOBILE_QCOIN_RESET for the page's phone.
 */
package com.zentero.qcoinpay;

import android.view.View;

final class ResetClickListener implements View.OnClickListener
{
    ResetClickListener(PayPasswordResetPage page)
    {
        this.owner = page;
    }

    @Override
    public final void onClick(View view)
    {
        this.owner.listener.requestSmsCode("MOBILE_QCOIN_RESET", this.owner.phone);
    }

	final PayPasswordResetPage   owner;
}
