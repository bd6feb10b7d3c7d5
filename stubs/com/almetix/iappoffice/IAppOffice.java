// Stand-in for the office SDK's IAppOffice (the SDK is not served by any registry). It opens documents
// in WPS only with a valid licence ("copyRight"); no licence is valid here, so the check always refuses:
// init() records the refusal and appOpen() opens nothing but tells the user so.
package com.almetix.iappoffice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class IAppOffice {

    private static final String[] WPS_PACKAGES = {"com.kingsoft.moffice_pro", "cn.wps.moffice_eng", "cn.wps.moffice"};

    private final Context context;
    private String copyRight;
    private String fileName;
    private String fileType;
    private boolean readOnly;
    private boolean isClearTrace;
    private boolean licensed;

    public IAppOffice(Context context) {
        this.context = context;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    /**
     * Checks the licence. No licence key exists for this build, so every licence is refused.
     */
    public void init() {
        licensed = false;
    }

    public void unInit() {
        licensed = false;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setIsClearTrace(boolean isClearTrace) {
        this.isClearTrace = isClearTrace;
    }

    public boolean isWPSInstalled() {
        PackageManager pm = context.getPackageManager();
        for (String name : WPS_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return false;
    }

    /**
     * Opens the document in WPS, which needs a valid licence; without one nothing is opened.
     */
    public void appOpen(boolean isWait) {
        if (!licensed) {
            Toast.makeText(context, "授权验证失败，无法打开文档", Toast.LENGTH_SHORT).show();
        }
    }

    public static void closeDocument() {
    }
}
