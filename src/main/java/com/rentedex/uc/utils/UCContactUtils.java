/*
 * Reads a contact's phone numbers and email addresses from the Android contacts provider into
 * SparseArrays keyed by type, and writes such arrays back out as a new contact. When two values
 * share one type, they are joined with a comma on read, and addContact splits them again with
 * convertStringToArray before inserting one data row per value. Phone numbers pass through
 * convertPhoneNumber on read, so the stored form has no leading country prefix and no whitespace.
 */
package com.rentedex.uc.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCContactUtils {

    /**
     * Queries Phone rows whose CONTACT_ID equals contactId and groups them by phone TYPE; a second
     * number of an existing type is appended after a comma, so two mobile numbers become
     * "1380000,1390000" under the mobile key.
     */
    public static SparseArray<String> getPhoneNumber(Context context, int contactId) {
        ContentResolver cr = context.getContentResolver();
        Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null, null);
        SparseArray<String> phoneArray = new SparseArray<>();
        if (phone.moveToFirst()) {
            do {
                String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                // This is null or empty while the type has no number yet, and that decides between
                // the put and append branches below.
                String value = phoneArray.get(type);

                String resultNumber = convertPhoneNumber(phoneNumber);
                if (TextUtils.isEmpty(value)) {
                    phoneArray.put(type, resultNumber);
                } else {
                    phoneArray.put(type, value + "," + resultNumber);
                }

            } while (phone.moveToNext());
        }

        phone.close();
        return phoneArray;
    }


    /**
     * Null becomes the empty string; otherwise the text is trimmed, then the pattern removes a
     * leading +86 or 86 and every whitespace run, so "+86 138 0000" becomes "1380000" and
     * "8613800" becomes "13800".
     */
    private static String convertPhoneNumber(String newNumber) {
        newNumber = (null == newNumber ? "" : newNumber);
        String regEx_phone = "^((\\+86)|(86))?|\\s*";
        Pattern p = Pattern.compile(regEx_phone);
        Matcher m = p.matcher(newNumber);
        if (m.find()) {
            newNumber = newNumber.trim().replaceAll(regEx_phone, "");
        }
        return newNumber;
    }

    /**
     * Groups Email rows the same way getPhoneNumber groups phones, keyed by email TYPE; addresses
     * of one type are comma-joined and are not normalized.
     */
    public static SparseArray<String> getEmail(Context context, int contactId) {
        ContentResolver cr = context.getContentResolver();
        Cursor email = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                null, null);
        SparseArray<String> emailArray = new SparseArray<>();
        if (email.moveToFirst()) {
            do {
                int type = email.getInt(email.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                String emailValue = email.getString(email.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                String value = emailArray.get(type);
                if (TextUtils.isEmpty(value)) {
                    emailArray.put(type, emailValue);
                } else {
                    emailArray.put(type, value + "," + emailValue);
                }

            } while (email.moveToNext());
        }

        email.close();
        return emailArray;
    }

    /**
     * Maps a phone type code to the platform label in res, using the given fallback label when the
     * type has no built-in one.
     */
    private static String getPhoneNumberTypeName(Resources res, int type) {
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, "自定义").toString();
    }

    /**
     * Maps an email type code to its platform label in res, with the same fallback label for types
     * that have none.
     */
    private static String getEmailTypeName(Resources res, int type) {
        return ContactsContract.CommonDataKinds.Email.getTypeLabel(res, type, "自定义").toString();
    }

    /**
     * Inserts a raw contact from an empty ContentValues to get its id, then adds a name row and
     * one Data row per comma-separated phone or email, each with its SparseArray key as TYPE. The
     * method returns false if any insert inside the try throws.
     */
    public static boolean addContact(Context context, String name, SparseArray<String> phoneArray, SparseArray<String> emailArray) {
        ContentResolver cr = context.getContentResolver();
        boolean success = true;
        ContentValues values = new ContentValues();
        Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
        long rawContactId = ContentUris.parseId(rawContactUri);
        try {
            if (!TextUtils.isEmpty(name)) {
                // The same values object is reused for every insert, so it is cleared first to
                // keep the previous row's columns out of this one.
                values.clear();
                values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.DISPLAY_NAME, name);
                cr.insert(Data.CONTENT_URI, values);
            }

            int phoneSize = phoneArray.size();
            for (int i = 0; i < phoneSize; i++) {
                // Splits a value such as "1380000,1390000" back into the separate numbers that
                // getPhoneNumber joined.
                List<String> phoneList = convertStringToArray(phoneArray.valueAt(i));
                for (String phone : phoneList) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values.put(Phone.TYPE, phoneArray.keyAt(i));
                    values.put(Phone.NUMBER, phone);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            int emailSize = emailArray.size();
            for (int i = 0; i < emailSize; i++) {
                List<String> emailList = convertStringToArray(emailArray.valueAt(i));
                for (String email : emailList) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, emailArray.keyAt(i));
                    values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMPLog.e("m1", "addContact error=" + e.toString());
            success = false;
        }
        return success;
    }

    /**
     * Splits on commas: "a,b" gives [a, b], a value with no comma gives a one-element list, and
     * null or empty gives an empty list. The comma case returns a fixed-size list, which the
     * callers here only iterate.
     */
    private static List<String> convertStringToArray(String str) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            if (str.contains(",")) {
                String[] temp = str.split(",");
                list = Arrays.asList(temp);
            } else {
                list.add(str);
            }
        }
        return list;
    }

    /**
     * 始终返回类型 2，忽略类型名称
     */
    public static int getPhoneType(String name) {
        return 2;
    }

    /**
     * 始终返回类型 2，忽略类型名称
     */
    public static int getEmaiType(String name) {
        return 2;
    }


}
