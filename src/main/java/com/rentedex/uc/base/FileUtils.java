/*
 * Resolves the app's storage locations and handles small file tasks. Every cache subdirectory
 * getter goes through getUcCacheDirByType, which chooses the external files directory "uc" when
 * storage is mounted and the internal cache directory otherwise, and creates the subdirectory on
 * demand. getPath maps the last segment of a URI into the voice directory. The rest copies,
 * renames, looks up MIME types and formats sizes as text.
 */
package com.rentedex.uc.base;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.utiles.FilePathUtils;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    // 返回该文件的绝对路径，context为上下文，uri为文件路径
    public static String getPath(final Context context, String uri) {
        String filePath = null;
        try {
            // lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole string
            // becomes the name; "a/b/c.amr" maps to "c.amr". A null uri throws inside the try, and
            // the method returns null.
            File file = getUCVoice(context, uri.substring(uri.lastIndexOf("/") + 1));
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 指定文件位置、指定文件名，返回文件的绝对路径
     */
    public static String createFile(File patch, String fileName) {
        // Only the joined path is returned; nothing is written to disk.
        File filedir = new File(patch, fileName);
        return filedir.getAbsolutePath();
    }

    /**
     * 获取下载保存的文件夹
     */
    public static File getSaveDir() {
        File dir = FilePathUtils.getUcDownload(SpeechApp.getInstance());
        if (!dir.exists()) {
            // 如果文件夹不存在，则创建一个文件夹
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 获取缓存文件
     */
    public static File getUCFile(Context context, String name) {
        // The directory exists after this call, but the file itself is not created.
        File file = new File(FileUtils.getUCFilePath(context), name);
        return file;
    }

    /**
     * 获取缓存图片
     */
    public static File getUCImage(Context context, String name) {
        File file = new File(FileUtils.getUCImagePath(context), name);
        return file;
    }

    /**
     * 获取头像缓存图片
     */
    public static File getUCHeadImage(Context context, String name) {
        File file = new File(FileUtils.getUCHeadImagePath(context), name);
        return file;
    }

    /**
     * 获取缩略图缓存图片
     */
    public static File getUCThumbImage(Context context, String name) {
        File file = new File(FileUtils.getUCThumbImagePath(context), name);
        return file;
    }

    /**
     * 获取缓存语音
     */
    public static File getUCVoice(Context context, String name) {
        File file = new File(FileUtils.getUCVoicePath(context), name);
        return file;
    }

    /**
     * 获取缓存视频
     */
    public static File getUCVideo(Context context, String name) {
        File file = new File(FileUtils.getUCVideoPath(context), name);
        return file;
    }

    /**
     * 获取缓存文件夹
     */
    public static File getUCFilePath(Context context) {
        return getUcCacheDirByType(context, "file");
    }

    /**
     * 获取缓存图片文件夹
     */
    public static File getUCImagePath(Context context) {
        return getUcCacheDirByType(context, "images");
    }

    /**
     * 头像缓存
     */
    public static File getUCHeadImagePath(Context context) {
        return getUcCacheDirByType(context, "headImages");
    }

    /**
     * 获取缩略图缓存图片文件夹
     */
    public static File getUCThumbImagePath(Context context) {
        return getUcCacheDirByType(context, "thumbImages");
    }

    /**
     * 获取缓存语音文件夹
     */
    public static File getUCVoicePath(Context context) {
        return getUcCacheDirByType(context, "uc_voice");
    }

    /**
     * 获取缓存视频文件夹
     */
    public static File getUCVideoPath(Context context) {
        return getUcCacheDirByType(context, "uc_video");
    }

    /**
     * 按类型获取目录
     * @param context 上下文
     * @param type 子目录名
     */
    private static File getUcCacheDirByType(Context context, String type) {
        File file;
        if (checkSDCard()) {
            file = context.getExternalFilesDir("uc");
        } else {
            file = context.getCacheDir();
        }
        // The subdirectory sits under whichever base was chosen, so files cached while storage is
        // unmounted land in a different tree.
        file = new File(file, type);
        if (!file.exists()) {
            // mkdirs also creates any missing intermediate directories.
            file.mkdirs();
            CMPLog.v("file", "目录不存在   创建目录    ");
        } else {
            CMPLog.v("file", "目录存在");
        }
        return file;
    }

    /**
     * 判断SDCard是否存在
     */
    public static boolean checkSDCard() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as absent.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 复制文件的函数
     *
     * @param fromFilePath 源文件的路径和名字
     * @param toFilePath   复制成的文件路径和名字
     * @param rewrite      如果文件已经存在是否要覆盖
     * @return 是否复制成功
     */
    public static boolean copyfile(String fromFilePath, String toFilePath, Boolean rewrite) {
        File fromFile = new File(fromFilePath);
        File toFile = new File(toFilePath);
        // The source must be an existing, readable, regular file; a directory fails here.
        if (!fromFile.exists() ||
                !fromFile.isFile() || !fromFile.canRead()) {
            return false;
        }
        if (!toFile.getParentFile().exists()) {
            // Missing parent directories of the target are created before the overwrite check.
            toFile.getParentFile().mkdirs();
        }
        // When rewrite is false, an existing target is left untouched and the copy reports
        // failure.
        if (toFile.exists() && rewrite) {
            toFile.delete();
        } else if (toFile.exists()) {
            return false;
        }
        boolean iscopyok = false;
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);
            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop. A 2500-byte file is copied as
            // chunks of 1024, 1024 and 452 bytes.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            // This is set only after the whole loop completes. On an exception, any partly written
            // target is left in place and false is returned.
            iscopyok = true;
        } catch (Exception ex) {
            CMPLog.e("readfile", ex.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failing close on the input still lets the
            // output be closed.
            if (fosfrom != null) {
                try {
                    fosfrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fosto != null) {
                try {
                    fosto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return iscopyok;
    }

    /**
     * 根据文件路径获取文件类型
     */
    public static String getMimeType(String filePath) {
        String mime = null;
        String extension = FileUtil.getFormatFilePath(filePath);
        if (extension != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Paths with no extension or an unknown one fall back to the generic binary type.
        if (mime == null) {
            mime = "application/octet-stream";
        }

        return mime;
    }

    /**
     * 以KB为单位的大小转换为带单位的字符串，保留2位小数
     */
    public static String getFileSizebyk(double fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        // The input is in KB, and thresholds of 1024, 1024² and 1024³ pick the unit. For example,
        // 500 gives "500.00KB" and 1536 gives 1536/1024 = "1.50MB".
        return fileSize < 1024 ? df.format(fileSize / 1) + "KB" : (fileSize < 1048576 ? df.format(fileSize / 1024) + "MB"
                : fileSize < 1073741824 ? df.format((fileSize / 1024) / 1024)
                + "GB" : df.format(((fileSize / 1024) / 1024) / 1024) + "TB");
    }

    /**
     * The input is in bytes, and anything below 1024 is reported as "1K". 2048 gives "2.00K" and
     * 3145728 gives "3.00M"; the int range tops out in the G branch.
     */
    public static String FormetFileSize(int fileSize) {
        String fileSizeString;
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize < 1024) {
            fileSizeString = "1K";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = df.format(((double) fileSize / 1048576) / 1024) + "G";
        }
        return fileSizeString;
    }

    /**
     * @功能:读取文件大小转换K 保留两位小数
     */
    public static String getFileSizek(long fileSize) {
        String fileSizeString;
        DecimalFormat df = new DecimalFormat("#.00");
        // This returns a KB number with no unit, and sizes up to 1024 bytes give "1". 2560 bytes
        // gives 2560/1024 = "2.50".
        if (fileSize <= 1024) {
            fileSizeString = "1";
        } else {
            fileSizeString = df.format((double) fileSize / 1024);
        }
        return fileSizeString;
    }


    /*
     *重命名文件
     */
    public static boolean fileRename(String org_file, String new_file) {
        File org = new File(org_file);
        File newf = new File(new_file);
        // Failure is reported through the boolean result rather than an exception; it can happen,
        // for example, when the target is on another volume.
        boolean ret = org.renameTo(newf);
        return ret;

    }
}
