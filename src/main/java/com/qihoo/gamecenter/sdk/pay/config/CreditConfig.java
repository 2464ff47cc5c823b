/*
 * Holds process-wide credit-card binding state in static fields: a success flag, a query flag and
 * the list of bound cards. It also refreshes that state from the server. checkPayState queries the
 * payment status with PayStatusTask and retries while the server reports a pending status. It then
 * maps the status to a refresh code for the caller and, when needed, starts GetBindCardsTask to
 * reload cards in the background. fetchBindCards and PayConfig.parseConfig write the same statics
 * through setBindSucc and setBindCards, so whichever finishes last wins.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.task.GetBindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CreditConfig {

    private static boolean bindSucc = false;
    private static boolean querySucc = false;

    /**
     * Guarded by its own monitor in setBindCards and getBindCards; getBindCards hands out a copy
     * instead of this list.
     */
    private static LinkedList bindCards = new LinkedList();

    public interface Callback {
        void onComplete(int refreshCode, String message);
    }

    /**
     * Reports to callback a refresh code of 0, 1 or 2 with the status text. Network or parse
     * failures and nonzero error codes give 2.
     */
    public static void checkPayState(final Context context,
                                     final String qid,
                                     final String accessToken,
                                     final String sessionKey,
                                     final Callback callback) {
        HttpAsyncTask.ResultListener<PayStatusTask.PayStatusResult> taskListener
                = new HttpAsyncTask.ResultListener<PayStatusTask.PayStatusResult>() {

            // Shared by every retried query, because each retry reuses this same listener
            // instance.
            private int retryCount = 0;

            @Override
            public void onResult(int code, String message,
                                 PayStatusTask.PayStatusResult result) {
                // Incremented before the status check, so the first result counts as 1. With the
                // limit of 5, at most five status queries run, and a fifth pending status falls
                // through to finish(false, 2, ...).
                retryCount++;
                if (code == 0 && result != null) {
                    // Local flag from this result that shadows the static field; it only decides
                    // whether cards are refetched.
                    boolean bindSucc = result.isBound();
                    int cardStatus = result.getStatusCode();
                    String statusText = result.getStatusText();
                    if (result.getErrorCode() == 0) {
                        switch (cardStatus) {
                            case 0:
                                // Example: a status that is not bound, with multi-bind refresh on
                                // and two cached cards, still triggers a card reload.
                                boolean needFetchCards = bindSucc
                                        || (PayConfig.isMultiBindRefresh() && CreditConfig.hasMultipleBindCards());
                                finish(needFetchCards, 0, statusText);
                                return;

                            // Pending status: query again with the same listener instead of
                            // finishing.
                            case 11:
                                if (retryCount < 5) {
                                    new PayStatusTask(context, this)
                                            .execute(new String[]{qid, accessToken});
                                    return;
                                }
                                break;

                            case 22:
                                finish(bindSucc, 2, statusText);
                                return;

                            default:
                                finish(bindSucc, 1, statusText);
                                return;
                        }
                    }
                    // Reached for a nonzero error code, or for status 11 after the retry limit.
                    finish(false, 2, statusText);
                } else
                    finish(false, 2, message);
            }

            // The caller is notified at once in both branches. The card reload started here
            // finishes later and only updates the static state.
            private void finish(boolean needFetchCards, int code, String message) {
                if (needFetchCards) {
                    new GetBindCardsTask(context, new HttpAsyncTask.ResultListener<GetBindCardsTask.Result>() {
                        @Override
                        public void onResult(int code, String message, GetBindCardsTask.Result result) {
                            boolean bindSucc = false;
                            if (code == 0 && result != null) {
                                if (result.getErrorCode() == 0) {
                                    bindSucc = true;
                                    setBindCards(result.getCards());
                                }
                            }
                            setBindSucc(bindSucc);
                        }
                    }).execute(new String[]{qid, accessToken, "pay_reload"});
                    // Runs without waiting for GetBindCardsTask, so the callback may see the old
                    // card list.
                    notifyCallback(code, message);
                } else {
                    notifyCallback(code, message);
                }
            }

            private void notifyCallback(int code, String message) {
                if (callback != null)
                    callback.onComplete(code, message);
            }
        };
        new PayStatusTask(context, taskListener)
                .execute(new String[]{qid, accessToken});
    }

    /**
     * Reloads the bound cards and updates the static flag and list before forwarding the raw
     * result to listener, so the listener already sees the new state. A failure clears the flag
     * but keeps the previous list.
     */
    public static void fetchBindCards(
            final Context context,
            String qid,
            String accessToken,
            String page,
            final HttpAsyncTask.ResultListener listener) {
        PayModuleLogger.logInfo("CreditConfig", "@CreditConfig: Get bind cards!");
        GetBindCardsTask getBindCardsTask = new GetBindCardsTask(context, new HttpAsyncTask.ResultListener<GetBindCardsTask.Result>() {
            @Override
            public void onResult(int code, String message, GetBindCardsTask.Result result) {
                boolean bindSucc = false;
                if (code == 0 && result != null) {
                    if (result.getErrorCode() == 0) {
                        bindSucc = true;
                        setBindCards(result.getCards());
                    }
                }
                setBindSucc(bindSucc);

                if (listener != null) {
                    listener.onResult(code, message, result);
                }
            }
        });
        getBindCardsTask.execute(new String[]{qid, accessToken, page});
    }

    public static void setBindCards(List cards) {
        synchronized (bindCards) {
            // Replaces rather than merges; a null list leaves the cache empty.
            bindCards.clear();
            if (cards != null) bindCards.addAll(cards);
        }
    }

    public static void setQuerySucc(boolean succ) {
        querySucc = succ;
    }

    public static boolean isQuerySucc() {
        return querySucc;
    }

    /**
     * Resets only the binding state; querySucc keeps its value.
     */
    public static void clear() {
        bindSucc = false;
        bindCards.clear();
    }

    public static void setBindSucc(boolean succ) {
        bindSucc = succ;
    }

    public static boolean isBindSucc() {
        return bindSucc;
    }

    public static ArrayList getBindCards() {
        ArrayList result = new ArrayList();
        synchronized (bindCards) {
            for (Object card : bindCards) {
                result.add(card);
            }
        }
        return result;
    }

    public static boolean hasMultipleBindCards() {
        // True only for two or more cached cards; checkPayState uses it to decide on a reload when
        // the status says the card is not bound.
        return bindCards.size() > 1;
    }
}
