/*
 * Shows the user's coin balance and three tabbed, paged record lists (recharge, exchange, consume)
 * in one ListView under a shared header. Each tab keeps its own accumulated list, adapter and
 * total, and `status` picks the live tab; each refresh method drops any response whose tab is no
 * longer selected. Switching tabs reuses a non-empty cached list or else loads the first page, and
 * scrolling to the bottom loads the next page while a list is shorter than its total. A successful
 * return from the recharge page clears and reloads the recharge list, and an "orderid" extra makes
 * the first recharge page scroll to that order.
 */
package com.lanvora.shouji.student.activitys.currency;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;
import com.lanvora.shouji.student.activitys.WebViewActivity;
import com.lanvora.shouji.student.adapter.CosumeRecordAdapter;
import com.lanvora.shouji.student.adapter.ExchangeAdapter;
import com.lanvora.shouji.student.adapter.RechargeRecordAdapter;
import com.lanvora.shouji.student.base.BaseActivity;
import com.lanvora.shouji.student.bean.BuyModel;
import com.lanvora.shouji.student.bean.ExChangeBean;
import com.lanvora.shouji.student.bean.IPageList;
import com.lanvora.shouji.student.bean.ReChargeModel;
import com.lanvora.shouji.student.http.QGHttpHandler;
import com.lanvora.shouji.student.http.QGHttpRequest;
import com.lanvora.shouji.student.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import shouji.gexing.framework.utils.DebugUtils;
import shouji.gexing.framework.utils.StringUtils;

/**
 * <p>
 * 我的水果币
 * </p>
 */
public class MyFruitsCurrencyActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * The header holds the title, balance and tab buttons and sits above every adapter; the footer
	 * is the no-result view shown when a page comes back empty.
	 */
	View header, footer;
	ListView listview;
	Button recharge;
	TextView fruit_number, tvrechare, tvconsume, tvexchange;
	/** 消费记录总数 */
	int totalCosume;
	/**
	 * Shared page counter for all three tabs; every tab switch resets it to 0 (the consume tab then
	 * counts its cached pages) and each first-page load sets it to 1.
	 */
	int currentPage = 0;
	/**
	 * totalRecharget and totalCosume come from the server's total, while totalExchange is
	 * estimated in refreshExchangeUI; the scroll listener compares each against its list size to
	 * decide whether to fetch more.
	 */
	int totalCount = 0, totalRecharget, totalExchange;
	/**
	 * Records accumulate here page by page, and a non-empty list doubles as the cache shown again
	 * on a tab switch.
	 */
	List<IPageList> listRecharge = new ArrayList<IPageList>();
	List<IPageList> listConsume = new ArrayList<IPageList>();
	List<IPageList> listExchange = new ArrayList<IPageList>();
	RechargeRecordAdapter recordAdapter;
	CosumeRecordAdapter comsumeAdapter;
	ExchangeAdapter exchangeAdapter;
	/*** 模式：1充值记录，2兑换记录，3消费记录 */
	int status = 1;
	/*** 从通知栏过来，如果是充值记录，定位到那条记录 */
	/** 当前订单号 */
	String id = "", orderId = "";;
	/**
	 * Passed with this activity to every request handler.
	 */
	LinearLayout layout_currency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fruits_currency);
		// orderId has to be read before findViews, because the recharge adapter is built with it.
		orderId = getIntent().getStringExtra("orderid");
		findViews();
		initRechargeData(true);

	}

	/**
	 * The header is added before any setAdapter call, and later calls only swap adapters on the
	 * same ListView, so the header stays across all three tabs.
	 */
	private void findViews() {
		header = LayoutInflater.from(this).inflate(
				R.layout.my_fruits_currency_header, null);
		footer = LayoutInflater.from(this).inflate(R.layout.no_result, null);
		initTitleView(header);
		hideRightButton();
		changeCenterText(getString(R.string.str_my_fruit_currency));
		listview = (ListView) findViewById(R.id.listview);
		layout_currency = (LinearLayout) findViewById(R.id.layout_currency);
		fruit_number = (TextView) header.findViewById(R.id.fruit_number);
		tvrechare = (TextView) header.findViewById(R.id.tvrechare);
		tvconsume = (TextView) header.findViewById(R.id.tvconsume);
		tvexchange = (TextView) header.findViewById(R.id.tvexchange);
		recharge = (Button) header.findViewById(R.id.recharge);
		listview.addHeaderView(header);
		// Each adapter is created once and keeps its list reference between tab switches.
		if (comsumeAdapter == null) {
			comsumeAdapter = new CosumeRecordAdapter(this);
		}
		if (recordAdapter == null) {
			recordAdapter = new RechargeRecordAdapter(this, orderId);
		}
		if (exchangeAdapter == null) {
			exchangeAdapter = new ExchangeAdapter(this);
		}
		// Clicks reach onClick below, which first passes them to BaseActivity.
		tvrechare.setOnClickListener(this);
		tvconsume.setOnClickListener(this);
		recharge.setOnClickListener(this);
		tvexchange.setOnClickListener(this);
		listview.setOnScrollListener(this);
	}

	/**
	 * Recharge pages use a cursor rather than a page number: the first page sends an empty id,
	 * later pages send the orderid of the last loaded record. For example, with 100 of 250 records
	 * loaded, the 100th record's orderid is sent with a page size of 100. The cast assumes this
	 * list holds only BuyModel entries.
	 */
	private void initRechargeData(final boolean isFirstPage) {
		if (isFirstPage) {
			listview.setAdapter(recordAdapter);
			currentPage = 1;
			id = "";
		} else {
			if (listRecharge.size() < totalRecharget) {
				currentPage++;
				BuyModel model = (BuyModel) listRecharge.get(listRecharge
						.size() - 1);
				if (model != null) {
					id = model.orderid;
				}
			}
		}
		QGHttpRequest.getInstance().getRechargeListNew(this, id, 100,
				new QGHttpHandler<ReChargeModel>(this, layout_currency) {
					@Override
					public void onGetDataSuccess(ReChargeModel data) {
						if (data != null) {
							refreshRechargerUI(data, isFirstPage);
						}
					}
				});
	}

	/**
	 * Runs only while the recharge tab is active. The footer is removed before it may be re-added,
	 * so it never appears twice, and total and balance change only when positive, so a zero keeps
	 * earlier values.
	 */
	protected void refreshRechargerUI(ReChargeModel model, boolean isFirstLoad) {
		if (status == 1) {
			listview.removeFooterView(footer);
			if (model != null) {
				if (model.total > 0) {
					totalRecharget = model.total;
				}
				if (model.userqgcoin > 0) {
					fruit_number.setText(model.userqgcoin + "");
				}
				if (model.rechargelist != null && model.rechargelist.size() > 0) {
					listRecharge.addAll(model.rechargelist);
					recordAdapter.setDataList(listRecharge);
					recordAdapter.notifyDataSetChanged();
					// Only the first page is searched for the order named in the intent.
					if (isFirstLoad) {
						setSelecttion(model.rechargelist);
					}
				} else {
					listview.addFooterView(footer);
				}
			}
		}
	}

	/**
	 * Finds the first record whose orderid equals orderId, marks it in the adapter and jumps the
	 * list there. With no match, or a match at index 0, the list stays at the top; a match at
	 * index 7 calls setSelection(7).
	 */
	private void setSelecttion(ArrayList<BuyModel> rechargelist) {
		int size = rechargelist.size();
		int selecttion = 0;
		for (int i = 0; i < size; i++) {
			BuyModel model = rechargelist.get(i);
			if (model != null && !StringUtils.isEmpty(model.orderid)
					&& model.orderid.equals(orderId)) {
				recordAdapter.setOrderId(orderId);
				selecttion = i;
				DebugUtils.error("======定位======" + i);
				break;
			}
		}
		listview.setAdapter(recordAdapter);
		if (selecttion > 0) {
			listview.setSelection(selecttion);
		}
	}

	/**
	 * Consume pages are requested by page number, which advances only while fewer records are
	 * loaded than the total; with 200 of 250 loaded, page 2 becomes 3.
	 */
	private void initComsumeData(final boolean isFirstPage) {
		if (isFirstPage) {
			listview.setAdapter(comsumeAdapter);
			currentPage = 1;
		} else {
			if (listConsume.size() < totalCosume) {
				currentPage++;
			}
		}
		QGHttpRequest.getInstance().getbuylist(this, currentPage, 100,
				new QGHttpHandler<ReChargeModel>(this, layout_currency) {
					@Override
					public void onGetDataSuccess(ReChargeModel data) {
						if (data != null) {
							refreshComsumeUI(data);
						}
					}
				});
	}

	/**
	 * Same flow as refreshRechargerUI for the consume tab, without locating an order.
	 */
	protected void refreshComsumeUI(ReChargeModel model) {
		if (status == 3) {
			listview.removeFooterView(footer);
			if (model != null) {
				if (model.total > 0) {
					totalCosume = model.total;
				}
				if (model.userqgcoin > 0) {
					fruit_number.setText(model.userqgcoin + "");
				}
				if (model.rechargelist != null && model.rechargelist.size() > 0) {
					listConsume.addAll(model.rechargelist);
					comsumeAdapter.setDataList(listConsume);
					comsumeAdapter.notifyDataSetChanged();

				} else {
					listview.addFooterView(footer);
				}
			}
		}
	}

	/**
	 * This local id hides the field and is sent as the cursor, starting empty on the first page
	 * and otherwise taken from the last loaded exchange record.
	 */
	private void initExchangeData(final boolean isFirstPage) {
		String id = null;
		if (isFirstPage) {
			listview.setAdapter(exchangeAdapter);
			currentPage = 1;
			id = "";
		} else {
			if (listExchange.size() < totalExchange) {
				currentPage++;
				ExChangeBean model = (ExChangeBean) listExchange.get(listExchange
						.size() - 1);
				if (model != null) {
					id = model.orderid;
				}
			}
		}
		QGHttpRequest.getInstance().exchangeQgCoinInfo(this, id, 100,
				new QGHttpHandler<ArrayList<ExChangeBean>>(this, layout_currency) {
					@Override
					public void onGetDataSuccess(ArrayList<ExChangeBean> data) {
						if (data != null) {
							refreshExchangeUI(data);
						}
					}
				});
	}

	/**
	 * Example: a first full page of 100 sets totalExchange to 101, so reaching the bottom fetches
	 * again; a next page of 40 gives 140, equal to the list size, so paging stops.
	 */
	protected void refreshExchangeUI(ArrayList<ExChangeBean> lstExchange) {
		if (status == 2) {
			listview.removeFooterView(footer);
			if (lstExchange != null && lstExchange.size() > 0) {
				listExchange.addAll(lstExchange);
				exchangeAdapter.setDataList(listExchange);
				exchangeAdapter.notifyDataSetChanged();
			} else {
				listview.addFooterView(footer);
			}
			// The log sends no total: a full page of 100 means another may follow.
			totalExchange = listExchange.size() + (lstExchange != null && lstExchange.size() == 100 ? 1 : 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recharge:
			// Request code 1 is matched in onActivityResult to reload the recharge list after
			// payment.
			startActivityForResult(
					new Intent(this, WebViewActivity.class).putExtra("url",
							"http://m.coinshop.example/apppay/recharge"), 1);
			break;
		case R.id.tvrechare:
			clickRecord(R.id.tvrechare);
			break;
		case R.id.tvexchange:
			clickRecord(R.id.tvexchange);
			break;
		case R.id.tvconsume:
			clickRecord(R.id.tvconsume);
			break;
		}
	}

	/**
	 * Clicking the already active tab changes nothing beyond resetting currentPage. A cached list
	 * is shown without a request; the consume tab then rebuilds its page number by rounding up, so
	 * 250 records give (250+99)/100 = 3. Recharge and exchange need no page number because their
	 * next page is found from the last orderid.
	 */
	private void clickRecord(int id) {
		currentPage = 0;
		switch (id) {
		case R.id.tvrechare:
			if (status != 1) {
				status = 1;
				changeStatusView();
				if (listRecharge != null && listRecharge.size() > 0) {
					recordAdapter.setDataList(listRecharge);
					listview.setAdapter(recordAdapter);
				} else {
					initRechargeData(true);
				}
			}
			break;
		case R.id.tvexchange:
			if (status != 2) {
				status = 2;
				changeStatusView();
				if (listExchange != null && listExchange.size() > 0) {
					exchangeAdapter.setDataList(listExchange);
					listview.setAdapter(exchangeAdapter);
				} else {
					initExchangeData(true);
				}
			}
			break;
		case R.id.tvconsume:
			if (status != 3) {
				status = 3;
				changeStatusView();
				if (listConsume != null && listConsume.size() > 0) {
					comsumeAdapter.setDataList(listConsume);
					listview.setAdapter(comsumeAdapter);
					currentPage = (listConsume.size() + 99) / 100;
				} else {
					initComsumeData(true);
				}
			}
			break;
		}
	}

	/**
	 * The active tab gets white text and the pressed background, and the other two get grey text
	 * and the selector; any status other than 1 or 3 highlights the exchange tab.
	 */
	private void changeStatusView() {
		switch (status) {
		case 1:
			tvconsume.setTextColor(getResources().getColor(R.color.grey));
			tvexchange.setTextColor(getResources().getColor(R.color.grey));
			tvrechare.setTextColor(getResources().getColor(R.color.white));
			tvrechare.setBackgroundResource(R.drawable.radiobg_press);
			tvconsume.setBackgroundResource(R.drawable.radiobtn_selector);
			tvexchange.setBackgroundResource(R.drawable.radiobtn_selector);
			break;
		case 3:
			tvrechare.setTextColor(getResources().getColor(R.color.grey));
			tvexchange.setTextColor(getResources().getColor(R.color.grey));
			tvconsume.setTextColor(getResources().getColor(R.color.white));
			tvrechare.setBackgroundResource(R.drawable.radiobtn_selector);
			tvconsume.setBackgroundResource(R.drawable.radiobg_press);
			tvexchange.setBackgroundResource(R.drawable.radiobtn_selector);
			break;
		default:
			tvrechare.setTextColor(getResources().getColor(R.color.grey));
			tvexchange.setTextColor(getResources().getColor(R.color.white));
			tvconsume.setTextColor(getResources().getColor(R.color.grey));
			tvrechare.setBackgroundResource(R.drawable.radiobtn_selector);
			tvconsume.setBackgroundResource(R.drawable.radiobtn_selector);
			tvexchange.setBackgroundResource(R.drawable.radiobg_press);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The list is cleared first, since refreshRechargerUI appends, and status is set
				// to 1 so that refresh accepts the new first page.
				currentPage = 0;
				status = 1;
				changeStatusView();
				if (listRecharge != null && listRecharge.size() > 0) {
					listRecharge.clear();
				}
				initRechargeData(true);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// orderId is read again on each resume, after the adapter was already built with its first
		// value.
		orderId = getIntent().getStringExtra("orderid");
		Utils.cancleNotification(4, this);
	}

	/**
	 * Left empty, since paging is driven only by scroll-state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Fires when scrolling stops with the last row visible; getCount includes header and footer,
	 * so the footer row counts as the last row.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			switch (status) {
			case 1:
				if (listRecharge.size() < totalRecharget) {
					initRechargeData(false);
				}
				break;
			case 2:
				if (listExchange.size() < totalExchange) {
					initExchangeData(false);
				}
				break;
			case 3:
				if (listConsume.size() < totalCosume) {
					initComsumeData(false);
				}
				break;
			}
		}
	}
}
