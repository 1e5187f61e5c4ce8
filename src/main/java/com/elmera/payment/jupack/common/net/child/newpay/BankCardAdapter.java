/*
 * Fills one list row per BankCardInfo with the bank name, the last four digits and member name,
 * and a bank icon. It also marks the first debit card and the first credit card it renders with a
 * type hint, keeping their positions in idDebit and idCredit. setData swaps the list and clears
 * those positions, so the next drawing pass works out the hinted rows again.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.util.BankImage;

import java.util.List;

public class BankCardAdapter extends BaseAdapter
{
  Context context;
  List<BankCardInfo> data;
  /**
   * 10000 means no row of this type has been found yet; the first matching position replaces it.
   */
  int idDebit = 10000;
  int idCredit = 10000;
  boolean creditFound = false;
  boolean debitFound = false;

  public BankCardAdapter(Context ctx) {
    this.context = ctx;
  }

  public void setData(List<BankCardInfo> list) {
    this.data = list;
    this.idDebit = 10000;
    this.idCredit = 10000;
    this.creditFound = false;
    this.debitFound = false;
    notifyDataSetChanged();
  }

  public int getCount() {
    // A null list counts as empty, so getView is never asked for rows.
    return this.data == null ? 0 : this.data.size();
  }

  public Object getItem(int position) {
    // Returns the position itself rather than the BankCardInfo.
    return Integer.valueOf(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_bankcard, null);
      ViewHolder holder = new ViewHolder();
      holder.tvBankName = ((TextView)convertView.findViewById(R.id.tvBankName));
      holder.tvCardDescription = ((TextView)convertView.findViewById(R.id.tvCardDescription));
      holder.ivIcon = ((ImageView)convertView.findViewById(R.id.ivIcon));
      holder.tvHint = ((TextView)convertView.findViewById(R.id.tvHint));
      convertView.setTag(holder);
    }

    ViewHolder h = (ViewHolder)convertView.getTag();
    BankCardInfo info = this.data.get(position);
    h.tvBankName.setText(info.bankcardDes);
    h.tvCardDescription.setText("尾号 " + info.bankcardNoLastFour + " " + info.memberName);
    h.ivIcon.setBackgroundResource(BankImage.getBankImageId(info.bankCode));

    // Positions are recorded in drawing order, so the hint goes to the first debit or credit row
    // getView reaches; for [CREDIT, DEBIT, CREDIT] drawn top down, rows 0 and 1 get hints and row
    // 2 none.
    if (("DEBIT".equals(info.cardType)) && (!this.debitFound)) {
      this.idDebit = position;
      this.debitFound = true;
    }
    if (("CREDIT".equals(info.cardType)) && (!this.creditFound)) {
      this.idCredit = position;
      this.creditFound = true;
      System.out.println(position + "----->" + info.cardType);
    }
    // Hidden first because a recycled row may still show a hint from its earlier position.
    h.tvHint.setVisibility(View.GONE);
    if (position == this.idCredit) {
      h.tvHint.setVisibility(View.VISIBLE);
      h.tvHint.setText("信用卡");
    }
    if (position == this.idDebit) {
      h.tvHint.setVisibility(View.VISIBLE);
      h.tvHint.setText("储蓄卡");
    }
    return convertView;
  }

  class ViewHolder
  {
    TextView tvBankName;
    TextView tvCardDescription;
    ImageView ivIcon;
    TextView tvHint;

    ViewHolder()
    {
    }
  }
}
