/*
 * Shows one row per BankCardPayInfo with the bank name plus a debit or credit suffix and the
 * card's last digits. setData replaces the list and refreshes the view, and getCount treats a null
 * list as empty.
 */
package com.elmera.payment.jupack.common.net.child.newpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmera.payment.jupack.R;

import java.util.List;

public class BankCardPayAdapter extends BaseAdapter
{
  Context context;
  List<BankCardPayInfo> data;

  public BankCardPayAdapter(Context ctx) {
    this.context = ctx;
  }

  public void setData(List<BankCardPayInfo> list) {
    this.data = list;
    notifyDataSetChanged();
  }

  public int getCount() {
    return this.data == null ? 0 : this.data.size();
  }

  public Object getItem(int position) {
    // Returns the position itself rather than the BankCardPayInfo.
    return Integer.valueOf(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.cashier_listitem_bankcard_pay, null);
      ViewHolder holder = new ViewHolder();
      holder.tvBankName = ((TextView)convertView.findViewById(R.id.tvBankName));
      holder.tvCardDescription = ((TextView)convertView.findViewById(R.id.tvCardDescription));

      convertView.setTag(holder);
    }

    ViewHolder h = (ViewHolder)convertView.getTag();
    BankCardPayInfo info = this.data.get(position);
    if (this.data == null) {
      h.tvBankName.setText("暂无可用银行卡");
    } else {
      // equals is called on cardType, so it must not be null; a type other than DEBIT or CREDIT
      // sets no text, so a recycled row keeps its earlier text.
      if (info.cardType.equals("DEBIT")) {
        h.tvBankName.setText(info.bankName + "储蓄卡");
        h.tvCardDescription.setText("尾号：" + info.lastCardNo);
      }
      if (info.cardType.equals("CREDIT")) {
        h.tvBankName.setText(info.bankName + "信用卡");
        h.tvCardDescription.setText("尾号：" + info.lastCardNo);
      }
    }
    return convertView;
  }

  class ViewHolder
  {
    TextView tvBankName;
    TextView tvCardDescription;

    ViewHolder()
    {
    }
  }
}
