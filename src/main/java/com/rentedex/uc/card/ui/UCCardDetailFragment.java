/*
 * Shows a contact card that arrives as JSON in the host activity's intent extras, adding one row
 * per phone number, fax, pager or email address. onCreateView inflates the views and sets up the
 * toolbar, and onActivityCreated then parses the card and fills the row container, so the
 * container must exist before any row is added. The toolbar menu opens a dialog that either saves
 * the card to the device contacts on a background task or starts sending it. The person-picker
 * result hands the raw card JSON to the first chosen person. Tapping a row dials, texts or emails
 * through intents that are first checked for a handling activity.
 */
package com.rentedex.uc.card.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonEntity;
import com.rentedex.cmp.plugins.uc.entity.SelectPersonResultEntity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.BaseFragment;
import com.rentedex.uc.bean.VCardInfo;
import com.rentedex.uc.common.CommonUtil;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.UCContactUtils;
import com.rentedex.uc.utils.UCJumpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCCardDetailFragment extends BaseFragment implements View.OnClickListener {
	private View v;
	/**
	 * Parsed form of cardInfo; the dialog's save and send branches run only while it is non-null.
	 */
	private VCardInfo info;
	private TextView   tvCardName;
	private LinearLayout llVcardGroup;
	/**
	 * Raw card JSON from the extras, kept unparsed because the send paths forward the JSON itself.
	 */
	private String cardInfo;
	private Toolbar  m1Bar;
	/**
	 * PHONE_TYPE and EMAIL_TYPE tell showPhoneView whether a row dials and may text, or opens an
	 * email.
	 */
	private static final int PHONE_TYPE = 1;
	private static final int EMAIL_TYPE = 2;
	private String myJid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CMPLog.i("========================***hha*****************"+this.toString());
		v = inflater.inflate(R.layout.uc_fragment_contact_card_details, null);
		tvCardName = (TextView)v.findViewById(R.id.tv_card_name);
		llVcardGroup = (LinearLayout)v.findViewById(R.id.ll_vcard_group);
		// The toolbar belongs to the host activity, which must be a BaseActivity or the cast
		// fails.
		showM1Bar();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so tvCardName and llVcardGroup are already bound when the rows
		// are added below.
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		//Used to convert vcard details
		cardInfo = bundle.getString("cardInfo");
		myJid = bundle.getString("UC_JID");
		Gson g = new Gson();
		info = g.fromJson(cardInfo, VCardInfo.class);
		tvCardName.setText(info.getCardName());
		//Cell phone
		showPhoneView(info.getMobilePhone(),R.string.uc_card_mobile_phone, PHONE_TYPE);
		//iphone
		showPhoneView(info.getIphone(),R.string.uc_card_iphone, PHONE_TYPE);
		//home telephone
		showPhoneView(info.getHomePhone(),R.string.uc_card_home_phone, PHONE_TYPE);
		//Unit Phone
		showPhoneView(info.getWorkPhone(),R.string.uc_card_work_phone, PHONE_TYPE);
		//Host phone
		showPhoneView(info.getHostPhone(),R.string.uc_card_host_phone, PHONE_TYPE);
		//Home fax
		showPhoneView(info.getHomeFax(),R.string.uc_card_home_fax, PHONE_TYPE);
		//Unit fax
		showPhoneView(info.getWorkFax(),R.string.uc_card_work_fax, PHONE_TYPE);
		//Other fax
		showPhoneView(info.getOtherFax(),R.string.uc_card_other_fax, PHONE_TYPE);
		//Pager
		showPhoneView(info.getPager(),R.string.uc_card_pager, PHONE_TYPE);
		//Other phone
		showPhoneView(info.getOtherPhone(),R.string.uc_card_other_phone, PHONE_TYPE);
		//Home email
		showPhoneView(info.getHomeEmail(),R.string.uc_card_home_email, EMAIL_TYPE);
		//Unit mailbox
		showPhoneView(info.getWorkEmail(),R.string.uc_card_work_email, EMAIL_TYPE);
		//Other mailboxes
		showPhoneView(info.getOtherEmail(),R.string.uc_card_other_email, EMAIL_TYPE);

	}
	private void showM1Bar(){
		BaseActivity base = (BaseActivity)getActivity();
		m1Bar = base.getToolbar();
		base.setHanderTitle(getResources().getString(R.string.detail_info));
		m1Bar.inflateMenu(R.menu.uc_menu_carddtail);
		m1Bar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int menuItemId = item.getItemId();
				switch (menuItemId) {
				case R.id.uc_carddetail_more:
					//Save to local contacts or send the card
					showSendOrSaveCard();
					break;

				default:
					break;
				}
				// Returning true marks every menu click as handled, including ids the switch
				// ignores.
				return true;
			}
		});
	}
	private void showSendOrSaveCard() {
		final Resources res = getResources();
		final String[] addOrSend = res.getStringArray(R.array.uc_add_or_send);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(res.getString(R.string.uc_more));
		builder.setItems(addOrSend, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(info != null){
					// Branches by comparing text with the first two array entries, so item 0 saves
					// and item 1 sends; if both entries had the same text, the save branch would
					// always win.
					if(addOrSend[item].equals(addOrSend[0])){
						AsyncTask<VCardInfo, Integer, Boolean> task = new AsyncTask<VCardInfo, Integer, Boolean>() {

							@Override
							protected Boolean doInBackground(VCardInfo... params) {
								VCardInfo cardInfo = params[0];
								// Runs off the main thread; the boolean from addContact selects
								// the success or failure message shown in onPostExecute.
								boolean flag = UCContactUtils.addContact(getActivity(), cardInfo.getCardName(), cardInfo.convertPhoneArray(), cardInfo.convertEmailArray());
								return flag;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								String string = res.getString(R.string.uc_save_local_success);
								String fail = res.getString(R.string.uc_save_local_fail);
								sendNotifacationBroad(result ? string: fail);
							}
						};
						task.execute(info);
					}else if(addOrSend[item].equals(addOrSend[1])){
						// Send business cards to contacts
						UCJumpUtils.getInstance().jumpToSendCardMessage(UCCardDetailFragment.this,cardInfo,myJid);
					}
				}
			}
		});

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectPersonActivity's result code marks a completed person picker. Only the first
		// selected person receives the card, and the host activity then finishes.
		if(resultCode == SelectPersonActivity.C_iSelectPersonActivity_ResultCode){
			String resultData = data.getStringExtra("result");
			Gson g = new Gson();
			SelectPersonResultEntity selectPersonResultEntity = g.fromJson(resultData, SelectPersonResultEntity.class);
			List<SelectPersonEntity> selectPersonEntities = selectPersonResultEntity.getOrgResult();
			if (selectPersonEntities != null && selectPersonEntities.size() > 0) {
				// Only the name and id of the first selected person are used, along with the raw
				// card JSON.
				UCJumpUtils.chatToOtherSendCard(getActivity(),selectPersonEntities.get(0).getName(),selectPersonEntities.get(0).getId(),cardInfo);
				getActivity().finish();
			} else {
				ToastUtils.showTopToast(getActivity(), "选人错误！");
			}
		}

	}
	/**
	 * Splits a comma-separated field and adds one row per value, labelled with resId. For example
	 * "13800000000,010-1234" with PHONE_TYPE yields two rows: the first shows an SMS button, and
	 * the second hides it because it is not a mobile number; tapping either number dials it. A
	 * null or empty field adds nothing.
	 */
	private void showPhoneView(String result, int resId, int type){
		List<String> list = convertStringToArray(result);
		for(final String info : list){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.uc_view_vcard_detail_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 10 dp converted to pixels, applied as top and bottom margin to every row.
			int dp = CommonUtil.dip2px(getActivity(), 10);
			params.setMargins(0, dp, 0, dp);
			view.setLayoutParams(params);
			llVcardGroup.addView(view);

			TextView  tvLeftName = (TextView)view.findViewById(R.id.tv_left_name);
			TextView  tvRigtName = (TextView)view.findViewById(R.id.tv_right_name);
			Button btnProcess = (Button)view.findViewById(R.id.btn_process);
			tvLeftName.setText(resId);
			tvRigtName.setText(info);


			switch (type) {
			case PHONE_TYPE:
				if(isMobilePhone(info)){
					btnProcess.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendSMS(info);
						}
					});
				}else{
					btnProcess.setVisibility(View.GONE);
				}
				tvRigtName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callPhone(info);
					}
				});
				break;
			case EMAIL_TYPE:
				tvRigtName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendEmail(info);
					}
				});
				btnProcess.setVisibility(View.GONE);
				break;
			}
		}

	}
	/**
	 * Returns an empty list for null or empty input. Splitting follows String.split, so "a,,b"
	 * gives "a", "", "b" while the trailing empty piece of "a," is dropped, giving just "a".
	 */
	private LinkedList<String> convertStringToArray(String source){
		LinkedList<String> list = new LinkedList<String>();
		if(TextUtils.isEmpty(source)){
			return list;
		}
		if(source.contains(",")){
			String[] temp = source.split(",");
			for(int i=0, len=temp.length; i<len; i++){
				list.add(temp[i]);
			}
		}else{
			list.add(source);
		}
		return list;
	}
	/**
	 * First comma-separated value of source, or "" when there is none.
	 */
	private String convertCommaStringToString(String source){
		String result = "";
		List<String> list = convertStringToArray(source);
		if(list != null){
			if(!list.isEmpty()){
				result = list.get(0);
			}
		}
		return result;
	}
	/**
	 * With isRemoveFirst set, drops the head value: "1,2,3" gives "2", "3", and "1" gives an empty
	 * list.
	 */
	private List<String> convertList(String source, boolean isRemoveFirst){
		LinkedList<String> list = convertStringToArray(source);
		if(list != null && !list.isEmpty()){
			if(isRemoveFirst){
				list.poll();
			}
		}
		return list;
	}
	/**
	 * Joins the phone-like fields in a fixed order; for mobile, home and work phone and for work
	 * fax the first value is left out through convertList.
	 */
	private LinkedList<String> convertInfoToPhoneList(VCardInfo info){
		LinkedList<String> result = new LinkedList<String>();
		result.addAll(convertList(info.getMobilePhone(),true));
		result.addAll(convertList(info.getIphone(), false));
		result.addAll(convertList(info.getHomePhone(), true));
		result.addAll(convertList(info.getWorkPhone(), true));
		result.addAll(convertList(info.getHostPhone(), false));
		result.addAll(convertList(info.getHomeFax(), false));
		result.addAll(convertList(info.getWorkFax(), true));
		result.addAll(convertList(info.getOtherFax(), false));
		result.addAll(convertList(info.getPager(), false));
		result.addAll(convertList(info.getOtherPhone(), false));
		return result;
	}

	/**
	 * Picks the first address found in home, then work, then other email, or "" when all three
	 * fields are empty.
	 */
	private String convertInfoToEmail(VCardInfo info){
		List<String> homeList = convertStringToArray(info.getHomeEmail());
		List<String> workList = convertStringToArray(info.getWorkEmail());
		List<String> OtherList = convertStringToArray(info.getOtherEmail());

		List<String> emailList = new ArrayList<String>();
		emailList.addAll(homeList);
		emailList.addAll(workList);
		emailList.addAll(OtherList);
		String email = "";
		if(emailList != null){
			if(!emailList.isEmpty()){
				email = emailList.get(0);
			}
		}
		return email;
	}
	private void callPhone(String number){
		// call
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (isIntentAvailable(getActivity(), callIntent)){
		    startActivity(callIntent);
		}
		else{
			Toast.makeText(getActivity(), R.string.AddressBook_Device_Not_Support, Toast.LENGTH_SHORT).show();
		}
	}
	//Whether it is a mobile phone number
	public boolean isMobilePhone(String phoneNumber) {
		String nPhone = "";
		if(!TextUtils.isEmpty(phoneNumber)){
			nPhone = phoneNumber.replaceAll("\\s*", "");
		}else{
			nPhone = phoneNumber;
		}
		String phone = "^((\\+86)|(86))?(1)[358]\\d{9}$";
		Pattern pattern = Pattern.compile(phone);
		Matcher matcher = pattern.matcher(nPhone);
		return matcher.matches();
	}

	public void sendSMS(String number){
		//message
		Uri uri = Uri.parse("smsto:"+number);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		if (isIntentAvailable(getActivity(), it)){
		    startActivity(it);
		}else{
			Toast.makeText(getActivity(), R.string.AddressBook_Device_Not_Support, Toast.LENGTH_SHORT).show();
		}
	}

	public void sendEmail(String email){
		//mail
		Uri uri = Uri.parse("mailto:"+email);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		if (isIntentAvailable(getActivity(), it)){
		    startActivity(it);
		}else{
			Toast.makeText(getActivity(), R.string.AddressBook_Device_Not_Support, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * True when at least one activity resolves the intent with the default category; callers check
	 * this first so startActivity is not called when no app handles the intent, showing a toast
	 * instead.
	 */
	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

}
