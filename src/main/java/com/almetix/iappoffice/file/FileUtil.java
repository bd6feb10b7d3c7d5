/*
 * Converts between a packed document file and per-page GIF images with overlaid signature marks,
 * and builds the bitmaps shown for a page. decodeFile reads the packed file as GBK text lines,
 * writes each page image and each mark image into imgDir, and records their paths in pageImgPaths
 * (index page-1) and markImgPath (row page-1, one slot per mark). encodeFile does the reverse: it
 * joins the document bytes from savePath with a text block of Base64 images, behind a 16-byte
 * header. The bitmap methods decode a page GIF and stack mark GIFs on it through createBmp,
 * picking marks by user name, while cuNameList and list hold the names currently shown. setDir
 * must run before any method that builds paths from imgDir, and loadFile must run before
 * encodeFile because it sets savePath.
 */
package com.almetix.iappoffice.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.almetix.iappoffice.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件处理类
 *
 */
public class FileUtil {

    private Context context;         //上下文变量

    private String[] pageImgPaths;        //页面图片路径
    /**
     * Row page-1 holds that page's mark image paths. A null slot is free, and markImagePath fills
     * the first free one.
     */
    private String[][] markImgPath;        //标注图片路径
    private ArrayList<String> cuNameList;        //用户姓名列表
    private String dir = Environment.getExternalStorageDirectory() + "/localfiles/";            //本地文件根目录
    private String imgDir;              //本地图片临时保存路径
    private String savePath;            //文件路径
    private Bitmap lastBitmap;
    private String fileType = "";        //文件后缀
    private int pages = 0;                //页数
    /**
     * Set through setIsPageInfoDecoded. decodeFile rebuilds page images only while this is true
     * and then clears it, so later calls redecode just the marks.
     */
    private boolean isDecoded = false;    //是否解码
    private StringList sl;            //字符串列表
    /**
     * Holds the MarkName<page>= lines, whose values are ';'-separated user names. encodeFile
     * writes each line back out.
     */
    private StringList markNameList;    //标注姓名字符串列表
    /**
     * Filled alongside cuNameList by getCompoundBitmap and markImagePath. Unlike cuNameList, it is
     * not changed by updateCheckedList or getCheckedBitmap.
     */
    private ArrayList<String> list; //单个图片签字单的check名字

    /**
     * 构造方法
     *
     * @param context
     */
    public FileUtil(Context context) {
        // Starts with 50 page rows of 50 mark slots. markImagePath and getAllMarkImgPath add rows
        // when a later page is asked for.
        markImgPath = new String[50][50];
        this.context = context;
        cuNameList = new ArrayList<String>();
        list = new ArrayList<String>();
    }

    /**
     * 读取文件读成二进制数据
     *
     * @param str 文件路径
     * @return 二进制数组
     */
    private byte[] readByte(String str) throws IOException {
        // Reads the whole file into memory in 16 KB chunks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            InputStream fis = new FileInputStream(str);
            InputStream is = new BufferedInputStream(fis);
            byte[] buf = new byte[16384];
            int count;
            // read returns -1 at end of file. A zero-length read writes nothing and the loop tries
            // again.
            while (true) {
                count = is.read(buf);
                if (count == -1) {
                    break;
                }
                if (count > 0) {
                    baos.write(buf, 0, count);
                }
            }
            is.close();
        } catch (Exception e) {
            // A missing or unreadable file, or no path yet, ends the save instead of writing no data.
            throw new IOException("cannot read " + str, e);
        }
        return baos.toByteArray();
    }

    /**
     *  4位整数(int)转换成4字节的byte[]
     * @param integer
     * @return
     */
    private byte[] intToByteArray(int integer) {
        // Counts the significant bytes. For 300, numberOfLeadingZeros is 23, so (40-23)/8 = 2 and
        // the array becomes {0,0,1,44}: big-endian, with the high bytes left zero. For 0 the count
        // is 1 and the array stays all zero.
        int byteNum = (40 - Integer.numberOfLeadingZeros(integer < 0 ? ~integer : integer)) / 8;
        byte[] byteArray = new byte[4];
        for (int n = 0; n < byteNum; n++)
            byteArray[3 - n] = (byte) (integer >>> (n * 8));
        return byteArray;
    }



    /**
     * 字节数组反转
     * @param b
     * @return
     */
    private byte[] reverseByte(byte[] b){
        // Swaps the order of exactly four bytes, so {0,0,1,44} becomes {44,1,0,0}. encodeFile uses
        // this to write its header ints little-endian. The input must hold at least four bytes.
        byte[] b2=new byte[4];
        b2[0]=b[3];
        b2[1]=b[2];
        b2[2]=b[1];
        b2[3]=b[0];
        return b2;
    }



    /**
     * 得到文件路径
     *
     * @return 文件路径
     */
    public String getDocPath() {
        // Null until loadFile has run.
        return savePath;
    }

    /**
     * 获取文件名
     *
     * @param paths 文件路径
     * @return 文件名
     */
    private String getFileName(String paths) {
        // Takes the text after the last '/' if the path has one, otherwise after the last '\'. A
        // path with neither yields an empty string.
        String str = "";
        if (paths.indexOf("/") != -1) {
            str = paths.substring(paths.lastIndexOf("/") + 1);
        } else if (paths.indexOf("\\") != -1) {
            str = paths.substring(paths.lastIndexOf("\\") + 1);
        }
        return str;
    }

    /**
     * 获取图片名
     *
     * @param paths 文件路径
     * @param currentPage 当前页要标注
     * @return 图片名
     */
    private String getOnlyFileName(String paths, int currentPage) {
        String str = "";
        if (paths.indexOf("/") != -1) {
            str = paths.substring(paths.lastIndexOf("/") + 1);
        } else if (paths.indexOf("\\") != -1) {
            str = paths.substring(paths.lastIndexOf("\\") + 1);
        }

        // Strips the page number and .gif from the end. For "/sig/alice3.gif" on page 3, "3.gif"
        // is 5 characters, so "alice3.gif" becomes "alice". The name must end with that page
        // number followed by .gif.
        int len = (currentPage + ".gif").length();
        str = str.substring(0, str.length() - len);
        Log.d("bb", "getOnlyFileName fileName=" + str);
        return str;
    }

    /**
     * 文件下载完毕将其保存成本地文件
     *
     * @param iMsg       文档转换对象
     * @param file       文件二进制数组
     * @param docName    文件名
     */
    public void loadFile(iMsgServer2000 iMsg, byte[] file, String docName) {
        // encodeFile later reads savePath as the document body, so this must run before saving.
        savePath = dir + docName;
        byte[] doc = iMsg.ToDocument(file);
        iMsg.MsgFileBody(doc);
        iMsg.MsgFileSave(savePath);
        Log.d("bb", "aaaaaaaaaaaaaaaaaasssssssssssssssssss " + savePath);
    }

    /**
     * 对文档进行解码
     *
     * @param filePath 文档路径
     */
    public synchronized void decodeFile(String filePath) {

        // A missing file leaves every field unchanged. Any read or parse failure is logged and
        // stops decoding at the point where it happened.
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fi = new FileInputStream(file);
                BufferedInputStream in = new BufferedInputStream(fi);
                // Each line of the packed file is read as GBK text and kept in sl for key lookups.
                // GBK is also the charset encodeFile uses for the info block.
                BufferedReader fis = new BufferedReader(new InputStreamReader(in, "gbk"));
                String strPagesData;
                sl = new StringList();
                while ((strPagesData = fis.readLine()) != null) {
                    sl.add(strPagesData);
                }

                fis.close();
                // An empty FILETYPE value falls back to .doc, the same default encodeFile writes.
                fileType = sl.getKeyValue("FILETYPE=");     //获取文档类型
                if (fileType.equals("")) {
                    fileType = ".doc";              //默认文档类型为.doc
                }
                Log.d("bb", "fileType=======" + fileType);
                String num = sl.getKeyValue("PAGES=");
                Log.d("bb", "PAGES=" + num);
                // Without a PAGES value, neither pages nor marks are decoded. Page images are
                // rebuilt only after setIsPageInfoDecoded(true), and the flag is then cleared. A
                // non-numeric PAGES value throws and is caught below.
                if (!num.equals("")) {
                    Log.d("zxg", "isDecoded=======" + isDecoded);
                    if (isDecoded) {
                        pages = Integer.parseInt(num);
                        getPageInfoImg(sl);
                        isDecoded = false;
                    }
                    getMarkInfoImg(sl);
                }
            } catch (Exception e) {
                Log.e("bb", "decodeFile Exception: " + e.toString());
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取页面信息图片，图片路径保存到pageImgPaths
     *
     * @param sl 字符串列表
     */
    private void getPageInfoImg(StringList sl) {
        Log.d("bb", "page info decode begin");
        // The array is created only once, sized from pages at that moment. A later call reuses it
        // as it is.
        if (pageImgPaths == null) {
            //set string array to contain img per page
            pageImgPaths = new String[pages];
        }
        String PageChar, PageCharValue;
        try {
            FileOutputStream P_fos;
            for (int i = 1; i <= pages; i++) {
                // Each page line looks like PAGE<i>=_H=...;_W=...;...;_I=<Base64>, as encodeFile
                // writes it. The value is wrapped in its own StringList so the _I= image data can
                // be looked up in it.
                PageChar = "PAGE" + i + "=";
                PageCharValue = sl.getKeyValue(PageChar);
                StringList TempList = new StringList();
                TempList.add(PageCharValue);
                PageChar = "_I=";
                String StrImgBuffer = TempList.getKeyValue(PageChar);
                UtilBase64 PageBase64 = new UtilBase64();
                byte[] imgBuffer1 = PageBase64.decode(StrImgBuffer, "utf-8");
                // imgDir is joined by plain concatenation, so page 3 is written as imgDir +
                // "3.gif". An IOException stops the loop, and later pages get no paths.
                String pagePath = imgDir + i + ".gif";
                Log.v("zxg", "pagePath = " + pagePath);
                pageImgPaths[i - 1] = pagePath;
                P_fos = new FileOutputStream(pagePath);
                P_fos.write(imgBuffer1, 0, imgBuffer1.length);
                P_fos.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("bb", "getPageInfoImg Exception1: " + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("bb", "getPageInfoImg Exception2: " + e.toString());
            e.printStackTrace();
        }
        Log.d("bb", "page info decode end");
    }

    /**
     * 获取标注信息图片，图片路径保存到markImgPath
     *
     * @param sl 字符串列表
     */
    private void getMarkInfoImg(StringList sl) {

        Log.d("bb", "mark info decode begin");
        String[] strName;
        String allMarkName = "";
        // Collects the MarkName lines of the decoded file. When there are none, no mark images are
        // written.
        markNameList = sl.getMarkNameList("MarkName");
        FileOutputStream P_fos;
        String MarkNameChar;
        int count = markNameList.count();
        if (markImgPath == null) {
            //set string array to contain img per page per mark
            markImgPath = new String[pages][20];
        }
        if (count != 0) {
            try {
                String PageChar, PageCharValue;
                for (int i = 1; i <= pages; i++) {
                    MarkNameChar = "MarkName" + i + "=";
                    PageCharValue = markNameList.getKeyValue(MarkNameChar);
                    // For "MarkName2=alice;bob", this reads the keys alice2= and bob2=, writes
                    // imgDir + "alice2.gif" and imgDir + "bob2.gif", and stores them at
                    // markImgPath[1][0] and [1][1]. The slot index is the name's position in the
                    // split list, so an empty entry or a rejected name leaves its slot null.
                    strName = PageCharValue.split(";");
                    if (strName.length != 0) {
                        for (int j = 0; j < strName.length; j++) {
                            PageChar = strName[j];
                            if (!PageChar.equals("") && isPlainName(PageChar)) {
                                PageChar = PageChar + i + "=";
                                PageCharValue = sl.getKeyValue(PageChar);
                                UtilBase64 MarkBase64 = new UtilBase64();
                                byte[] imgBuffer1 = MarkBase64.decode(PageCharValue, "utf-8");
                                String markPath = imgDir + strName[j] + i + ".gif";

                                P_fos = new FileOutputStream(markPath);
                                P_fos.write(imgBuffer1, 0, imgBuffer1.length);
                                P_fos.close();

                                markImgPath[i - 1][j] = markPath;

                                allMarkName += markPath + ";";

                            }
                        }
                    }

                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Log.d("bb", "mark info decode end");
    }

    /**
     * 判断名称是否为不含路径分隔符的单个文件名
     *
     * @param name 名称
     * @return 是否为单个文件名
     */
    private boolean isPlainName(String name) {
        // Accepts only a name that forms a file name directly inside imgDir: no '/' or '\', and
        // not "." or "..".
        return name.indexOf('/') == -1 && name.indexOf('\\') == -1
                && !name.equals(".") && !name.equals("..");
    }

    /**
     * 文件保存为pgf格式
     *
     * @param  pgfpath 保存路径
     * @param   typeFlag 1竖向，2横向
     */
    public synchronized void encodeFile(String pgfpath,int typeFlag) {
        FileOutputStream fos;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            fos = new FileOutputStream(pgfpath);
            Log.d("bb", "save file path is: " + savePath + ", pgfpath : " + pgfpath);
            Log.v("zxg", "pageImgPaths = " + pageImgPaths);
            // savePath must already be set by loadFile. readByte turns a missing or unset path
            // into an IOException, which is only logged here.
            byte[] Word = readByte(savePath);
            StringBuffer g_StrPageInfo = new StringBuffer();
            UtilBase64 base64 = new UtilBase64();

            //do page info encode to pgf file
            String imgStr;
            if (pageImgPaths != null) {
                // The count comes from the path array, not the pages field, so pages added by
                // getCompoundBitmap or exportGifImages are included. Null slots are skipped in the
                // output but still counted in PAGES=.
                int pages = pageImgPaths.length;
                g_StrPageInfo.append("PAGES=");
                g_StrPageInfo.append(pages);

                // Every page line carries the same fixed size fields. typeFlag 2 swaps the height
                // and width values; any other value keeps the first set. The leading '=' closes
                // the PAGE<i> key, so decodeFile can look up PAGE<i>= and then _I= inside it.
                String sizeInfo = "=_H=1123;_W=794;_T=0;_L=0;_R=0;_B=0;_I=";
                if(typeFlag == 2){
                    sizeInfo = "=_H=794;_W=1123;_T=0;_L=0;_R=0;_B=0;_I=";
                }
                Log.d("bb", "pages is: " + pages);
                for (int i = 1; i <= pages; i++) {
                    if (pageImgPaths[i - 1] != null) {
                        imgStr = base64.encode(readByte(pageImgPaths[i - 1]), "utf-8");
                        String keyName = "\r\nPAGE" + i + sizeInfo;
                        g_StrPageInfo.append(keyName);
                        g_StrPageInfo.append(imgStr);
                    }
                }
            }

            if (markImgPath != null) {
                Log.v("zxg", "markImaPath != null");
                int markImgLen = markImgPath.length;
                // Each mark is keyed by its file name without the extension. imgDir + "alice2.gif"
                // becomes the line alice2=<Base64>, which is the key getMarkInfoImg looks for.
                for (int i = 0; i < markImgLen; i++) {
                    for (int j = 0; j < markImgPath[i].length; j++) {
                        if (markImgPath[i][j] != null) {
                            imgStr = base64.encode(readByte(markImgPath[i][j]), "utf-8");
                            String keyName = new String("gbk");
                            if(getFileName(markImgPath[i][j]).contains(".gif")){
                                keyName = "\r\n" + getFileName(markImgPath[i][j]).replace(".gif", "") + "=";
                            }else if(getFileName(markImgPath[i][j]).contains(".jpg")){
                                keyName = "\r\n" + getFileName(markImgPath[i][j]).replace(".jpg", "") + "=";
                            }
                            g_StrPageInfo.append(keyName);
                            g_StrPageInfo.append(imgStr);
                        }
                    }
                }
            }

            // The MarkName lines are written back verbatim, including names added by
            // markImagePath, so decodeFile can find the marks again.
            if (markNameList != null) {
                String markName;
                String t = new String("gbk");
                int count = markNameList.count();
                for (int i = 0; i < count; ++i) {
                    markName = "\r\n" + markNameList.getText(i);
                    g_StrPageInfo.append(markName);
                }
            }
            String Type = "FILETYPE=";
            if (fileType.equals("")) {
                Type += ".doc";
            } else {
                Type += fileType;
            }
            Log.d("bb", "Type==========" + Type);

            g_StrPageInfo.append("\r\n");
            g_StrPageInfo.append(Type);
            g_StrPageInfo.append("\r\n");
            // The header is four ints, each made little-endian by intToByteArray and then
            // reverseByte: the fixed flag, the document byte count, the GBK byte count of the info
            // text, and the value 2. The document bytes follow, then the info text.
            int flag = 1196575044;
            int wordSize = Word.length;
            // Measured in GBK bytes, the same encoding used to write the text, so the header
            // length matches what follows even when characters take more than one byte.
            int pageInfoSize = g_StrPageInfo.toString().getBytes("gbk").length;
            int pageFlag = 2;
            baos.write(reverseByte(intToByteArray(flag)), 0, 4);
            baos.write(reverseByte(intToByteArray(wordSize)), 0, 4);
            baos.write(reverseByte(intToByteArray(pageInfoSize)), 0, 4);
            baos.write(reverseByte(intToByteArray(pageFlag)), 0, 4);
            baos.write(Word, 0, Word.length);
            byte[] gbks = g_StrPageInfo.toString().getBytes("gbk");
            baos.write(gbks, 0, gbks.length);
            byte[] earthID = baos.toByteArray();

            fos.write(earthID, 0, earthID.length);
            fos.flush();
            fos.close();
            baos.flush();
            baos.close();

        } catch (FileNotFoundException e) {

            Log.v("zxg", "file not found exception");
            e.printStackTrace();
        } catch (IOException e) {

            Log.v("zxg", "io exception");
            e.printStackTrace();
        }
    }

    /**
     * 获取标注bitmap
     *
     * @param pages         页码
     * @param png_paths     图片路径
     * @param png_flag      是否由png生成gif
     * @param typeFlag      横纵向标志 1为竖向，2为横向
     * @return 图片bitmap文件
     */
    public Bitmap getCompoundBitmap(int pages, String png_paths, boolean png_flag,int typeFlag) {

        // pages is the one-based page number here, not a count. Every branch below reads the page
        // image from the .gif path beside png_paths.
        String path = png_paths.replace(".png", ".gif");

        Log.d("bb", "ggggggggggggggggggggggggg" + pages);
        Bitmap b1 = null;
        Bitmap b2 = null;

        // Both name lists are reset so they end up holding only the marks overlaid on this page.
        cuNameList.clear();
        list.clear();
        // When png_flag is set, the PNG is scaled and saved at path as a one-frame GIF, with white
        // as the transparent color. A PNG that fails to decode writes no GIF.
        if (png_flag) {

            b1 = BitmapFactory.decodeFile(png_paths);
            b1 = getScaledImage(b1,typeFlag);
            if (b1 != null) {
                AnimatedGifEncoder1 e = new AnimatedGifEncoder1();
                e.setTransparent(Color.argb(255,255,255,255));
                e.start(path);
                e.addFrame(b1);
                e.finish();
            }
        }

        // With no page array yet, one is made sized to this page number, and only this page's slot
        // is filled.
        if (pageImgPaths == null) {
            Log.d("bb", "pageImgPaths null");
            pageImgPaths = new String[pages];
            pageImgPaths[pages - 1] = path;
            b1 = BitmapFactory.decodeFile(path);
            b1 = getScaledImage(b1,typeFlag);
        } else {
            Log.d("bb", "gggggggggg pageImgPaths.length  " + pageImgPaths.length);
            // A page past the end grows the array. For length 2 and page 4, slots 0 and 1 are
            // copied, slot 3 gets path, and slot 2 stays null. This branch returns the page
            // without marks.
            if (pageImgPaths.length < pages) {
                if (this.pages < 1) {
                    this.pages = pages;
                }
                Log.d("bb", "pageImgPaths.length < num");
                String[] temp = new String[pages];
                temp[pages - 1] = path;
                for (int i = 0; i < pageImgPaths.length; i++) {
                    temp[i] = pageImgPaths[i];
                }
                pageImgPaths = temp;
                b1 = BitmapFactory.decodeFile(path);
                b1 = getScaledImage(b1, typeFlag);
                return b1;
            } else {//pages 范围内
                // A page seen for the first time gets its path recorded and is shown without
                // marks.
                if (pageImgPaths[pages - 1] == null) {
                    Log.d("bb", "pageImgPaths[num - 1] == null");
                    pageImgPaths[pages - 1] = path;
                    b1 = BitmapFactory.decodeFile(path);
                    b1 = getScaledImage(b1, typeFlag);
                } else {
                    //有标注，但路径未设置
                    if (markImgPath == null) {
                        b1 = BitmapFactory.decodeFile(path);
                        b1 = getScaledImage(b1,typeFlag);
                    } else {

                        b1 = BitmapFactory.decodeFile(path);
                        b1 = getScaledImage(b1,typeFlag);

                        if (markImgPath != null) {
                            // Each stored mark of this page is drawn over the page in slot order.
                            // Its user name, taken from the mark's file name, is added to both
                            // lists.
                            for (int i = 0; i < markImgPath[pages - 1].length; i++) {
                                if (markImgPath[pages - 1][i] != null) {
                                    b2 = BitmapFactory.decodeFile(markImgPath[pages - 1][i]);
                                    b1 = createBmp(b1, b2);

                                    cuNameList.add(getOnlyFileName(markImgPath[pages - 1][i], pages));
                                    list.add(getOnlyFileName(markImgPath[pages - 1][i], pages));

                                    if (b2 != null && !b2.isRecycled()) {
                                        b2.recycle();
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return b1;
    }

    /**
     * 显示check图片
     *
     * @param currentPage   当前页码
     * @param userName      用户名
     * @param isCheck       其他人显示状态
     * @param isShowAll     本人显示状态
     * @param markName      标注名
     * @param showAllId     触发的视图id
     * @return
     */
    public Bitmap getCheckedBitmap(int currentPage,
                                   String userName,
                                   boolean isCheck,
                                   boolean isShowAll,
                                   String markName,
                                   int showAllId) {


        // pageImgPaths must hold this page. The view id chooses between the four flag combinations
        // below and rebuilding the image from cuNameList.
        Bitmap b1 = BitmapFactory.decodeFile(this.pageImgPaths[currentPage - 1]);
        if (showAllId == R.id.showAll) {
            Log.d("bb", "getCheckedBitmap showAll>>>>>==" + markName);
            Log.d("bb", "getCheckedBitmap showAll>>>>>lllllll==" + list.size());
            // With the showAll view, isCheck false and isShowAll true gives the bare page. Both
            // true overlays every mark except userName's. isCheck true alone overlays all marks.
            // Both false overlays only userName's marks and leaves cuNameList holding just
            // userName.
            if (!isCheck && isShowAll) {
                return b1;
            } else {
                for (int i = 0; i < this.markImgPath[currentPage - 1].length; i++) {
                    if (this.markImgPath[currentPage - 1][i] != null) {
                        if (isCheck && !isShowAll) {
                            Bitmap b2 = BitmapFactory.decodeFile(this.markImgPath[currentPage - 1][i]);
                            b1 = createBmp(b1, b2);
                            if (b2 != null && !b2.isRecycled()) {
                                b2.recycle();
                            }
                        } else if (isCheck && isShowAll) {
                            if (!getOnlyFileName(this.markImgPath[currentPage - 1][i], currentPage).equals(userName)) {
                                Bitmap b2 = BitmapFactory.decodeFile(this.markImgPath[currentPage - 1][i]);
                                b1 = createBmp(b1, b2);
                                if (b2 != null && !b2.isRecycled()) {
                                    b2.recycle();
                                }
                            }
                        } else if (!isCheck && !isShowAll) {
                            if (getOnlyFileName(this.markImgPath[currentPage - 1][i], currentPage).equals(userName)) {
                                Bitmap b2 = BitmapFactory.decodeFile(this.markImgPath[currentPage - 1][i]);
                                b1 = createBmp(b1, b2);
                                if (b2 != null && !b2.isRecycled()) {
                                    b2.recycle();
                                }
                                this.cuNameList.clear();
                                this.cuNameList.add(userName);

                            }
                        }
                    }
                }
            }

        } else {
            // For any other view, marks are rebuilt from the names in cuNameList as imgDir + name
            // + page + ".gif", and userName is skipped when isShowAll is set. A name with no file
            // on disk decodes to null, and createBmp then leaves the image unchanged.
            if (this.cuNameList != null) {
                try {
                    Bitmap b2;
                    for (int i = 0; i < this.cuNameList.size(); i++) {
                        String markPath = imgDir + this.cuNameList.get(i) + currentPage + ".gif";
                        if (isShowAll) {
                            if (!this.cuNameList.get(i).equals(userName)) {
                                b2 = BitmapFactory.decodeFile(markPath);
                                b1 = createBmp(b1, b2);
                                if (b2 != null && !b2.isRecycled()) {
                                    b2.recycle();
                                }
                            }
                        } else {
                            b2 = BitmapFactory.decodeFile(markPath);
                            b1 = createBmp(b1, b2);
                            if (b2 != null && !b2.isRecycled()) {
                                b2.recycle();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("bb", "FileUtil getCheckedBitmap: " + e.toString());
                    e.printStackTrace();
                }
            }
        }

        return b1;
    }

    /**
     * 重签之后更新图片
     *
     * @param currentPage   当前页码
     * @param userName      用户名
     * @param isCheck       其他人显示状态
     * @param isShowAll     本人显示状态
     * @return
     */
    public Bitmap getReSignBitmap(int currentPage, String userName, boolean isCheck, boolean isShowAll) {

        // Rebuilds the page the same way as the non-showAll branch of getCheckedBitmap. Each name
        // in cuNameList becomes imgDir + name + page + ".gif", and userName is skipped when
        // isShowAll is set.
        Bitmap b1 = BitmapFactory.decodeFile(this.pageImgPaths[currentPage - 1]);

        Log.d("bb", "getReSignBitmap isClear=" + isShowAll);
        if (this.cuNameList != null) {
            try {
                Bitmap b2;
                for (int i = 0; i < this.cuNameList.size(); i++) {
                    String markPath = imgDir + this.cuNameList.get(i) + currentPage + ".gif";
                    if (isShowAll) {
                        if (!this.cuNameList.get(i).equals(userName)) {
                            b2 = BitmapFactory.decodeFile(markPath);
                            b1 = createBmp(b1, b2);
                            if (b2 != null && !b2.isRecycled()) {
                                b2.recycle();
                            }
                        }
                    } else {
                        b2 = BitmapFactory.decodeFile(markPath);
                        b1 = createBmp(b1, b2);
                        if (b2 != null && !b2.isRecycled()) {
                            b2.recycle();
                        }
                    }
                }
                return b1;
            } catch (Exception e) {
                Log.e("bb", "FileUtil getReSignBitmap: " + e.toString());
                e.printStackTrace();
            }
        }
        return b1;
    }

    /**
     * 保存后更新图片
     *
     * @param currentPage   当前页码
     * @param userName      用户名
     * @param isCheck       其他人显示状态
     * @param isShowAll     本人显示状态
     *
     * @return
     */
    public Bitmap updateAfterSave(int currentPage, String userName, boolean isCheck, boolean isShowAll) {

        // Overlays this page's stored mark paths in slot order instead of the names in cuNameList,
        // so marks recorded by markImagePath appear whether or not their names are checked.
        // isShowAll drops userName's marks. markImgPath must have a row for the page.
        Bitmap b1 = BitmapFactory.decodeFile(this.pageImgPaths[currentPage - 1]);

        String[] imgName = this.markImgPath[currentPage - 1];
        if (imgName != null) {
            try {
                String markPath;
                Bitmap b2;
                for (int i = 0; i < this.markImgPath[currentPage - 1].length; i++) {
                    markPath = this.markImgPath[currentPage - 1][i];
                    if (markPath != null) {
                        if (isShowAll) {
                            if (!getOnlyFileName(this.markImgPath[currentPage - 1][i], currentPage).equals(userName)) {
                                b2 = BitmapFactory.decodeFile(markPath);
                                b1 = createBmp(b1, b2);
                                if (b2 != null && !b2.isRecycled()) {
                                    b2.recycle();
                                }
                            }
                        } else {
                            b2 = BitmapFactory.decodeFile(markPath);
                            b1 = createBmp(b1, b2);
                            if (b2 != null && !b2.isRecycled()) {
                                b2.recycle();
                            }
                        }
                    }
                }
                return b1;
            } catch (Exception e) {
                Log.e("bb", "FileUtil updateAfterSave: " + e.toString());
                e.printStackTrace();
            }
        }
        return b1;
    }

    /**
     * bitmap叠加生成新的图片
     *
     * @param bitmap 页面图片Bitmap
     * @param overlay     标注图片Bitmap
     * @return 生成叠加后的图片
     */
    public synchronized Bitmap createBmp(Bitmap bitmap, Bitmap overlay) {
        Bitmap src = bitmap;
        Bitmap src1 = overlay;
        // A missing page gives null, and a missing overlay returns the page unchanged.
        if (src == null) {
            return null;
        }

        if (src1 == null) {
            return src;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        int ww = src1.getWidth();
        int wh = src1.getHeight();
        // A new bitmap is returned each time. Neither input is recycled here; callers recycle the
        // overlay themselves.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建新的图片
        Canvas cv = new Canvas(newb);// 创建画布
        cv.drawBitmap(src, 0, 0, null);// 在0，0坐标开始画如bitmap
        // The overlay is aligned to the bottom-right corner. A 200x100 mark on a 794x1123 page is
        // drawn at (594, 1023). A mark the same size as the page lands at (0, 0), and a larger one
        // gets negative offsets and is clipped.
        cv.drawBitmap(src1, w - ww, h - wh, null);// 在src的最下面来画入src1

        cv.save(Canvas.ALL_SAVE_FLAG);// 保存
        cv.restore();// 存储
        return newb;
    }

    /**
     * 设置标注图片路径
     *
     * @param markImgPath    标注图片路径
     * @param cuName         用户名
     * @param currentPage    页面路径
     */
    public void markImagePath(String markImgPath, String cuName, int currentPage) {
        Log.d("bb", "markImagePath pages:" + pages);
        Log.d("bb", "markImagePath num:" + currentPage);
        // The table only gains rows here. Asking for page 5 when it has 3 rows copies them into 5
        // rows of 50 slots, and pages is set to 5 if it was still below 1.
        if (this.markImgPath == null) {
            //set string array to contain img per page per mark
            this.markImgPath = new String[currentPage][50];
        } else if (this.markImgPath.length < currentPage) {
            if (pages < 1) {
                pages = currentPage;
            }
            String[][] temp = new String[currentPage][50];
            for (int i = 0; i < this.markImgPath.length; i++) {
                for (int j = 0; j < this.markImgPath[i].length; j++) {
                    temp[i][j] = this.markImgPath[i][j];
                }
            }
            this.markImgPath = temp;
        }
        // The path goes into the first free slot of the page's row, and the name is added to
        // MarkName<page>=. An old value of alice becomes alice;bob, and alice; also becomes
        // alice;bob. If every slot is taken, nothing is recorded.
        for (int i = 0; i < this.markImgPath[currentPage - 1].length; i++) {
            if (this.markImgPath[currentPage - 1][i] != null) {
                continue;
            } else {
                this.markImgPath[currentPage - 1][i] = markImgPath;
                if (markNameList == null) {
                    markNameList = new StringList();
                }
                String oldNames = markNameList.getKeyValue("MarkName"+currentPage+"=");
                markNameList.setKeyValue("MarkName"+currentPage+"=",
                        (oldNames == null || oldNames.equals("")) ? cuName : oldNames + (oldNames.endsWith(";") ? "" : ";") + cuName);
                list.add(cuName);
                cuNameList.add(cuName);
                break;
            }
        }

    }

    /**
     * 获取本页面所有标注名字
     *
     * @param currentPage
     * @return
     */
    public String getAllMarkName(int currentPage) {
        // Returns the ';'-separated names for the page, or an empty string when no mark names are
        // loaded.
        String markName = "";
        if (markNameList != null) {
            int count = markNameList.count();
            if (count != 0) {
                markName = markNameList.getKeyValue("MarkName" + currentPage + "=");
            }
        }
        return markName;
    }

    /**
     * 获取本页面所有标注图片路径
     *
     * @param currentPage
     * @return
     */
    public String[] getAllMarkImgPath(int currentPage) {
        String[] markPath = null;

        if (markImgPath != null) {
            // Grows the table the same way markImagePath does, so a later page has a row to
            // return.
            if (markImgPath.length < currentPage) {
                if (pages < 1) {
                    pages = currentPage;
                }
                String[][] temp = new String[currentPage][50];
                for (int i = 0; i < this.markImgPath.length; i++) {
                    for (int j = 0; j < this.markImgPath[i].length; j++) {
                        temp[i][j] = this.markImgPath[i][j];
                    }
                }
                this.markImgPath = temp;
            }
            try {
                // The row itself is returned, not a copy, so writing into it changes what
                // encodeFile and the overlay methods read. A page number of 0 or less is caught
                // here and gives null.
                markPath = markImgPath[currentPage - 1];
            } catch (Exception e) {
                Log.e("bb", "FileUtil getAllMarkImgPath error: " + e.toString()+e.getMessage());
                e.printStackTrace();
            }
        }

        return markPath;
    }

    /**
     * 获取总页数
     *
     * @return
     */
    public int getPages() {
        Log.d("bb", "getPages=" + pages);
        return pages;
    }

    /**
     * 获取选中的用户名列表
     *
     * @return
     */
    public ArrayList<String> getCheckNameList() {
        // Returns the live list, so changes made by the caller are seen here.
        return list;
    }

    /**
     * 更新check选择的列表信息
     *
     * @param item
     * @param isCheck
     */
    public void updateCheckedList( String item, boolean isCheck) {
        // Removing drops only the first matching entry, so a name added twice stays until it is
        // removed twice.
        if (isCheck) {
            Log.d("bb", "getCheckedBitmap showOther>>>>>add  " + item);
            cuNameList.add(item);
        } else {
            Log.d("bb", "getCheckedBitmap showOther>>>>>remove  " + item);
            cuNameList.remove(item);
        }
    }

    /**
     * 清除缓存的签字文件
     *
     */
    public void deleteAllFiles(){

        Log.v("zxg", "deleteAllFiles, imgDir");
        // imgDir must be set through setDir first. Only files are deleted, at every depth; imgDir
        // and its subfolders stay in place.
        File file = new File(imgDir);
        deleteFile(file);
    }

    /**
     * 清除缓存的签字文件
     *
     *   @param file
     */
    private void deleteFile(File file){
        if(file.exists()){

            if(file.isDirectory()){//判断是否为文件夹
                File[] childFile = null;
                childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {

                }else {
                    for (final File f : childFile) {
                        deleteFile(f);
                    }
                }
            }else{
                file.delete();
            }
        }
    }

    /**
     * 设置isDecode，用以执行page解码
     */
    public void setIsPageInfoDecoded(boolean isDecoded1) {
        this.isDecoded = isDecoded1;
    }

    public void setDir(String path, String sigDir) {
        // dir is where loadFile saves the document. sigDir is where decoded and exported images
        // are written, and it is joined to names with no separator added.
        this.dir = path;
        this.imgDir = sigDir;
    }

    public String getSignDir() {
        return imgDir;
    }

    /**
     * Empty until decodeFile has read a file. After that it holds FILETYPE or the .doc default.
     */
    public String getFileType() {
        return fileType;
    }


    /**
     * Walks src recursively and keeps files whose text after the last dot equals extensionFilter
     * exactly. "png" matches a.png but not a.PNG, and a name without a dot is compared whole.
     */
    private List<File> getFiles(File src, String extensionFilter){
        List<File> fileList = new ArrayList<File>();
        File[] files = src.listFiles();
        for (File file : files) {
            if(file.isFile()){
                if(extensionFilter.equals(file.getName().substring(file.getName().lastIndexOf(".") + 1,file.getName().length()))){
                    fileList.add(file);
                }
            }else{
                List<File> fs  = getFiles(file,extensionFilter);
                fileList.addAll(fs);
            }
        }
        return fileList;
    }

    public void exportGifImages(int typeFlag) {
        List<File> pngs = getFiles(new File(this.imgDir), "png");
        // Sorts by name length first, then alphabetically. 1.png, 10.png and 2.png come out as
        // 1.png, 2.png, 10.png, so page order follows the numbers.
        Collections.sort(pngs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int d = a.getName().length() - b.getName().length();
                return d != 0 ? d : a.getName().compareTo(b.getName());
            }
        });
        // The page count and page paths are replaced by the PNGs found, one page per file. Each
        // PNG is scaled and saved as a GIF next to it under the same name.
        this.pages = pngs.size();
        Log.d("bb", "export gif images: " + this.pages);
        this.pageImgPaths = new String[this.pages];
        int i = 0;
        for (File png : pngs) {
            System.out.println(png.getPath());
            Bitmap bmp = BitmapFactory.decodeFile(png.getPath());
            bmp = getScaledImage(bmp, typeFlag);
            AnimatedGifEncoder1 e = new AnimatedGifEncoder1();
            e.setTransparent(Color.argb(255, 255, 255, 255));
            e.start(png.getPath().replace(".png", ".gif"));
            e.addFrame(bmp);
            e.finish();
            this.pageImgPaths[i] = png.getPath().replace(".png", ".gif");
            Log.d("bb", "export: " + i);
            i++;
        }

    }
    /**
     * 缩放处理
     * typeFlag 1竖屏 2横屏
     * */
    private Bitmap getScaledImage(Bitmap bmp,int typeFlag) {
        Log.d("bb", "Scaled Image start.");
        if (bmp == null)
            return null;
        // typeFlag 0 returns the bitmap unchanged. Any other value targets 794x1123, and 2 swaps
        // this to 1123x794.
        if (typeFlag != 0) {
            Matrix matrix = new Matrix();

            int targetW = 794;
            int targetH = 1123;

            if (typeFlag == 2) {//横屏
                targetW = 1123;
                targetH = 794;
            }

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            float scaleW = (float)targetW / (float)w, scaleH = (float)targetH / (float)h;

            // Both axes use the width ratio, so the aspect ratio is kept, and the result is drawn
            // at the top-left of a transparent bitmap of the target size. A 1588x2000 image with
            // typeFlag 1 is scaled by 0.5 to 794x1000, leaving 123 empty rows at the bottom; a
            // taller result is cut off.
            matrix.postScale(scaleW, scaleW);
            Log.d("bb", "scaleW=" + scaleW + ", scaleH=" + scaleH);
            int ww = w;
            int hh = h;
            Log.d("bb", "ww=" + ww + ", hh=" + hh);
            Bitmap newb = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);// 创建新的图片
            Bitmap d = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
            Canvas cv = new Canvas(newb);// 创建画布
            cv.drawBitmap(d, 0, 0, null);// 在0，0坐标开始画如bitmap
            cv.save(Canvas.ALL_SAVE_FLAG);// 保存
            cv.restore();// 存储
            Log.d("bb", "Scaled Image end.");
            bmp = newb;
        }
        return bmp;
    }
}
