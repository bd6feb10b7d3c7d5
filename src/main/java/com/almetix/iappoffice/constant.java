/*
 * Gathers shared constants in one interface: broadcast action strings, activity request codes,
 * numeric status and message codes, user-facing registration and transfer texts, and small int
 * sets for file type, edit type and transfer mode. All are compile-time constants, so classes that
 * use them embed the values when compiled.
 */
package com.almetix.iappoffice;

public interface constant {

    /**
     * Actions under this app's own names; the WPS_ actions below use the external editor's names
     * and must match its broadcasts exactly for a receiver to catch them.
     */
    String BROADCAST_VIS_IMG = "cn.kg.broadcast.visibleimg";

    String BROADCAST_IMG_PATH = "com.almetix.imgpath";
    String BROADCAST_SIGN_IMG_PATH = "com.almetix.signimgpath";
    //获取WPS保存事件
    String BROADCAST_FILE_SAVE = "com.almetix.iappoffice.save";
    //获取WPS关闭事件
    String BROADCAST_FILE_CLOSE = "com.almetix.iappoffice.close";
    //监听WPS是否按了home键
    String BROADCAST_HOME_DOWN = "com.almetix.iappoffice.home";

    String BROADCAST_BACK_DOWN = "com.almetix.iappoffice.back";

    //监听WPS是否按了保存键
    String WPS_SAVE_KEY_DOWN = "cn.wps.moffice.file.save";
    //监听WPS是否按了另存为按钮
    String WPS_SAVE_AS_KEY_DOWN = "cn.wps.moffice.broadcast.AfterSaved";
    //监听WPS是否按了关闭按钮
    String WPS_CLOSE_KEY_DOWN = "cn.wps.moffice.file.close";

    //监听WPS是否按了home键
    String WPS_HOME_KEY_DOWN = "com.kingsoft.home.key.down";

    //监听WPS是否按了返回键
    String WPS_BACK_KEY_DOWN = "com.kingsoft.back.key.down";


    String FULLSIGNATURE_SAVE = "com.almetix.iappoffice.fullsignature.save";


    int FOR_RESULT_HANDWRITE = 2006;
    int FOR_RESULT_PENSET = 2007;

    int SHOWCERTINFODIALOG = 9;

    // 注册常量
    int COPYRIGHT_VALUE_NULL = 1000;
    int COPYRIGHT_RESULT_FAIL = 1001;
    int COPYRIGHT_RESULT_SUCCESS = 1002;

    String COMPANY_ERROR = "公司错误";
    String PROBATION_TIME_INVALID = "试用期时间无效";
    String PROBATION_TIME_OUT = "试用期已过";
    String NET_ERROR_AND_TIME_INVALID = "网络错误和时间无效";
    String NET_ERROR = "网络错误";
    String AFTER_REGISTER_TIME_INVALID = "注册时间无效后";
    String FILE_TIME_INVALID = "文件时间无效";
    String FAILED_REASON = "注册失败，需要原因";
    String REGISTER_FAILED = "注册失败";
    String SUCCESS_UNLIMIT_TYPE = "无限许可";
    String SUCCESS_VALIDTIMEANDCOMPANY = "需要获取有效时间和公司名称";
    String SUCCESS_COMPANY = "需要获取公司名称";
    String COPYRIGHTISNULL = "授权码为空";
    String UNKNOWN_ERROR = "未知错误";

    int PROBATION_TIME_YEAR = 2014;
    int PROBATION_TIME_MONTH = 12;

    int INIT_SUCCESS = 1;
    int INIT_FAIL = 0;
    int INIT_REGISTER_FAIL = -1;

    int FILE_TYPE_WORD = 0;
    int FILE_TYPE_EXCEL = 1;
    int FILE_TYPE_PPT = 2;

    int FILE_EDITTYPE_DEFAULT = 0;
    int FILE_EDITTYPE_FULLSIGNATURE = 1;
    int FILE_EDITTYPE_REVISION_YES = 2;
    int FILE_EDITTYPE_REVISION_NO = 3;

    int TRANSMODE_DEFAULT = 0;
    int TRANSMODE_ZHIYUAN = 1;

    int LOAD_IMAGE_FAIL = 0;

    int MIDDLE_PAGE_NUMBER = 1;

    int DOCUMENT_PROTECTED = 6;

    /**
     * Holds the 64 characters A-Z, a-z, 0-9, + and / in standard Base64 order, so index 0 maps to
     * A and index 63 to /.
     */
    String TABLE_DEFAULT = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    String DOWNLOAD_SUCCESS = "下载成功";
    String DOWNLOAD_FAIL = "下载失败";
    String UPLOAD_SUCCESS = "上传成功";
    String UPLOAD_FAIL = "上传失败";

    int HANDWRITE_DIALOG_SHOW_PLUG = 4;
    int SIGNATURE_DIALOG_SHOW_PLUG = 5;

    int SIGNATURE_VERIFY_SUCCESS = 7;
    int SIGNATURE_VERIFY_FAIL = 8;
    int WPS_NOT_INSTALL = 10;

    /**
     * Together with the codes 4 to 10 above, these three give each value from 1 to 10 exactly
     * once; INIT_SUCCESS and MIDDLE_PAGE_NUMBER also equal 1.
     */
    int PROGRESS_DIALOG_SHOW = 1;
    int PROGRESS_DIALOG_HIDE = 2;
    int SIGNATURE_DIALOG_SHOW = 3;
}
