/*
 * Builds the whole account-settings screen in code: a title bar with a close action over a body
 * frame that shows either the menu or one of five pages. Each page is created once, cached in
 * pages by menu index, and its data is reloaded from the network every time it is shown. The
 * records and feedback pages read server JSON through parseContent and errorMessage. When the
 * server reports the login as expired, checkLoginExpired hands control to ContainerActivity
 * instead of showing an error. shownPage records whether a page or the menu is visible, which
 * onBackPressed relies on.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconUtil;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PaySelectorGrid;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;
import com.qihoo.gamecenter.sdk.pay.task.CreditLevelTask;
import com.qihoo.gamecenter.sdk.pay.task.FeedbackListTask;
import com.qihoo.gamecenter.sdk.pay.task.GetBindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.task.QueryRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.SetRiskLimitTask;
import com.qihoo.gamecenter.sdk.pay.task.UnbindCreditCardTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户管理: 菜单(交易记录, 银行卡管理, 免密支付额度, 我的特权, 我的反馈)和所选的一页.
 * 启动参数 checked_menu 为直接打开的菜单序号("0"起); 返回键从一页回到菜单.
 */
public class AccountSettingMainContentView extends LinearLayout {

	private static final String TAG = "AccountSetting";

	/**
	 * Each index equals the position of its name in MENU_NAMES and its cached view in pages;
	 * showPage treats every index not listed in its switch as MENU_FEEDBACK.
	 */
	private static final int MENU_RECORD = 0;
	private static final int MENU_CARD = 1;
	private static final int MENU_LIMIT = 2;
	private static final int MENU_CREDIT = 3;
	private static final int MENU_FEEDBACK = 4;

	/**
	 * The order must match the MENU_* indexes. The strings are looked up once, when the class is
	 * loaded.
	 */
	private static final String[] MENU_NAMES = {
			StringTable.getString(StringTable.StringKey.account_recharge_record),
			StringTable.getString(StringTable.StringKey.manage_bind_bank_card),
			"免密支付额度",
			StringTable.getString(StringTable.StringKey.manage_my_right),
			"我的反馈" };

	/** 充值记录的筛选: 名称和请求的 Type */
	private static final String[][] RECORD_TYPES = {
			{ StringTable.getString(StringTable.StringKey.pay_all_record), "all" },
			{ StringTable.getString(StringTable.StringKey.pay_success_record), "success" },
			{ StringTable.getString(StringTable.StringKey.pay_fail_record), "fail" } };

	private final Activity activity;
	private final Intent intent;
	private final String qid;
	private final String accessToken;
	/**
	 * 12dp converted to pixels, used for every padding; half of it is used for the tighter rows.
	 */
	private final int pad;

	private final TextView titleView;
	private final FrameLayout body;
	private View menuView;
	/**
	 * Views are built lazily by showPage and reused. shownPage is -1 while the menu is showing.
	 */
	private final View[] pages = new View[MENU_NAMES.length];
	private int shownPage = -1;

	// 交易记录
	private PayRecordAdapter recordAdapter;
	/**
	 * The same list is grown by "more" loads and handed to the adapter; a fresh load clears it
	 * only after a successful response.
	 */
	private final ArrayList<PayRecord> records = new ArrayList<PayRecord>();
	private final TextView[] recordTypeViews = new TextView[RECORD_TYPES.length];
	/**
	 * The filter value sent as the "Type" extra; it always holds one of the RECORD_TYPES codes.
	 */
	private String recordType = "all";
	/**
	 * Server-reported total; while records.size() is below it, the "more" button stays visible.
	 */
	private int recordTotal;
	/**
	 * Incremented on every load. A response is used only if its captured number still equals this,
	 * so results from superseded requests are dropped.
	 */
	private int recordRequest;
	private TextView recordStatus;
	private Button recordMore;

	// 银行卡管理
	private TextView cardStatus;
	private LinearLayout cardList;

	// 免密支付额度
	private TextView limitStatus;
	private LinearLayout limitChoices;
	private Button limitSave;
	/**
	 * Both limits are in fen, as toYuanText divides by 100. currentLimit is the saved value and
	 * chosenLimit the grid selection that Save sends.
	 */
	private long currentLimit;
	private long chosenLimit;

	// 我的特权
	private TextView creditView;

	// 我的反馈
	private TextView feedbackStatus;
	private LinearLayout feedbackList;

	public AccountSettingMainContentView(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
		// qid and access_token are read once and passed to every task; they may be null if the
		// extras are absent.
		this.qid = intent.getStringExtra("qihoo_user_id");
		this.accessToken = intent.getStringExtra("access_token");
		this.pad = DeviceInfoUtil.dpToPx(activity, 12f);
		setOrientation(VERTICAL);
		setBackgroundColor(0xfff3f3f3);

		// 标题栏
		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setOrientation(HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0xff3b3b3b);
		titleBar.setPadding(pad, 0, pad, 0);
		titleView = createText("", 18f, Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleBar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView close = createText("关闭", 15f, Color.WHITE);
		close.setPadding(pad, pad, 0, pad);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountSettingMainContentView.this.activity.finish();
			}
		});
		titleBar.addView(close);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfoUtil.dpToPx(activity, 48f)));

		body = new FrameLayout(activity);
		// Height 0 with weight 1 lets the body take all the height left under the 48dp title bar.
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// checked_menu is trimmed and parsed: " 2 " opens the free-payment-limit page, while "abc"
		// logs a warning and "7" or "-1" fall through to the menu.
		int checked = -1;
		try {
			String menu = intent.getStringExtra("checked_menu");
			if (!TextUtils.isEmpty(menu)) {
				checked = Integer.parseInt(menu.trim());
			}
		} catch (NumberFormatException e) {
			PayModuleLogger.logWarn(TAG, "checked_menu --> ", e.toString());
		}
		if (checked >= 0 && checked < MENU_NAMES.length) {
			showPage(checked);
		} else {
			showMenu();
		}
	}

	/**
	 * 返回键: 一页回到菜单
	 *
	 * @return 是否已处理
	 */
	public boolean onBackPressed() {
		// Only a page is a level below the menu; from the menu the key is left to the caller.
		if (shownPage >= 0) {
			showMenu();
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------ 菜单

	private void showMenu() {
		// The menu is built on first use and reused. The account line shows qid, or nothing when
		// it is null.
		if (menuView == null) {
			LinearLayout menu = new LinearLayout(activity);
			menu.setOrientation(VERTICAL);
			TextView account = createText(StringTable.getString(StringTable.StringKey.account_360_name)
					+ (qid != null ? qid : ""), 15f, 0xff333333);
			account.setPadding(pad, pad, pad, pad);
			menu.addView(account);
			for (int i = 0; i < MENU_NAMES.length; i++) {
				final int page = i;
				TextView item = createText(MENU_NAMES[i], 16f, 0xff333333);
				item.setPadding(pad, pad, pad, pad);
				item.setBackgroundColor(Color.WHITE);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPage(page);
					}
				});
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// A 1-pixel gap lets the grey background show between the white rows as a divider.
				lp.bottomMargin = 1;
				menu.addView(item, lp);
			}
			menuView = menu;
		}
		// Resetting to -1 makes onBackPressed return false while the menu is visible.
		shownPage = -1;
		titleView.setText(StringTable.getString(StringTable.StringKey.account_setting));
		// The cached view must be detached from the body before it is added again, because a view
		// with a parent cannot be added to another one.
		body.removeAllViews();
		body.addView(menuView);
	}

	private void showPage(int page) {
		// A page is created only on its first visit; the default branch covers MENU_FEEDBACK.
		if (pages[page] == null) {
			switch (page) {
			case MENU_RECORD:
				pages[page] = createRecordPage();
				break;
			case MENU_CARD:
				pages[page] = createCardPage();
				break;
			case MENU_LIMIT:
				pages[page] = createLimitPage();
				break;
			case MENU_CREDIT:
				pages[page] = createCreditPage();
				break;
			default:
				pages[page] = createFeedbackPage();
				break;
			}
		}
		shownPage = page;
		titleView.setText(MENU_NAMES[page]);
		body.removeAllViews();
		body.addView(pages[page]);

		// Data is fetched on every visit, even when the page view is cached, so returning to a
		// page refreshes it.
		switch (page) {
		case MENU_RECORD:
			loadRecords(false);
			break;
		case MENU_CARD:
			loadCards();
			break;
		case MENU_LIMIT:
			loadLimit();
			break;
		case MENU_CREDIT:
			loadCredit();
			break;
		default:
			loadFeedback();
			break;
		}
	}

	// ------------------------------------------------------------ 交易记录

	private View createRecordPage() {
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(VERTICAL);

		LinearLayout types = new LinearLayout(activity);
		types.setOrientation(HORIZONTAL);
		types.setGravity(Gravity.CENTER_VERTICAL);
		types.setPadding(pad, pad / 2, pad, pad / 2);
		types.addView(createText(StringTable.getString(StringTable.StringKey.my_pay_record_text), 15f, 0xff666666));
		for (int i = 0; i < RECORD_TYPES.length; i++) {
			final String type = RECORD_TYPES[i][1];
			TextView t = createText(RECORD_TYPES[i][0], 15f, 0xff333333);
			t.setPadding(pad, pad / 2, pad, pad / 2);
			t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the filter already in use does nothing; any other filter reloads
					// from the first page.
					if (!type.equals(recordType)) {
						recordType = type;
						loadRecords(false);
					}
				}
			});
			recordTypeViews[i] = t;
			types.addView(t);
		}
		page.addView(types);

		recordStatus = createText("", 14f, 0xff999999);
		recordStatus.setPadding(pad, pad / 2, pad, pad / 2);
		page.addView(recordStatus);

		recordAdapter = new PayRecordAdapter(activity, intent);
		ListView list = new ListView(activity);
		list.setAdapter(recordAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleRecord(view, position);
			}
		});
		page.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// Hidden until onRecordsLoaded finds that fewer records are held than the server total.
		recordMore = new Button(activity);
		recordMore.setText("查看更多");
		recordMore.setVisibility(GONE);
		recordMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRecords(true);
			}
		});
		page.addView(recordMore, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return page;
	}

	/**
	 * 点一条记录: 展开它(同时收起展开着的那条), 再点收起
	 */
	private void toggleRecord(View view, int position) {
		// A position with no record is ignored.
		PayRecord record = recordAdapter.getRecord(position);
		if (record == null) {
			return;
		}
		// Tapping the expanded row again collapses it and clears the selection, so nothing stays
		// highlighted.
		if (recordAdapter.isItemExpanded(view)) {
			recordAdapter.collapseItem(view);
			record.setExpanded(false);
			recordAdapter.setSelectedPosition(-1);
			return;
		}
		// The previously expanded row is collapsed and every record's flag cleared before the new
		// row is expanded, so at most one is open.
		View expanded = recordAdapter.getExpandedView();
		if (expanded != null) {
			recordAdapter.collapseItem(expanded);
		}
		for (PayRecord r : records) {
			r.setExpanded(false);
		}
		recordAdapter.setSelectedPosition(position);
		recordAdapter.expandItem(view, position);
	}

	/**
	 * @param more true 接着已有的记录取下一页, false 从第一页重新取
	 */
	private void loadRecords(final boolean more) {
		for (int i = 0; i < RECORD_TYPES.length; i++) {
			// The active filter is shown in green and the others in dark grey.
			recordTypeViews[i].setTextColor(RECORD_TYPES[i][1].equals(recordType) ? 0xff019a35 : 0xff333333);
		}
		// For example, tapping "success" and then "fail" quickly gives requests 1 and 2; when the
		// first reply arrives recordRequest is already 2, so it is discarded.
		final int request = ++recordRequest;
		// Disabled so "more" cannot start overlapping page loads; the accepted response enables it
		// again.
		recordMore.setEnabled(false);
		recordStatus.setText(StringTable.getString(StringTable.StringKey.loading_tip));
		recordStatus.setVisibility(VISIBLE);

		// The filter travels to the task as an extra on the shared intent, so the intent keeps the
		// last filter used.
		intent.putExtra("Type", recordType);
		// When continuing, the count already held is passed (20 after one page of 20); a fresh
		// load passes 0.
		HistoryRecordTask task = new HistoryRecordTask(activity, more ? records.size() : 0, intent);
		task.setCallback(new HistoryRecordTask.HistoryCallback() {
			@Override
			public void onHistoryLoaded(String result) {
				if (request == recordRequest) {
					onRecordsLoaded(more, result);
				}
			}
		});
		task.execute(new String[0]);
	}

	private void onRecordsLoaded(boolean more, String result) {
		recordMore.setEnabled(true);
		JSONObject content = parseContent(result);
		// content must carry its own error_code of 0, and a missing one reads as -1, which counts
		// as failure. On a failure the old list stays on screen.
		if (content == null || content.optInt("error_code", -1) != 0) {
			// When the login has expired, ContainerActivity takes over and no error text is set.
			if (content == null || !checkLoginExpired(content)) {
				recordStatus.setText(errorMessage(result, content));
			}
			return;
		}
		// The list and selection are cleared only for a fresh load, and only after success, so a
		// failed refresh keeps what was shown.
		if (!more) {
			records.clear();
			recordAdapter.setSelectedPosition(-1);
		}
		JSONArray list = content.optJSONArray("records");
		for (int i = 0; list != null && i < list.length(); i++) {
			PayRecord record = PayRecord.fromJson(list.optJSONObject(i));
			// Entries that PayRecord.fromJson rejects are skipped without affecting the others.
			if (record != null) {
				records.add(record);
			}
		}
		// Without "total" the current size is used, which hides "more". With total 45 and 40
		// loaded, it stays visible.
		recordTotal = content.optInt("total", records.size());
		recordAdapter.setRecords(records);
		// The status line is reused as the empty-list hint and shown only when no record is left.
		recordStatus.setText(StringTable.getString(StringTable.StringKey.no_recharge_record));
		recordStatus.setVisibility(records.isEmpty() ? VISIBLE : GONE);
		recordMore.setVisibility(records.size() < recordTotal ? VISIBLE : GONE);
		PayModuleLogger.logInfo(TAG, "records --> ", records.size(), "/", recordTotal);
	}

	// ------------------------------------------------------------ 银行卡管理

	private View createCardPage() {
		ScrollView scroll = new ScrollView(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(VERTICAL);
		page.setPadding(pad, pad, pad, pad);
		page.addView(createText(StringTable.getString(StringTable.StringKey.bind_card_tips), 15f, 0xff666666));
		cardStatus = createText("", 14f, 0xff999999);
		cardStatus.setPadding(0, pad / 2, 0, pad / 2);
		page.addView(cardStatus);
		cardList = new LinearLayout(activity);
		cardList.setOrientation(VERTICAL);
		page.addView(cardList);
		scroll.addView(page);
		return scroll;
	}

	private void loadCards() {
		cardStatus.setText(StringTable.getString(StringTable.StringKey.loading_tip));
		cardStatus.setVisibility(VISIBLE);
		CreditConfig.fetchBindCards(activity, qid, accessToken, "user_query",
				new HttpAsyncTask.ResultListener<GetBindCardsTask.Result>() {
					@Override
					public void onResult(int code, String message, GetBindCardsTask.Result result) {
						// A transport error, a missing result or a non-zero server code all give
						// the same error text and keep the current rows.
						if (code != 0 || result == null || result.getErrorCode() != 0) {
							cardStatus.setText(StringTable.getString(StringTable.StringKey.loading_error_tips));
							return;
						}
						showCards(result.getCards());
					}
				});
	}

	/**
	 * Elements are cast to BindCardInfo. A null list shows the no-card hint and builds no rows.
	 */
	private void showCards(List cards) {
		// Old rows are removed first, so the reload after an unbind does not duplicate cards.
		cardList.removeAllViews();
		cardStatus.setText(StringTable.getString(StringTable.StringKey.bind_no_card_tips));
		cardStatus.setVisibility(cards == null || cards.isEmpty() ? VISIBLE : GONE);
		if (cards == null) {
			return;
		}
		for (Object o : cards) {
			final BindCardInfo card = (BindCardInfo) o;
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setBackgroundColor(Color.WHITE);
			row.setPadding(pad, pad, pad, pad);

			LinearLayout info = new LinearLayout(activity);
			info.setOrientation(VERTICAL);
			TextView bank = createText(card.getBankName() + " " + card.getCardTypeName(), 15f, 0xff333333);
			bank.setCompoundDrawablePadding(pad / 2);
			bank.setCompoundDrawablesWithIntrinsicBounds(BankIconUtil.getBankIcon(activity, card.getBankType()), null,
					null, null);
			info.addView(bank);
			info.addView(createText(String.format(StringTable.getString(StringTable.StringKey.bind_card_label),
					card.getCardLastNo()), 14f, 0xff666666));
			row.addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

			Button unbind = new Button(activity);
			unbind.setText(StringTable.getString(StringTable.StringKey.unbind_btn));
			unbind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmUnbind(card);
				}
			});
			row.addView(unbind);

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = 1;
			cardList.addView(row, lp);
		}
	}

	private void confirmUnbind(final BindCardInfo card) {
		LoadingDialog dialog = new LoadingDialog(activity);
		// One of two dialog style codes is chosen from the screen_orientation extra, which counts
		// as true when absent.
		dialog.setStyle(intent.getBooleanExtra("screen_orientation", true) ? 65282 : 65281);
		dialog.setTitle(StringTable.getString(StringTable.StringKey.unbind_btn));
		dialog.setMessage("确定解除绑定尾号" + card.getCardLastNo() + "的银行卡吗？", Gravity.CENTER,
				new FrameLayout.LayoutParams(DeviceInfoUtil.dpToPx(activity, 300f), FrameLayout.LayoutParams.WRAP_CONTENT));
		// Cancel has no listener, so it only closes the dialog.
		dialog.setLeftButton(StringTable.getString(StringTable.StringKey.cancel), null);
		dialog.setRightButton(StringTable.getString(StringTable.StringKey.confirm), new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbind(card);
			}
		});
		dialog.show();
	}

	private void unbind(BindCardInfo card) {
		// The loading dialog is dismissed in the callback whatever the outcome.
		PayDialogManager.INSTANCE.showLoading(activity, StringTable.getString(StringTable.StringKey.waiting_for_recharge));
		// The task gets qid, token, bind id and sub-bank code, in that order.
		new UnbindCreditCardTask(activity, new HttpAsyncTask.ResultListener<UnbindCreditCardTask.UnbindCreditCardResult>() {
			@Override
			public void onResult(int code, String message, UnbindCreditCardTask.UnbindCreditCardResult result) {
				PayDialogManager.INSTANCE.dismissLoading();
				if (code == 0 && result != null && result.isSuccess()) {
					ToastUtil.show(activity, StringTable.getString(StringTable.StringKey.unbind_success_tips));
					// The list is fetched again after a successful unbind, so the removed card
					// disappears; on failure the list is left as it was.
					loadCards();
				} else {
					ToastUtil.show(activity, StringTable.getString(StringTable.StringKey.unbind_fail_tips));
				}
			}
		}).execute(new String[] { qid, accessToken, card.getBindId(), card.getSubBankCode() });
	}

	// ------------------------------------------------------------ 免密支付额度

	private View createLimitPage() {
		ScrollView scroll = new ScrollView(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(VERTICAL);
		page.setPadding(pad, pad, pad, pad);
		page.addView(createText("使用已绑定的银行卡支付，单笔金额不超过免密额度时无需输入短信校验码。", 14f, 0xff666666));
		limitStatus = createText("", 15f, 0xff333333);
		limitStatus.setPadding(0, pad, 0, pad);
		page.addView(limitStatus);
		limitChoices = new LinearLayout(activity);
		limitChoices.setOrientation(VERTICAL);
		page.addView(limitChoices, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		limitSave = new Button(activity);
		limitSave.setText("保存");
		limitSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveLimit(chosenLimit);
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad;
		page.addView(limitSave, lp);
		scroll.addView(page);
		return scroll;
	}

	private void loadLimit() {
		// The cached limit is shown at once. The choices are cleared and Save disabled until the
		// server answer arrives; on failure only a toast appears and the cached value stays.
		currentLimit = PayPreferences.getUserResetVerifyLimit(activity);
		showCurrentLimit();
		limitChoices.removeAllViews();
		limitSave.setEnabled(false);
		new QueryRiskLimitTask(activity, new HttpAsyncTask.ResultListener<QueryRiskLimitTask.QueryRiskLimitResult>() {
			@Override
			public void onResult(int code, String message, QueryRiskLimitTask.QueryRiskLimitResult result) {
				if (code != 0 || result == null || !result.isSuccess()) {
					ToastUtil.show(activity, StringTable.getString(StringTable.StringKey.loading_error_tips));
					return;
				}
				// The server value replaces and re-caches the saved limit before the grid is
				// built.
				currentLimit = result.getPinAmount();
				PayPreferences.setUserResetVerifyLimit(activity, currentLimit);
				showCurrentLimit();
				showLimitChoices(result.getValidAmounts());
			}
		}).execute(new String[] { qid, accessToken });
	}

	private void showCurrentLimit() {
		limitStatus.setText("当前免密额度：" + toYuanText(currentLimit));
	}

	/**
	 * 可选的额度; 选中当前额度, 选了别的才能保存
	 */
	private void showLimitChoices(final long[] amounts) {
		limitChoices.removeAllViews();
		// Selection restarts at the saved limit, so Save stays off until a different amount is
		// picked.
		chosenLimit = currentLimit;
		limitSave.setEnabled(false);
		// An empty or null list builds no grid, and Save cannot be enabled.
		if (amounts == null || amounts.length == 0) {
			return;
		}
		String[] names = new String[amounts.length];
		int current = -1;
		// Finds the saved amount among the choices. For [10000, 20000, 50000] with 20000 saved,
		// index 1 is preselected; if none matches, nothing is.
		for (int i = 0; i < amounts.length; i++) {
			names[i] = toYuanText(amounts[i]);
			if (amounts[i] == currentLimit) {
				current = i;
			}
		}
		PaySelectorGrid grid = new PaySelectorGrid(activity);
		grid.setColumnCount(4);
		grid.setSelectorFactory(new PaySelectorGrid.SelectorFactory() {
			@Override
			public View createItemView(View boundChild, String itemName, int position) {
				// A recycled TextView is reused; otherwise a new one is created.
				TextView t = boundChild instanceof TextView ? (TextView) boundChild : createText("", 15f, 0xff333333);
				t.setText(itemName);
				t.setGravity(Gravity.CENTER);
				t.setBackgroundColor(Color.WHITE);
				return t;
			}

			@Override
			public boolean onItemSelected(View itemView, String itemName, int position) {
				itemView.setBackgroundColor(0xffd8f0dd);
				itemView.setSelected(true);
				chosenLimit = amounts[position];
				// Picking the saved amount again turns Save back off.
				limitSave.setEnabled(chosenLimit != currentLimit);
				return true;
			}

			@Override
			public Pair getSelectedInfo() {
				return null;
			}

			@Override
			public View getExtraView() {
				return null;
			}

			@Override
			public boolean onItemDeselected(View itemView, String itemName, int position) {
				itemView.setBackgroundColor(Color.WHITE);
				itemView.setSelected(false);
				return true;
			}
		});
		grid.bindData(names);
		if (current >= 0) {
			grid.selectItem(current);
		}
		limitChoices.addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void saveLimit(final long amount) {
		PayDialogManager.INSTANCE.showLoading(activity, StringTable.getString(StringTable.StringKey.waiting_for_recharge));
		new SetRiskLimitTask(activity, new HttpAsyncTask.ResultListener<SetRiskLimitTask.SetRiskLimitResult>() {
			@Override
			public void onResult(int code, String message, SetRiskLimitTask.SetRiskLimitResult result) {
				PayDialogManager.INSTANCE.dismissLoading();
				if (code == 0 && result != null && result.isSuccess()) {
					// Only after the server accepts is the new amount adopted, cached and Save
					// disabled; on failure currentLimit is unchanged.
					currentLimit = amount;
					PayPreferences.setUserResetVerifyLimit(activity, amount);
					showCurrentLimit();
					limitSave.setEnabled(false);
					ToastUtil.show(activity, "免密额度已设为" + toYuanText(amount));
				} else {
					// The server's message is preferred, then the task message; if both are empty,
					// a generic retry text is shown.
					String reason = result != null ? result.getErrorMsg() : message;
					ToastUtil.show(activity, "设置失败" + (TextUtils.isEmpty(reason) ? "，请稍后重试！" : "：" + reason));
				}
			}
		}).execute(new String[] { qid, accessToken, String.valueOf(amount) });
	}

	// ------------------------------------------------------------ 我的特权

	private View createCreditPage() {
		ScrollView scroll = new ScrollView(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(VERTICAL);
		page.setPadding(pad, pad, pad, pad);
		TextView head = createText("先玩后付", 16f, 0xff333333);
		head.setTypeface(Typeface.DEFAULT_BOLD);
		page.addView(head);
		creditView = createText("", 14f, 0xff666666);
		creditView.setPadding(0, pad / 2, 0, 0);
		creditView.setLineSpacing(0f, 1.4f);
		page.addView(creditView);
		scroll.addView(page);
		return scroll;
	}

	private void loadCredit() {
		creditView.setText(StringTable.getString(StringTable.StringKey.loading_tip));
		new CreditLevelTask(activity, new HttpAsyncTask.ResultListener<CreditLevelTask.CreditInfo>() {
			@Override
			public void onResult(int code, String message, CreditLevelTask.CreditInfo info) {
				// A transport failure or missing info shows the error text; a result that is not a
				// success means the feature is not opened.
				if (code != 0 || info == null) {
					creditView.setText(StringTable.getString(StringTable.StringKey.loading_error_tips));
				} else if (!info.isSuccess()) {
					creditView.setText("你尚未开通先玩后付。使用先玩后付支付，即可先玩游戏、后还款。");
				} else {
					creditView.setText("信用等级：" + info.getCreditLevel() + "级（" + info.getCreditMinLevel() + "-"
							+ info.getCreditMaxLevel() + "级）\n信用额度：" + info.getCreditLimit() + "元（最高"
							+ info.getCreditMaxLimit() + "元）\n可用额度：" + info.getCreditBalance() + "元\n账户余额："
							+ info.getAcctBalance() + "元\n绑定手机：" + info.getMobile() + "\n距还款日还有"
							+ info.getRepaymentDays() + "天，请到" + info.getRepaymentUrl() + "还款");
				}
			}
		}, true).execute(new String[] { qid, accessToken, null });
	}

	// ------------------------------------------------------------ 我的反馈

	private View createFeedbackPage() {
		ScrollView scroll = new ScrollView(activity);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(VERTICAL);
		page.setPadding(pad, pad, pad, pad);
		feedbackStatus = createText("", 13f, 0xff999999);
		page.addView(feedbackStatus);
		feedbackList = new LinearLayout(activity);
		feedbackList.setOrientation(VERTICAL);
		feedbackList.setPadding(0, pad / 2, 0, pad);
		page.addView(feedbackList);
		Button write = new Button(activity);
		write.setText("意见反馈");
		write.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QiHooPayHelper.startCustomerService(activity, intent, "1");
			}
		});
		page.addView(write, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scroll.addView(page);
		return scroll;
	}

	private void loadFeedback() {
		feedbackStatus.setText(StringTable.getString(StringTable.StringKey.loading_tip));
		new FeedbackListTask(activity, intent).start(new TaskCallback() {
			@Override
			public void onResult(String result, Context context) {
				JSONObject content = parseContent(result);
				if (content == null || content.optInt("error_code", -1) != 0) {
					if (content == null || !checkLoginExpired(content)) {
						feedbackStatus.setText(errorMessage(result, content));
					}
					return;
				}
				// Rows are replaced only after a successful response, so a failure keeps the old
				// list.
				feedbackList.removeAllViews();
				JSONArray list = content.optJSONArray("data");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item == null) {
						continue;
					}
					LinearLayout row = new LinearLayout(activity);
					row.setOrientation(HORIZONTAL);
					row.setBackgroundColor(Color.WHITE);
					row.setPadding(pad, pad, pad, pad);
					row.addView(createText(item.optString("question"), 14f, 0xff333333),
							new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
					// Status 2 shows the new-reply label in red, 1 the replied label, and any
					// other value, including a missing one, the sent label.
					int status = item.optInt("status");
					row.addView(createText(StringTable.getString(status == 2 ? StringTable.StringKey.cservice_new_replied
							: status == 1 ? StringTable.StringKey.cservice_had_reply
									: StringTable.StringKey.cservice_had_send), 13f, status == 2 ? 0xffe4393c : 0xff999999));
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.bottomMargin = 1;
					feedbackList.addView(row, lp);
				}
				// Locale.US keeps the time digits in ASCII, whatever the device locale.
				feedbackStatus.setText(StringTable.getString(StringTable.StringKey.cservice_last_refresh)
						+ new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()));
			}
		}, new String[0]);
	}

	// ------------------------------------------------------------ 公共

	/**
	 * @return 网络结果 {"error_code","error_msg","content"} 的 content; 网络失败时为null
	 */
	private static JSONObject parseContent(String result) {
		// Returns null when the text does not parse, when the outer error_code is not 0 (a missing
		// one reads as -1), or when there is no "content" object.
		JSONObject json = JsonUtils.parseJsonObject(result);
		if (json == null || json.optInt("error_code", -1) != 0) {
			return null;
		}
		return json.optJSONObject("content");
	}

	private static String errorMessage(String result, JSONObject content) {
		String msg = null;
		if (content != null) {
			// content's error_msg is preferred, then its "error"; without content, the outer
			// error_msg is used. An empty result falls back to the generic loading error.
			msg = content.optString("error_msg", content.optString("error"));
		} else {
			JSONObject json = JsonUtils.parseJsonObject(result);
			msg = json != null ? json.optString("error_msg") : null;
		}
		return TextUtils.isEmpty(msg) ? StringTable.getString(StringTable.StringKey.loading_error_tips) : msg;
	}

	/**
	 * 登录失效(4010201/4010202)的结果交给 ContainerActivity, 同 HttpAsyncTask
	 *
	 * @return 是否登录失效
	 */
	private boolean checkLoginExpired(JSONObject content) {
		int code = content.optInt("error_code", -1);
		// Any other code returns false, so the caller shows its own error message.
		if (code != 4010201 && code != 4010202) {
			return false;
		}
		Intent expired = new Intent();
		expired.putExtra("action_code", code);
		// SINGLE_TOP delivers the intent to a ContainerActivity already at the top instead of
		// stacking another copy.
		expired.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		expired.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(expired);
		return true;
	}

	private TextView createText(String text, float size, int color) {
		TextView t = new TextView(activity);
		t.setText(text);
		t.setTextColor(color);
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.spToPx(activity, size));
		return t;
	}

	private static String toYuanText(long fen) {
		// Whole yuan drop the decimals: 2000 gives "20", while 1234 gives "12.34" and 5 gives
		// "0.05", each followed by the yuan unit.
		return (fen % 100 == 0 ? String.valueOf(fen / 100) : String.format(Locale.US, "%.2f", fen / 100.0))
				+ StringTable.getString(StringTable.StringKey.yuan);
	}
}
