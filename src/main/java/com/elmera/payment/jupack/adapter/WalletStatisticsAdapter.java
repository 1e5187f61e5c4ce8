/*
 * Builds a monthly wallet statistics list where each entry carries a month string, year first,
 * plus payer and payee amounts as text. getView records in groupYear the first position it draws
 * for each year, and getItemViewType then reports that position as a title row. A title row uses a
 * layout with a year heading above the usual month fields. Every row shows the month, both amounts
 * and a HorizontalScaleView set to the rounded percentage shares of spending and income. Because
 * title positions are learned while drawing, which rows become titles depends on the order in
 * which getView is called.
 */
package com.elmera.payment.jupack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.entity.WalletStatisticsInfo;
import com.elmera.payment.jupack.widget.HorizontalScaleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletStatisticsAdapter extends BaseAdapter {

	List<WalletStatisticsInfo> data;

	/**
	 * Maps each four-digit year to the first position drawn for it. Positions stored as values
	 * mark title rows. The map fills in getView and is cleared by setData.
	 */
	Map<String, Integer> groupYear;

	/**
	 * These two values are compared only inside this class, to choose which layout and holder a
	 * row uses.
	 */
	static final int TYPE_TITLE = 101;// 标题类型
	static final int TYPE_TEXT = 102;// text类型

	Context context;

	public WalletStatisticsAdapter(Context context) {
		this.context = context;
		groupYear = new HashMap<String, Integer>();
	}

	public void setData(List<WalletStatisticsInfo> data) {
		this.data = data;
		groupYear.clear();
		// The first row of a year is drawn as a year title with its month's figures below it, so
		// every entry is shown once. A null list throws.
		this.notifyDataSetChanged();
	}

	// 分类
	@Override
	public int getItemViewType(int position) {
		// containsValue scans all stored positions, one per distinct year, so a position counts as
		// a title only after getView has drawn it first for its year.
		return groupYear.containsValue(position) ? TYPE_TITLE : TYPE_TEXT;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WalletStatisticsInfo info = data.get(position);

		// 年份及key值
		String matchesYear = info.getStsMonth().substring(0, 4);
		// Only the first position drawn for a year is kept. For example, if positions 0 to 11
		// share a year and 0 is drawn first, 0 is the title and 1 to 11 are plain rows. If
		// scrolling draws 5 first, 5 becomes the title.
		if (!groupYear.containsKey(matchesYear)) {
			groupYear.put(matchesYear, position);
		}
		int viewType = getItemViewType(position);// 获得ItemViewType
		// 复用的View类型不符时重新创建
		if (null == convertView
				|| (viewType == TYPE_TITLE) != (convertView.getTag() instanceof TitleHolder)) {

			if (viewType == TYPE_TITLE) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wallet_statisticstitle, null);
				TitleHolder titleHolder = new TitleHolder();
				titleHolder.tvYear = (TextView) convertView
						.findViewById(R.id.tvYear);
				titleHolder.tvMoth = (TextView) convertView
						.findViewById(R.id.tvMoth);
				titleHolder.scaleView = (HorizontalScaleView) convertView
						.findViewById(R.id.scaleView);
				titleHolder.tvPayOut = (TextView) convertView
						.findViewById(R.id.tvPayOut);
				titleHolder.tvInCome = (TextView) convertView
						.findViewById(R.id.tvInCome);
				convertView.setTag(titleHolder);
			} else {
				TextHolder textHolder = new TextHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wallet_statisticstext, null);
				textHolder.tvMoth = (TextView) convertView
						.findViewById(R.id.tvMoth);
				textHolder.scaleView = (HorizontalScaleView) convertView
						.findViewById(R.id.scaleView);
				textHolder.tvPayOut = (TextView) convertView
						.findViewById(R.id.tvPayOut);
				textHolder.tvInCome = (TextView) convertView
						.findViewById(R.id.tvInCome);
				convertView.setTag(textHolder);
			}
		}

		if (viewType == TYPE_TITLE) {
			TitleHolder titleHolder = (TitleHolder) convertView.getTag();

			titleHolder.tvYear.setText(matchesYear + "年");

		}
		// A title row holds its month's figures too, so both kinds of row fill them.
		if (convertView.getTag() instanceof TextHolder) {
			TextHolder textHolder = (TextHolder) convertView.getTag();
			// substring(4) keeps everything after the year, including any leading zero of the
			// month.
			String month = info.getStsMonth().substring(4) + "月";
			textHolder.tvMoth.setText(month);

			// 支出收入的占比 + 及总金额
			float total = Float.parseFloat(info.getPayerAmt())
					+ Float.parseFloat(info.getPayeeAmt());
			float payOutProportion = 0;//支出金额占比
			float inComeProportion =0;//收入金额占比
			// When both amounts are zero, the shares stay 0 instead of dividing by zero. For
			// example, payer 30.00 and payee 10.00 give a total of 40 and shares of 75 and 25. The
			// "0.00" checks skip the division only for that exact text; other spellings of zero
			// still divide and give 0.
			if (total != 0) {
				if (!info.getPayerAmt().equals("0.00")) {
					payOutProportion = Float.parseFloat(info.getPayerAmt())
							/ total * 100;

				}
				if (!info.getPayeeAmt().equals("0.00")) {
					inComeProportion = Float.parseFloat(info.getPayeeAmt())
							/ total * 100;

				}
			}
			
			// Each share is rounded separately, so the pair may not add up to 100; for example,
			// 12.5 and 87.5 round to 13 and 88, which sum to 101.
			textHolder.scaleView.setScale(Math.round(payOutProportion),
					Math.round(inComeProportion));
			
			
			textHolder.tvPayOut.setText("支出:￥" + info.getPayerAmt());
			textHolder.tvInCome.setText("收入:￥" + info.getPayeeAmt());
		}
		return convertView;
	}

	/**
	 * Extending TextHolder lets a title row be filled by the same month-figures code as a plain
	 * row.
	 */
	class TitleHolder extends TextHolder {
		TextView tvYear;
	}

	class TextHolder {

		TextView tvMoth;
		HorizontalScaleView scaleView;
		TextView tvPayOut;// 支出
		TextView tvInCome;// 收入
	}

}
