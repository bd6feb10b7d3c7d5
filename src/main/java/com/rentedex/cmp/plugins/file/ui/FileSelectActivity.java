/*
 * Shows a file browser over external storage as a ListView, and either opens a tapped file in
 * another app or lets the user tick files and return their paths. The caller sets it up through
 * intent extras (title, size limit, max count, mode) and reads the result list under the paths
 * key. Every navigation follows one sequence: set mDir, call getData to rebuild mData and update
 * prentPath, isTop and the path label, then install a new MyAdapter. Selections live in selectMap,
 * keyed by the MD5 of each path, so they last across folder changes and are read back by
 * finishWithResult. A long press on a file asks to delete it and then reloads the listing.
 */
package com.rentedex.cmp.plugins.file.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.amap.mapcore.Md5Utility;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.utiles.FilePathUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @className : FileSelectActivity
 * @description : 文件选择Activity
 */
public class FileSelectActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * These are intent extra keys read in onCreate. The type extra takes C_iFileSelect_Type_View,
     * where a tap opens the file, or C_iFileSelect_Type_Select, where a tap toggles a selection
     * and the confirm button is shown.
     */
    public static String C_sFileSelect_Title="explorer_title";
    public static String C_sFileSelect_MaxSize = "max_size";
    public static String C_sFileSelect_Max="max";
    public static String C_sFileSelect_Type="type";
    public static int C_iFileSelect_Type_View=1;
    public static int C_iFileSelect_Type_Select=2;
    /**
     * This is read once when the class loads. getData treats a directory as the top only when its
     * path equals this string exactly.
     */
    private static String C_sBasePath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Key of the String ArrayList that finishWithResult puts on the RESULT_OK intent.
     */
    public static String C_sFileSelect_RESULT_Paths="paths";

    private ListView lvFileList;
    private TextView tvFilePath;
    private List<Map<String,Object>> mData;
    private Toolbar myToolbar;
    private ImageView imgBackUp;
    private TextView ensure;
    private Uri uri;
    /**
     * Limit set by the caller. Only the value 1 changes behaviour: picking a file then replaces
     * the previous choice.
     */
    private int max = 1;
    private int type = C_iFileSelect_Type_View;
    /**
     * The key is the MD5 of the file path, and the value is the row map from mData, whose "info"
     * entry is the path returned to the caller.
     */
    private Map<String, Map<String, Object>> selectMap;
    /**
     * Size limit in bytes; with 0 or less no size check is made.
     */
    private long defMaxLlength = 0;
    /**
     * mDir is the directory being listed, prentPath is its parent for the back button, and isTop
     * is true while mDir is the storage root. getData keeps the last two in step with mDir.
     */
    private String mDir = C_sBasePath;
    private String homeDir = C_sBasePath;
    private String prentPath = C_sBasePath;
    private boolean isTop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selectfile_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra(C_sFileSelect_Title);
        // Missing extras fall back to no size limit, a max of 1 and view mode.
        defMaxLlength= intent.getLongExtra(C_sFileSelect_MaxSize, 0);
        max = intent.getIntExtra(C_sFileSelect_Max,1);
        type = intent.getIntExtra(C_sFileSelect_Type,C_iFileSelect_Type_View);
        getLocalPath(intent);
        initToolBar(title);
        lvFileList = (ListView)findViewById(R.id.lv_selectfile_list);
        tvFilePath = (TextView)findViewById(R.id.tv_selectfile_path);
        // getData writes to tvFilePath, so the views must be looked up before this call.
        mData = getData();
        // selectMap must exist before the adapter is set, because getView looks up each row in it.
        selectMap = new HashMap<String, Map<String, Object>>();
        MyAdapter adapter = new MyAdapter(this);
        lvFileList.setAdapter(adapter);
        imgBackUp = (ImageView)findViewById(R.id.img_selectfile_back);
        ensure = (TextView)findViewById(R.id.ensure);
        if(type == C_iFileSelect_Type_Select) {
            ensure.setVisibility(View.VISIBLE);
        }else{
            ensure.setVisibility(View.GONE);
        }
        if (ensure != null){
            ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });
        }
        imgBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root there is no parent to go to. Otherwise the listing moves to the
                // parent recorded by the last getData call.
                if (isTop){
                    Toast.makeText(FileSelectActivity.this,"已经到了顶层目录了",Toast.LENGTH_SHORT).show();
                }else{
                    mDir = prentPath;
                    mData = getData();
                    MyAdapter adapter = new MyAdapter(FileSelectActivity.this);
                    lvFileList.setAdapter(adapter);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void getLocalPath(Intent intent) {
        // A data URI that names an existing directory becomes homeDir. Any other URI resets
        // homeDir to the starting directory, which is C_sBasePath at this point.
        uri = intent.getData();
        if(uri != null ){
            homeDir = uri.getPath();
            File f = new File(homeDir);
            if(f.exists() && f.isDirectory()){
                mDir = homeDir;
            }else{
                homeDir = mDir;
            }
        }
        //获取下载目录
        File downloadDir = FilePathUtils.getDownload(SpeechApp.getInstance());
        mDir = downloadDir.getAbsolutePath();//获取到Download目录的绝对路径

    }

    /**
     * 初始化标题栏
     *
     * @param title
     */
    private void initToolBar(String title) {
        myToolbar = (Toolbar) findViewById(R.id.toolBar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (title == null) {
            toolbarTitle.setText("选择文件");
        } else {
            toolbarTitle.setText(title);
        }

        myToolbar.setNavigationIcon(R.drawable.selectfile_banner_return_def);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myToolbar.inflateMenu(R.menu.selectfile_toolbar_menu);
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();
                switch (menuItemId) {
                    case R.id.home:
                        goHome();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 返回到首页的目录
     */
    private void goHome() {
        // homeDir only gates the jump. The listing always moves to C_sBasePath, the storage root.
        if(homeDir !=null && !homeDir.equals("")){
            mDir = C_sBasePath;
            mData = getData();
            MyAdapter adapter = new MyAdapter(this);
            lvFileList.setAdapter(adapter);
        }
    }

    /**
     要显示的数据都在这里获取。  */
    public List<Map<String,Object>> getData(){
        List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

        File f = new File(mDir);
        // listFiles returns null for a path that is not a readable directory. That gives an empty
        // list and the empty toast instead of an exception.
        File[] files=f.listFiles();
//path
        if (!mDir.equals(C_sBasePath)) {
            prentPath = f.getParent();
            isTop = false;
        }else {
            isTop = true;
        }
        tvFilePath.setText(mDir);

//seek fileData
        if(files != null){
            for(int i = 0; i < files.length; i++){
                // Each row is a map holding title (the name), info (the full path), type (the
                // directory or file marker that getView compares), size in bytes, and createDate
                // as the lastModified millis. Both numbers are stored as Long.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", files[i].getName());

                map.put("info", files[i].getPath());
                if (files[i].isDirectory()) {
                    map.put("type", "目录");
                }else {
                    map.put("type", "文件");
                }
                map.put("size", files[i].length());
                map.put("createDate", files[i].lastModified());

                list.add(map);
            }
        }
//sort
        sortData(list);

        if (list.size()==0) {
            Toast.makeText(this,"文件为空",Toast.LENGTH_SHORT).show();
        }
        return list;
    }

    /**
     * 一个自定义的adapter。
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * The row count is read from mData on every call. After mData is replaced, a new adapter
         * or a notify call is needed for the list to show it.
         */
        @Override
        public int getCount() {
//How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return mData.size();
        }

        @Override
        public Object getItem(int arg0) {
//Get the data item associated with the specified position in the data set.
            //获取数据集中与指定索引对应的数据项
            return null;
        }

        @Override
        public long getItemId(int arg0) {
//Get the row id associated with the specified position in the list.
            //取在列表中与指定索引对应的行id
            return 0;

        }
        //Get a View that displays the data at the specified position in the data set.
        //You can either create a View manually or inflate it from an XML layout file. When the View is inflated, the parent View (GridView, ListView...) will apply layout parameters using getLayoutParams(); you can either call setLayoutParams() prior to returning the View, or set attachToRoot to true in the call to inflate()
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so every visibility and checked
            // state below is set again for each position instead of being left over from the
            // previous row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.selectfile_view_listitem, null);
                holder.parentView = convertView;
                holder.title = (TextView) convertView.findViewById(R.id.tv_archive_listitem_line1_title);
                holder.img = (ImageView)convertView.findViewById(R.id.iv_archive_listitem_icon);
                holder.view = (RelativeLayout) convertView.findViewById(R.id.rl_archive_listitem_detail);
                holder.view.setVisibility(View.VISIBLE);
                holder.fileInfo = (LinearLayout) convertView.findViewById(R.id.ll_archive_listitem_file);
                holder.fileInfo.setVisibility(View.VISIBLE);
                holder.sizeInfo = (TextView) convertView.findViewById(R.id.tv_archive_listitem_size);
                holder.checkBoxLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_archive_listitem_check);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_archive_listitem_check);
                holder.imgGo = (ImageView) convertView.findViewById(R.id.iv_archive_listitem_detail);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.imgGo.setVisibility(View.VISIBLE);

            String name = (String) mData.get(position).get("title");
            String path = (String) mData.get(position).get("info");

            holder.title.setText(name);
            // The type marker decides the layout. Directories show the folder icon and the arrow
            // but no size or checkbox, files show size, date and checkbox, and anything else gets
            // the unknown icon.
            if ("目录".equals((String) mData.get(position).get("type"))) {
                holder.img.setImageResource(R.drawable.common_suffix_forder_48);
                holder.sizeInfo.setVisibility(View.GONE);
                holder.checkBoxLinearLayout.setVisibility(View.GONE);
                holder.imgGo.setVisibility(View.VISIBLE);

            }else if ("文件".equals((String) mData.get(position).get("type"))){

                holder.sizeInfo.setVisibility(View.VISIBLE);
                // The Long casts match the values stored by getData. The text is handleSize's
                // result, for example "2MB", then four spaces and the relative date from
                // getDaysBeforeNow.
                holder.sizeInfo.setText(
                        CommonUtils.handleSize((Long) mData.get(position).get("size"))
                                + "    " +
                        CommonUtils.getDaysBeforeNow(new Date((Long) mData.get(position).get("createDate")),FileSelectActivity.this));

                // With no dot in the name, lastIndexOf gives -1 and substring(0) keeps the whole
                // name, so "README" is passed as the suffix and gets the unknown icon.
                String prefix = name.substring(name.lastIndexOf(".") + 1);
                int id = CommonUtils.matchAttIcon(prefix);
                holder.img.setImageResource(id);

                holder.view.setVisibility(View.VISIBLE);
                holder.checkBoxLinearLayout.setVisibility(View.VISIBLE);
                holder.imgGo.setVisibility(View.GONE);
            }else{
                holder.img.setImageResource(R.drawable.common_suffix_unkown_40);
                holder.view.setVisibility(View.GONE);
                holder.checkBoxLinearLayout.setVisibility(View.GONE);
            }
            // In view mode the checkbox itself is hidden even for files, though its container may
            // still be visible.
            if(type == C_iFileSelect_Type_View) {
                holder.checkBox.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.VISIBLE);

            }
            // The checked state is restored from selectMap, so a selection made earlier shows
            // again when its row reappears, even after visiting other folders.
            String pathMd5 = Md5Utility.getStringMD5(path);
            if(selectMap.containsKey(pathMd5)){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);

            }
            final ViewHolder holder1 = holder;
            holder.parentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is read again from mData at click time, using the position captured
                    // when the view was bound.
                    String path = (String) mData.get(position).get("info");
                    String pathMd5 = Md5Utility.getStringMD5(path);
                    if ("目录".equals((String) mData.get(position).get("type"))) {
                        mDir = path;
                        mData = getData();
                        MyAdapter adapter = new MyAdapter(FileSelectActivity.this);
                        lvFileList.setAdapter(adapter);
                    }else if ("文件".equals((String) mData.get(position).get("type"))){
                        String name = (String) mData.get(position).get("title");
                        String prefix = name.substring(name.lastIndexOf(".") + 1);
                        if(type == C_iFileSelect_Type_View) {
                            CommonUtils.displayByThirdPartySoftware(FileSelectActivity.this,prefix,path);
                        }else{
                            // The size limit is checked before toggling, so an oversized file is
                            // never added to selectMap. The toast shows the limit through
                            // formetFileSize, for example 1048576 becomes "1.00M".
                            if(defMaxLlength > 0){
                                File file = new File(path);
                                if(file != null && file.exists()){
                                    long length = file.length();
                                    if(file.length() > defMaxLlength){
                                        String st = formetFileSize(defMaxLlength);
                                        Toast.makeText(FileSelectActivity.this,"请您上传小于"+ st+"的文件",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            // Tapping a selected file deselects it, and the confirm label then
                            // shows the remaining count, or no count when none are left.
                            if(selectMap.containsKey(pathMd5)){
                                holder1.checkBox.setChecked(false);
                                selectMap.remove(pathMd5);

                                if(selectMap.size() == 0){
                                    ensure.setText("确定");
                                }else{
                                    ensure.setText("确定("+ selectMap.size()+")");
                                }

                            }else{
                                // With max 1 the previous choice is dropped first, so the map
                                // holds at most one entry. notifyDataSetChanged then redraws the
                                // other rows so their checkboxes clear.
                                if(max == 1){
                                    selectMap.clear();
                                }
                                holder1.checkBox.setChecked(true);
                                selectMap.put(pathMd5, mData.get(position));
                                ensure.setText("确定("+ selectMap.size()+")");
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });

            // A new listener is made on each bind, holding this row's position.
            holder.parentView.setOnLongClickListener(new MyLongClickListener(position));

            return convertView;
        }
    }

    /**
     * 每个展现内容的容器。
     *
     */
    public final class ViewHolder {

        public View parentView;
        public TextView title;
        public ImageView img;
        public RelativeLayout view;
        public LinearLayout fileInfo;
        public TextView sizeInfo;
        public LinearLayout checkBoxLinearLayout;
        public CheckBox checkBox;
        public ImageView imgGo;
    }
    /**
     *  用于排序的方法
     * @param list
     * @return
     */
    private List<Map<String, Object>> sortData(List<Map<String, Object>> list) {
        if(list != null){
            Comparator<Map<String,Object>> mapConparator = new Comparator<Map<String,Object>>() {
                @Override
                public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                    return lhs.get("createDate").toString().compareTo(rhs.get("createDate").toString());
                }
            };
            Collections.sort(list, mapConparator);
        }

        return list;
    }
    /**
     * 点击监听事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private class MyLongClickListener implements View.OnLongClickListener{
        private int position;
        public MyLongClickListener(int position) {
            this.position = position;
        }
        @Override
        public boolean onLongClick(View view) {
            // Only existing regular files get the delete dialog; for directories the long press
            // does nothing.
            final String path = (String) mData.get(position).get("info");
            File file = new File(path);
            if(file != null && file.exists() && !file.isDirectory()){
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(FileSelectActivity.this);
                builder.setMessage("确定删除?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (delete(path)) {
                            Toast.makeText(FileSelectActivity.this,"删除成功！",Toast.LENGTH_SHORT).show();
                            // After a successful delete, the current folder is listed again and a
                            // new adapter is installed, so the removed file disappears from the
                            // list.
                            mData = getData();
                            MyAdapter adapter = new MyAdapter(FileSelectActivity.this);
                            lvFileList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(FileSelectActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
            return false;
        }

    }
    private void finishWithResult(){
        // With no selection nothing is returned and the activity stays open.
        if(selectMap != null && selectMap.size() >= 1){
           ArrayList<String> listFile = new ArrayList<String>();
            // The paths come out in the HashMap's iteration order, not the order in which the user
            // picked them.
            for(String keyItem:selectMap.keySet()){
                String tPath=(String) selectMap.get(keyItem).get("info");
                listFile.add(tPath);
            }
            Intent intent=new Intent();
            intent.putStringArrayListExtra(C_sFileSelect_RESULT_Paths,listFile);
            setResult(RESULT_OK, intent);
            finish();
        }else {
            Toast.makeText(this,"未选择数据",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除文件
     */
    public boolean delete(String path){
        // Stays false when the path is missing or names a directory, as well as when File.delete
        // fails.
        boolean flag = false;
        File file= new File(path);
        if(file != null && file.exists() && !file.isDirectory()){
            // 指定文件存在且不是目录时才删除，返回是否删除成功
            flag = file.delete();
        }
        return flag;
    }
    private String formetFileSize(long fileSize) {//转换文件大小
        // Unlike handleSize, this keeps two decimals: 1536 bytes gives "1.50K", and below 1024 the
        // raw count is printed followed by "byte".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = fileSize + "byte";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
