/*
 * Holds a contact card's name, phone numbers and email addresses as strings, and converts between
 * them and SparseArray maps keyed by Android ContactsContract Phone and Email type constants.
 * fillInfo loads the fields from such maps and folds each extra phone or email type into a
 * comma-joined otherPhone or otherEmail. convertPhoneArray and convertEmailArray build maps back
 * from the fields, and convertSinglePhoneNumber picks one number. VCardMessage.setInfo copies
 * these fields into an outgoing message.
 */
package com.rentedex.uc.bean;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class VCardInfo
{
	//名字
	private String cardName;
	//主页电话
	private String homePhone;
	//移动电话
	private String mobilePhone;
	/**
	 * iphone has no Phone type of its own: fillInfo always sets it to an empty string, and
	 * convertPhoneArray files a non-empty value under TYPE_OTHER.
	 */
	private String iphone;
	//工作电话
	private String workPhone;
	//总机
	private String hostPhone;
	//宅传
	private String homeFax;
	//工作传真
	private String workFax;
	//其他传真
	private String otherFax;
	//传呼
	private String pager;
	//其他电话
	private String otherPhone;

	//私人邮箱
	private String homeEmail;
	//工作邮箱
	private String workEmail;
	//其他邮箱
	private String otherEmail;

	public String getCardName()
	{
		return cardName;
	}

	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}

	public String getMobilePhone()
	{
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}

	public String getIphone()
	{
		return iphone;
	}

	public void setIphone(String iphone)
	{
		this.iphone = iphone;
	}

	public String getHomePhone()
	{
		return homePhone;
	}

	public void setHomePhone(String homePhone)
	{
		this.homePhone = homePhone;
	}

	public String getWorkPhone()
	{
		return workPhone;
	}

	public void setWorkPhone(String workPhone)
	{
		this.workPhone = workPhone;
	}

	public String getHostPhone()
	{
		return hostPhone;
	}

	public void setHostPhone(String hostPhone)
	{
		this.hostPhone = hostPhone;
	}

	public String getHomeFax()
	{
		return homeFax;
	}

	public void setHomeFax(String homeFax)
	{
		this.homeFax = homeFax;
	}

	public String getWorkFax()
	{
		return workFax;
	}

	public void setWorkFax(String workFax)
	{
		this.workFax = workFax;
	}

	public String getOtherFax()
	{
		return otherFax;
	}

	public void setOtherFax(String otherFax)
	{
		this.otherFax = otherFax;
	}

	public String getPager()
	{
		return pager;
	}

	public void setPager(String pager)
	{
		this.pager = pager;
	}

	public String getOtherPhone()
	{
		return otherPhone;
	}

	public void setOtherPhone(String otherPhone)
	{
		this.otherPhone = otherPhone;
	}

	public String getHomeEmail()
	{
		return homeEmail;
	}

	public void setHomeEmail(String homeEmail)
	{
		this.homeEmail = homeEmail;
	}

	public String getWorkEmail()
	{
		return workEmail;
	}

	public void setWorkEmail(String workEmail)
	{
		this.workEmail = workEmail;
	}

	public String getOtherEmail()
	{
		return otherEmail;
	}

	public void setOtherEmail(String otherEmail)
	{
		this.otherEmail = otherEmail;
	}

	/**
	 * Both arrays must be non-null. Each missing type becomes an empty string through
	 * SparseArray.get's default, so no field is null afterwards unless a map held a null value; a
	 * null or empty cardName becomes an empty string.
	 */
	public void fillInfo(String cardName, SparseArray<String> mPhoneArray, SparseArray<String> mEmailArray)
	{
		this.cardName = TextUtils.isEmpty(cardName) ? "" : cardName;
		homePhone = mPhoneArray.get(Phone.TYPE_HOME, "");
		mobilePhone = mPhoneArray.get(Phone.TYPE_MOBILE, "");
		iphone = "";

		workPhone = mPhoneArray.get(Phone.TYPE_WORK, "");
		hostPhone = mPhoneArray.get(Phone.TYPE_MAIN, "");

		workFax = mPhoneArray.get(Phone.TYPE_FAX_WORK, "");
		homeFax = mPhoneArray.get(Phone.TYPE_FAX_HOME, "");
		pager = mPhoneArray.get(Phone.TYPE_PAGER, "");
		otherFax = mPhoneArray.get(Phone.TYPE_OTHER_FAX, "");

		// Example: with TYPE_OTHER mapped to 111, TYPE_CAR to 222 and no other extra types
		// present, otherPhone becomes 111,222.
		otherPhone = convertOtherPhone(mPhoneArray).toString();

		homeEmail = mEmailArray.get(Email.TYPE_HOME, "");
		workEmail = mEmailArray.get(Email.TYPE_WORK, "");
		otherEmail = convertOtherEmail(mEmailArray).toString();
	}

	/**
	 * Joins the non-empty numbers stored under the listed extra Phone types, putting a comma after
	 * each, then drops the final comma; with no match the builder stays empty. The list order
	 * decides the order of the joined numbers.
	 */
	private StringBuilder convertOtherPhone(SparseArray<String> mPhoneArray)
	{
		// 存放其他类型的电话集合
		List<Integer> otherTypeList = new ArrayList<Integer>();
		otherTypeList.add(Phone.TYPE_CUSTOM);
		otherTypeList.add(Phone.TYPE_OTHER);
		otherTypeList.add(Phone.TYPE_CALLBACK);
		otherTypeList.add(Phone.TYPE_CAR);
		otherTypeList.add(Phone.TYPE_COMPANY_MAIN);
		otherTypeList.add(Phone.TYPE_ISDN);
		otherTypeList.add(Phone.TYPE_RADIO);
		otherTypeList.add(Phone.TYPE_TELEX);
		otherTypeList.add(Phone.TYPE_TTY_TDD);
		otherTypeList.add(Phone.TYPE_WORK_MOBILE);
		otherTypeList.add(Phone.TYPE_WORK_PAGER);
		otherTypeList.add(Phone.TYPE_ASSISTANT);
		otherTypeList.add(Phone.TYPE_MMS);

		StringBuilder mOtherPhone = new StringBuilder();
		for (Integer otherType : otherTypeList)
		{
			String tempPhone = mPhoneArray.get(otherType, "");
			if (!TextUtils.isEmpty(tempPhone))
			{
				mOtherPhone.append(tempPhone).append(",");
			}
		}
		if (!TextUtils.isEmpty(mOtherPhone.toString()))
		{
			// The emptiness check keeps deleteCharAt from being called on an empty builder, where
			// index -1 would throw.
			mOtherPhone.deleteCharAt(mOtherPhone.length() - 1);
		}
		return mOtherPhone;
	}

	/**
	 * Same join as convertOtherPhone, over the Email types OTHER, CUSTOM and MOBILE in that order.
	 */
	private StringBuilder convertOtherEmail(SparseArray<String> mEmailArray)
	{
		// 存放其他Email
		List<Integer> otherEmailTypeList = new ArrayList<Integer>();
		otherEmailTypeList.add(Email.TYPE_OTHER);
		otherEmailTypeList.add(Email.TYPE_CUSTOM);
		otherEmailTypeList.add(Email.TYPE_MOBILE);
		StringBuilder mOtherEmail = new StringBuilder();
		for (Integer otherEmailType : otherEmailTypeList)
		{
			String tempEmail = mEmailArray.get(otherEmailType, "");
			if (!TextUtils.isEmpty(tempEmail))
			{
				mOtherEmail.append(tempEmail).append(",");
			}
		}
		if (!TextUtils.isEmpty(mOtherEmail.toString()))
		{
			mOtherEmail.deleteCharAt(mOtherEmail.length() - 1);
		}
		return mOtherEmail;
	}

	/**
	 * 将名片内的信息转换成SparseArray<String>
	 * 
	 * @return SparseArray<String>
	 */
	public SparseArray<String> convertPhoneArray()
	{
		// Only non-empty fields become entries, so an all-empty card yields an empty array. This
		// does not exactly invert fillInfo: numbers that fillInfo gathered from several extra
		// types into otherPhone all come back under TYPE_OTHER.
		SparseArray<String> mPhoneArray = new SparseArray<String>();
		if (!TextUtils.isEmpty(mobilePhone))
		{
			mPhoneArray.put(Phone.TYPE_MOBILE, mobilePhone);
		}

		if (!TextUtils.isEmpty(homePhone))
		{
			mPhoneArray.put(Phone.TYPE_HOME, homePhone);
		}

		if (!TextUtils.isEmpty(workPhone))
		{
			mPhoneArray.put(Phone.TYPE_WORK, workPhone);
		}

		if (!TextUtils.isEmpty(hostPhone))
		{
			mPhoneArray.put(Phone.TYPE_MAIN, hostPhone);
		}

		if (!TextUtils.isEmpty(workFax))
		{
			mPhoneArray.put(Phone.TYPE_FAX_WORK, workFax);
		}

		if (!TextUtils.isEmpty(homeFax))
		{
			mPhoneArray.put(Phone.TYPE_FAX_HOME, homeFax);
		}

		if (!TextUtils.isEmpty(pager))
		{
			mPhoneArray.put(Phone.TYPE_PAGER, pager);
		}

		if (!TextUtils.isEmpty(otherFax))
		{
			mPhoneArray.put(Phone.TYPE_OTHER_FAX, otherFax);
		}

		if (!TextUtils.isEmpty(iphone))
		{
			mPhoneArray.put(Phone.TYPE_OTHER, iphone);
		}

		if (!TextUtils.isEmpty(otherPhone))
		{
			// If iphone is set, it was stored under TYPE_OTHER just above, so otherPhone is
			// appended after a comma rather than replacing it. Example: iphone 111 and otherPhone
			// 222,333 give TYPE_OTHER 111,222,333.
			String temp = mPhoneArray.get(Phone.TYPE_OTHER, "");
			if (TextUtils.isEmpty(temp))
			{
				mPhoneArray.put(Phone.TYPE_OTHER, otherPhone);
			}
			else
			{
				mPhoneArray.put(Phone.TYPE_OTHER, temp + "," + otherPhone);
			}
		}

		return mPhoneArray;
	}

	/**
	 * 将Email转换成SparseArray<String>数组（int:type， String:email）;
	 * 
	 * @return SparseArray<String>
	 */
	public SparseArray<String> convertEmailArray()
	{
		SparseArray<String> mEmailArray = new SparseArray<String>();
		if (!TextUtils.isEmpty(homeEmail))
		{
			mEmailArray.put(Email.TYPE_HOME, homeEmail);
		}
		if (!TextUtils.isEmpty(workEmail))
		{
			mEmailArray.put(Email.TYPE_WORK, workEmail);
		}
		if (!TextUtils.isEmpty(otherEmail))
		{
			// otherEmail may already be a comma-joined list from fillInfo; it goes back as a
			// single TYPE_OTHER value.
			mEmailArray.put(Email.TYPE_OTHER, otherEmail);
		}
		return mEmailArray;
	}

	/**
	 * Returns the first non-empty field in the order mobile, iphone, home, work, main, home fax,
	 * work fax, other fax, pager, other. If that value holds commas, only the part before the
	 * first comma is kept, so otherPhone 111,222 gives 111. When every field is empty, the result
	 * is whatever otherPhone holds, which may be null.
	 */
	public String convertSinglePhoneNumber()
	{
		String mSinglePhoneNumber = "";
		if (!TextUtils.isEmpty(getMobilePhone()))
		{
			mSinglePhoneNumber = getMobilePhone();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getIphone();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getHomePhone();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getWorkPhone();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getHostPhone();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getHomeFax();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getWorkFax();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getOtherFax();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getPager();
		}

		if (TextUtils.isEmpty(mSinglePhoneNumber))
		{
			mSinglePhoneNumber = getOtherPhone();
		}

		if (!TextUtils.isEmpty(mSinglePhoneNumber))
		{
			if (mSinglePhoneNumber.contains(",") && mSinglePhoneNumber.contains(","))
			{
				mSinglePhoneNumber = mSinglePhoneNumber.split(",")[0];
			}
		}
		return mSinglePhoneNumber;
	}
}
