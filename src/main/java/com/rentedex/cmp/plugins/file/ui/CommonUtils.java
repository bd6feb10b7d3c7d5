/*
 * Static helpers for the file list rows: handleSize and getDaysBeforeNow build the size and date
 * text shown under a file, and DateToStr does the date formatting for the latter. matchAttIcon
 * maps a file suffix to a drawable, and displayByThirdPartySoftware hands a file to another app
 * through a VIEW intent. The methods keep no state, so they can be called in any order.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.utiles.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils{

    /**
     * 计算文件大小
     * @param size 字节数
     * @return
     */
    public static String handleSize(long size){
        // Sizes are divided with integer division, so the result is truncated: 1536 bytes gives
        // 1536/1024 = 1 and prints "1KB", and 1048575 bytes prints "1023KB".
        final int factor = 1024;

        final int KB_FACTOR = factor;
        final int MB_FACTOR = factor * factor;
        final int GB_FACTOR = factor * factor * factor;

        // Index 0 is the suffix for counts below 1024, so 500 gives "500Bit".
        String[] unit = new String[]{"Bit", "KB", "MB", "GB"};

        if (size < KB_FACTOR) {
            return size + unit[0];
        } else if (KB_FACTOR <= size && size < MB_FACTOR) {
            return size/KB_FACTOR + unit[1];
        } else if (MB_FACTOR <= size && size < GB_FACTOR) {
            return size/MB_FACTOR + unit[2];
        } else {
            return size/GB_FACTOR + unit[3];
        }
    }

    /**
     * 以时间显示天单位   eg:昨天14：05
     *
     * @param createDate 创建时间
     * @return
     */
    public static String getDaysBeforeNow(Date createDate,Context context) {
        if (createDate == null) {
            return "";
        }
        String sDate = "";
        // The current time and createDate are both truncated to local midnight with the same
        // Calendar, so the difference counts calendar days rather than 24-hour spans: 23:50
        // yesterday and 00:10 today are one day apart.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todaytimes = calendar.getTimeInMillis();
        int nowYeat = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(createDate.getTime());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long createDatetimes = calendar.getTimeInMillis();
        int createYeat = calendar.get(Calendar.YEAR);
        // A positive value means createDate is in the future. For a file changed yesterday at
        // 14:05 the midnights differ by one day, so between_days is -1 and the text becomes the
        // yesterday string plus " 14:05".
        long between_days = (createDatetimes - todaytimes) / (1000 * 3600 * 24);

        // Only the year numbers are compared, so a date from 31 December seen on 1 January of the
        // next year gets the full date form instead of the yesterday label.
        if (Math.abs(nowYeat - createYeat) > 0) { // 不是今年，去年前年显示具体日期时间
            sDate = CommonUtils.DateToStr(createDate, "yyyy-M-d H:mm");
        } else { // 今年内，明天/今天/昨天显示如 昨天 20:30
            String today  = context.getString(R.string.common_time_today);
            String yesday = context.getString(R.string.common_time_yesterday);
            String tomorrow = context.getString(R.string.common_time_tomorrow);

            if (between_days == 1) {
                sDate = tomorrow + " "+CommonUtils.DateToStr(createDate, "H:mm");
            } else if (between_days == 0) {
                sDate = today + " "+CommonUtils.DateToStr(createDate, "H:mm");
            } else if (between_days == -1) {
                sDate = yesday + " "+CommonUtils.DateToStr(createDate, "H:mm");
            } else {
                // Other days in the current year, for example three days ago, show the month and
                // day without the year.
                sDate = CommonUtils.DateToStr(createDate, "M-d H:mm");
            }
        }
        return sDate;
    }

    /***
     * 日期转换
     *
     * @param date 被格式化的日期
     * @param frmtstr 格式化的格式
     * @return
     */
    public static String DateToStr(Date date, String frmtstr) {
        String dateStr = ""; // 定义最终转换完成后的数据类型
        if (date == null) {
            return dateStr; // 如果内容为空，则直接返回
        }
        // A new formatter is built on each call with the default locale and time zone. A pattern
        // that SimpleDateFormat rejects makes it throw IllegalArgumentException.
        SimpleDateFormat dd = new SimpleDateFormat(frmtstr); // 设置格式化字符串
        dateStr = dd.format(date); // 进行格式化
        return dateStr;
    }

    /**
     * 根据文件的后缀匹配图标
     *
     * @param suffix
     *            后缀名
     * @return
     */
    public static int matchAttIcon(String suffix) {
        // The suffix is lower-cased before any compare, so "PDF" and "pdf" map to the same icon; a
        // null suffix gets the unknown-type icon.
        suffix=suffix == null ? null : suffix.toLowerCase();
        // Only an exact match counts. The caller passes the text after the last dot, so a name
        // with no dot arrives whole and falls through to the unknown icon.
        if(suffix!=null) {
            if (suffix.equals("et")) {
                return R.drawable.common_suffix_et_48;
            } else if (suffix.equals("htm") || suffix.equals("html")) {
                return R.drawable.common_suffix_html_48;
            } else if (suffix.equals("mp3")) {
                return R.drawable.common_suffix_mp3_48;
            } else if (suffix.equals("mp4")) {
                return R.drawable.common_suffix_mp4_48;
            } else if (suffix.equals("rar")) {
                return R.drawable.common_suffix_zip_rar_48;
            } else if (suffix.equals("tif")) {
                return R.drawable.common_suffix_picture_48;
            } else if (suffix.equals("txt")) {
                return R.drawable.common_suffix_txt_48;
            } else if (suffix.equals("wps")) {
                return R.drawable.common_suffix_wps_48;
            } else if (suffix.equals("zip")) {
                return R.drawable.common_suffix_zip_rar_48;
            } else if (suffix.equals("doc") || suffix.equals("docx")) {
                return R.drawable.common_suffix_doc_48;
            } else if (suffix.equals("et")) {
                return R.drawable.common_suffix_et_48;
            } else if (suffix.equals("pdf")) {
                return R.drawable.common_suffix_pdf_48;
            } else if (suffix.equals("ppt") || suffix.equals("pptx")) {
                return R.drawable.common_suffix_ppt_48;
            } else if (suffix.equals("amr")) {
                return R.drawable.common_suffix_video_48;
            } else if (suffix.equals("vsd") || suffix.equals("vsdx")) {
                return R.drawable.common_suffix_vsd_48;
            } else if (suffix.equals("wps")) {
                return R.drawable.common_suffix_wps_48;
            } else if (suffix.equals("xls") || suffix.equals("xlsx")) {
                return R.drawable.common_suffix_xls_48;
            } else if (suffix.equals("jpg") ||suffix.equals("png") ||suffix.equals("bmp") ||suffix.equals("gif") || suffix.equals("jpeg")) {
                return R.drawable.common_suffix_picture_48;
            }
        }
        return R.drawable.common_suffix_unkown_48;
    }

    /**
     * 第三方软件打开文件
     * @param mBaseActivity
     * @param attKey
     * @param path
     */
    @SuppressLint("DefaultLocale")
    public static void displayByThirdPartySoftware(Activity mBaseActivity, String attKey, String path) {
        // attKey only gates the call, while the MIME type comes from path. A null or empty key
        // shows the unknown-type toast instead of opening anything.
        if(attKey != null && !"".equals(attKey)){

            String filetype=FileUtils.getMimeType(path);
            File file =  new File(path);
            // The intent carries a file URI, and the read-permission flag is added along with
            // NEW_TASK so the receiving app can read it.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, filetype);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Any exception from starting the activity, such as no app being able to handle the
            // type, becomes a toast instead of reaching the caller.
            try{
                mBaseActivity.startActivityForResult(intent, 10001);
            } catch (Exception e){
                Toast.makeText(mBaseActivity, "未找到对应程序打开该文件", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mBaseActivity, "未知类型", Toast.LENGTH_SHORT).show();
        }
    }
}
