// Stand-in for the office SDK's IAppOffice (the SDK is not served by any registry). It opens documents
// in WPS only with a valid licence ("copyRight"); no licence is valid here, so the check always refuses:
// init() records the refusal and appOpen() opens nothing but tells the user so (on the main thread, as
// callers may be on any thread); a document file that isn't there is refused before the licence.
package com.almetix.iappoffice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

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
     * Opens the document file in WPS, which needs the file and a valid licence; without them nothing is
     * opened.
     */
    public void appOpen(boolean isWait) {
        final String refusal;
        if (fileName == null || !new File(fileName).isFile()) {
            refusal = "文档不存在，无法打开";
        } else if (!licensed) {
            refusal = "授权验证失败，无法打开文档";
        } else {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, refusal, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void closeDocument() {
    }
}
