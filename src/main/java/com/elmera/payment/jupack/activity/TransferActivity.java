/*
 * Shows the transfer screen: recent payment receivers are read from the local database on a pool
 * thread and handed to the main thread through `myHandler`, which swaps the list and refreshes
 * `ReceiverAdapter`. Three paths lead on to `TransferAccountActivity_`: tapping a receiver,
 * picking a phone contact, or pressing `bt2Account`. The first two pass a `receiverMobile` extra.
 * A picked contact is resolved in two steps: its `HAS_PHONE_NUMBER` flag is read first, then its
 * phone rows. Each number is normalised, and when there are several a dialog lets the user choose
 * one.
 */
package com.elmera.payment.jupack.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.db.DBProvider;
import com.elmera.payment.jupack.common.net.MobileService;
import com.elmera.payment.jupack.common.util.ViewUtil;
import com.elmera.payment.jupack.entity.CurrentPayReceiverInfo;
import com.elmera.payment.jupack.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_transfer)
public class TransferActivity extends BaseActivity {
	
	@ViewById
	ListView listView;
	@ViewById
	RelativeLayout relContacts;
	@ViewById
	Button bt2Account,btWithdraw;
	@ViewById
	TextView tvTitle;
	@ViewById
	ImageView ivBack;
	/**
	 * The adapter reads `receiverInfo` afresh on each call, so replacing that reference and
	 * calling `notifyDataSetChanged` is all a refresh needs.
	 */
	ReceiverAdapter adapter;
	
	/**
	 * Starts empty in `iniView`, so the list shows zero rows until the first query result arrives;
	 * after that the handler replaces it wholesale.
	 */
	ArrayList<CurrentPayReceiverInfo> receiverInfo;
	ExecutorService excService;
	/**
	 * Built during field initialisation on the main thread, so it binds to the main looper and
	 * `handleMessage` runs on the UI thread, where the list swap and adapter refresh must happen.
	 */
	Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DBEXCTOR_GETCURRENT_CONTACT) {
				
				// Unchecked cast of whatever `getCurrentPayReceivers` returned inside the
				// `Callable` in `getCurrentPayReceiver`.
				receiverInfo = (ArrayList<CurrentPayReceiverInfo>) msg.obj;
				adapter.notifyDataSetChanged();
				
				
			}
		}
	};
	private static final int PICK_CONTACT_REQUEST = 1;
	/**
	 * Tags the database result message; `handleMessage` ignores any other `what`.
	 */
	static final int DBEXCTOR_GETCURRENT_CONTACT = 0;
	private boolean Multiple;
	
	@AfterViews
	void iniView(){
		
		tvTitle.setText(getString(R.string.home_transfer));
		ivBack.setVisibility(View.VISIBLE);
		ViewUtil.setDrawableSize(this, 40, 40, 1, bt2Account,btWithdraw);
		receiverInfo  = new ArrayList<CurrentPayReceiverInfo>();
		adapter = new ReceiverAdapter();
		listView.setAdapter(adapter);
		
		// The pool lives as long as the activity: each onResume submits another query to it, and
		// onDestroy shuts it down.
		excService = Executors.newFixedThreadPool(3);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the receiver list is reloaded each time the
		// screen returns to the front.
		getCurrentPayReceiver(String.valueOf(appContext.getPersonMember().memberNo));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// `shutdown` lets already submitted queries finish but refuses new submissions.
		excService.shutdown();
	}


	/**
	 * Returns at once; the database read runs on the pool and its result comes back as a message.
	 * If `call` throws, the exception is kept in the discarded `Future` and no message is sent.
	 */
	void getCurrentPayReceiver(final String memberNo){
		
		excService.submit(new Callable<String>() {

			@Override
			public String call() throws Exception {
				DBProvider dbProvider = DBProvider.getInstance();
				Message msg = new Message();
				msg.what = DBEXCTOR_GETCURRENT_CONTACT;
				msg.obj = dbProvider.getCurrentPayReceivers(memberNo);
				myHandler.sendMessage(msg);
				return null;
			}
		});
	}
	
	
	
	@Click
	void ivBack(){
		finish();
	}

	@ItemClick
	void listView(int position){
		// `position` indexes the same list the adapter draws from, so the tapped row and the
		// chosen receiver match.
		CurrentPayReceiverInfo c = receiverInfo.get(position);
		Intent intent = new Intent(TransferActivity.this,TransferAccountActivity_.class);
		// The `receiverHistory` source tag lets the next screen tell this path apart from the
		// contact-picker and plain-button paths.
		intent.putExtra("comeFrom", "receiverHistory");
		intent.putExtra("receiverMobile", c.mobile);
		startActivity(intent);
		
	}
	
	@Click
	void bt2Account(){
		startActivity(new Intent(TransferActivity.this,TransferAccountActivity_.class));
	}
	
	@Click
	void btWithdraw(){
		// Shows a dialog only; nothing is started.
		showResultDialog("提示", "", "暂未开放,敬请期待!", "",null);
	}
	
	@Click
	void relContacts(){
		// `ACTION_PICK` on the contacts URI opens the system contact picker; its answer returns
		// through `onActivityResult` under `PICK_CONTACT_REQUEST`.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_PICK);
		i.setData(ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(i, PICK_CONTACT_REQUEST);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a cancelled pick and a result without data all fall through with no
		// effect.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK && data != null) {

				Uri contactUri = data.getData();
				
				if (contactUri != null) {
					// `managedQuery` returns a cursor whose lifetime the activity manages, so it
					// is not closed here.
					Cursor cursor = managedQuery(contactUri, null, null, null, null);
					// One intent serves both the single-number path and the dialog path below.
					Intent intent = new Intent(TransferActivity.this,TransferAccountActivity_.class);
					if (cursor.moveToFirst()) {
						String id, hasPhone, phoneNumber;
						int hasPhoneNumber;
						hasPhoneNumber = cursor.getColumnIndex(
								ContactsContract.Contacts.HAS_PHONE_NUMBER);
						hasPhone = cursor.getString(hasPhoneNumber);
						id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						// The provider stores `HAS_PHONE_NUMBER` as "1" or "0"; it is mapped to
						// "true"/"false" and then parsed to a boolean.
						if(hasPhone.equalsIgnoreCase("1")){
							hasPhone = "true";
						} else {
							hasPhone = "false";
						}
						if (Boolean.parseBoolean(hasPhone)) {
							// Selects the phone rows whose `CONTACT_ID` equals the picked
							// contact's `_ID`, one row per stored number.
							Cursor phones = getContentResolver().query( 
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[]{id}, null); 
							List<String> mobileList = new ArrayList<String>();
							while (phones.moveToNext()) { 
								phoneNumber = phones.getString(phones.getColumnIndex(
										ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Separators go before trimming, so "+86 138-0000-0000" becomes
								// "+8613800000000" (14 characters) and then "13800000000". Numbers
								// shorter than 11 characters are kept whole.
								phoneNumber = phoneNumber.replace(" ", "");
								phoneNumber = phoneNumber.replace("-", "");
								// keep only the last 11 digits (drops country prefixes)
								if(phoneNumber.length()>=11){
									phoneNumber  = phoneNumber.substring(phoneNumber.length()-11);
								}
								mobileList.add(phoneNumber);
							} 
							final String[] arr = mobileList.toArray(new String[mobileList.size()]);
							// With several numbers, `which` indexes `arr`, which keeps the
							// cursor's row order.
							if(arr.length>1){
								new AlertDialog.Builder(this).setTitle("选择一个号码").setItems(arr, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										intent.putExtra("receiverMobile", arr[which]);
										startActivity(intent);
									}
								}).show();
							}else{
								// With exactly one number the dialog is skipped.
								intent.putExtra("receiverMobile", arr[0]);
								startActivity(intent);
							}
							
							// The dialog holds its own array, so the cursor can be closed while it
							// is still open.
							phones.close();
						}
						else{
							// Reached when the contact's flag is "0".
							ViewUtil.showShortToast(this, "该姓名无电话号码");
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Draws rows from the outer `receiverInfo`; `getItem` and `getItemId` both return the position
	 * itself rather than a receiver.
	 */
	class ReceiverAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receiverInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once and their child views cached in a `ViewHolder` tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.listitem_history_recevier, null);
				holder = new ViewHolder();
				holder.img = (CircleImageView) convertView.findViewById(R.id.itemcc_img);
				holder.mobile = (TextView) convertView.findViewById(R.id.itemcc_mobile);
				holder.name = (TextView) convertView.findViewById(R.id.itemcc_name);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			CurrentPayReceiverInfo ci = receiverInfo.get(position);
			holder.mobile.setText(ci.mobile);
			holder.name.setText(ci.name);
			// The receiver's `memberNo` keys the head image; rows with an empty one skip the
			// Picasso load.
			String headAddress = ci.memberNo;
			if(!TextUtils.isEmpty(headAddress)){
				// The URL is the `url_debug` string resource, then the head-image path, then
				// whatever `MobileService.getContent` returns for the `memberNo`.
				String photoUrl = getString(R.string.url_debug);
				photoUrl += "/member/headImage.do?";
				photoUrl += new MobileService(TransferActivity.this).getContent(headAddress);
				
				Picasso picasso = Picasso.with(TransferActivity.this);
				// The placeholder stays until Picasso delivers the image into the row's
				// `CircleImageView`.
				picasso.load(photoUrl).placeholder(R.drawable.home_ic_head).into(holder.img);
			}
			return convertView;
		}
		
	}
	class ViewHolder{
		TextView name,mobile;
		CircleImageView img;
	}
	
}
