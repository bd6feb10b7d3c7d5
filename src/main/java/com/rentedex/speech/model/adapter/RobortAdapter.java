package com.rentedex.speech.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.picasso.PicassoUtils;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.model.bean.BaseViewModel;
import com.rentedex.speech.model.bean.ScheduleViewModel;
import com.rentedex.speech.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RobortAdapter extends BaseAdapter {
    Context context;

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so getCount and
     * getView always read the caller's current contents.
     */
    ArrayList<BaseViewModel> mList = new ArrayList<BaseViewModel>();
    ForegroundColorSpan redSpan1=null;
    ForegroundColorSpan redSpan2=null;
    ForegroundColorSpan redSpan3=null;
    SpannableStringBuilder builder;

    /**
     * The context inflates every row and starts WebViewActivity, so it must stay valid while the
     * list is shown; the three spans take their colour from R.color.mintext, the same colour
     * getbuilder uses.
     */
    public RobortAdapter(Context context, ArrayList<BaseViewModel> mList) {
        this.context = context;
        this.mList = mList;
        redSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.mintext));
        redSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.mintext));
        redSpan3 = new ForegroundColorSpan(context.getResources().getColor(R.color.mintext));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is never reused: each call inflates a fresh layout, which is also why nested
     * list views can be added to ll_plan and ll_beyond without first clearing earlier ones.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final BaseViewModel my = mList.get(position);

        String type = my.getNodeType();//获取Node类型
        // The speaker flag decides, for ordinary chat items, whether the bubble sits on the right
        // for the user or on the left for the robot.
        final boolean isperson = mList.get(position).getIsPerson();
        // These five node types are all expected to be ScheduleViewModel instances; the cast below
        // throws ClassCastException for any other BaseViewModel subclass carrying one of these
        // types.
        if (type.equals(EngineToDo.SCHEDULEVIEW)||type.equals(EngineToDo.TODOVIEW)||
                type.equals(EngineToDo.SEARCHBULVIEW)||type.equals(EngineToDo.SEARCHDOCVIEW)||
                type.equals(EngineToDo.SEARCHCOLVIEW)) {//对日程视图新建对象
            final ScheduleViewModel scheduleViewModel = (ScheduleViewModel) my;
            view = View.inflate(context, R.layout.speech_todayplan_main, null);
            LinearLayout planhead = (LinearLayout) view.findViewById(R.id.ll_plantitle);//计划标题
            TextView plantitle = (TextView) view.findViewById(R.id.tv_today);
            LinearLayout llplan = (LinearLayout) view.findViewById(R.id.ll_plan);//计划listview
            LinearLayout beyondhead= (LinearLayout) view.findViewById(R.id.ll_beyondtitle);//超期待办head
            TextView beyondtitle= (TextView) view.findViewById(R.id.tv_beyondtitle);
            LinearLayout llbeyond = (LinearLayout) view.findViewById(R.id.ll_beyond);//超期待办ListView
            LinearLayout llfoot = (LinearLayout) view.findViewById(R.id.ll_foot);//普通底部
            TextView tvfootnormal = (TextView) view.findViewById(R.id.tv_foot_normal);
            LinearLayout llfootmore = (LinearLayout) view.findViewById(R.id.ll_foot_more);//带有查看更多的底部
            TextView tvfootmore = (TextView) view.findViewById(R.id.tv_foot_more);
            ImageView ivfootarrow= (ImageView) view.findViewById(R.id.iv_foot_more);

            int plansize=scheduleViewModel.getPlanList().size();
            // The plan section appears only when the plan list has entries and the head text is
            // not empty, so an empty plan list hides the head even when a title is set.
            if (plansize != 0 && !scheduleViewModel.getPlanHead().equals("")) {
                planhead.setVisibility(View.VISIBLE);
                settext(plantitle, scheduleViewModel.getPlanHead().toString());

                // Plan rows go into a MyListView inflated from its own layout and added to
                // ll_plan; the list found by id inside it is the one that receives the adapter.
                final MyListView mlvPlan = (MyListView) View.inflate(context, R.layout.speech_view_mylistview, null);
                llplan.addView(mlvPlan);
                MyListView listView = (MyListView) mlvPlan.findViewById(R.id.lv_mylistview);
                listView.setAdapter(new TodayPlanAdapter(context, scheduleViewModel.getPlanList()));//添加具体的计划内容
            }else {
                planhead.setVisibility(View.GONE);
            }
            // A null or empty overdue title hides its head row; any other title goes through
            // settext so its ## marks are highlighted.
            if (scheduleViewModel.getBeyondhead() == null) {
                beyondhead.setVisibility(View.GONE);
            } else if (scheduleViewModel.getBeyondhead().equals("")) {
                beyondhead.setVisibility(View.GONE);
            } else {
                beyondhead.setVisibility(View.VISIBLE);
                settext(beyondtitle,scheduleViewModel.getBeyondhead().toString());
            }//判断超期标题
            int listSize = scheduleViewModel.getBeyondContentList().size();
            //判断超期待办列表
            if (scheduleViewModel.getBeyondContentList().size() != 0) {
                // With no overdue entries no nested list is added, and the footer views keep
                // whatever visibility the layout gives them.
                final MyListView mlvBeyond = (MyListView) View.inflate(context, R.layout.speech_view_mylistview, null);
                llbeyond.addView(mlvBeyond);
                MyListView listView = (MyListView) mlvBeyond.findViewById(R.id.lv_mylistview);//初始化mylistview）
                // A schedule card lists no overdue items, only one row with their count; for
                // example 12 entries show the number 12 beside the fixed label.
                if (type.equals(EngineToDo.SCHEDULEVIEW)) {
                    listView.setAdapter(new TodayBeyondNumberAdapter(context, scheduleViewModel.getBeyondContentList().size()));
                    // The plain footer shows only for non-empty foot text, and its "more" variant
                    // is hidden so the two never appear together.
                    if(scheduleViewModel.getFoot()==null||scheduleViewModel.getFoot().equals("")) {
                        llfoot.setVisibility(View.GONE);
                    }else {
                        llfoot.setVisibility(View.VISIBLE);
                        llfootmore.setVisibility(View.GONE);
                        settext(tvfootnormal,scheduleViewModel.getFoot().toString());
                    }

                }else {//todoview,如果是待办展示超期的.
                    // With more than three overdue items only the first three are listed, and the
                    // "more" footer replaces the plain text; with five entries, indexes 0 to 2 are
                    // copied into a fresh model's list so the original list stays whole.
                    if(listSize>3) {
                        tvfootnormal.setVisibility(View.GONE);
                        llfootmore.setVisibility(View.VISIBLE);
                        ScheduleViewModel scheduleViewModelnew = new ScheduleViewModel();
                        tvfootmore.setText("查看更多");
                        for (int i = 0; i < 3; i++) {
                            scheduleViewModelnew.getBeyondContentList().add(scheduleViewModel.getBeyondContentList().get(i));
                        }//如果超期次数大于3,则就只取3次显示
                        listView.setAdapter(new TodayBeyondAdapter(context, scheduleViewModelnew.getBeyondContentList()));
                        // The listener captures scheduleViewModel, so a tap opens this card's
                        // more-url as an H5 page in WebViewActivity.
                        llfootmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, WebViewActivity.class);
                                intent.putExtra("isH5", true);
                                intent.putExtra("url", scheduleViewModel.getMoreUrl());
                                // Starting an activity from a context that is not an Activity
                                // requires this flag on Android; without it startActivity throws.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);//开启新的activity
                            }
                        });
                    }else {
                        // Three or fewer overdue items are all listed, and the plain footer
                        // follows the same non-empty rule as the schedule case.
                        if(scheduleViewModel.getFoot()==null||scheduleViewModel.getFoot().equals("")) {
                            llfoot.setVisibility(View.GONE);
                        }else {
                            llfoot.setVisibility(View.VISIBLE);
                            llfootmore.setVisibility(View.GONE);
                            settext(tvfootnormal,scheduleViewModel.getFoot().toString());

                        }
                        listView.setAdapter(new TodayBeyondAdapter(context, scheduleViewModel.getBeyondContentList()));
                    }

                }

            }


        } else {
            // Every non-schedule type uses the chat item layout; the sections toggled below leave
            // at most one of them visible, and the first-title block is always hidden.
            view = View.inflate(context, R.layout.speech_view_sendsynergy_listitem, null);
            LinearLayout personall = (LinearLayout) view.findViewById(R.id.ll_personall);
            TextView tvperson= (TextView) view.findViewById(R.id.tv_personall);
            RelativeLayout leftLayout = (RelativeLayout) view.findViewById(R.id.rl_left);
            RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
            final TextView leftText = (TextView) view.findViewById(R.id.tv_left);
            TextView rightText = (TextView) view.findViewById(R.id.tv_right);
            ImageView mygead = (ImageView) view.findViewById(R.id.iv_my_head);
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_robort_head);
            LinearLayout firstll= (LinearLayout) view.findViewById(R.id.ll_first);
            TextView view2= (TextView) view.findViewById(R.id.tv_firsttitle);
            TextView view3 = (TextView) view.findViewById(R.id.tv_conone);
            TextView view4 = (TextView) view.findViewById(R.id.tv_contwo);
            TextView view5 = (TextView) view.findViewById(R.id.tv_conthree);
            TextView view6 = (TextView) view.findViewById(R.id.tv_confour);
            // An empty or null user id falls back to the bundled robot head drawable; otherwise
            // the avatar is loaded by user id through PicassoUtils.
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();//获取当前登录用户信息
            String userID = userInfo.getUserID();
            if(userID==null||userID.equals("")){
                PicassoUtils.loadFromRes(context,R.drawable.speech_iv_robort_head,mygead);
            }else{
                PicassoUtils.loadHandler(context,userID,mygead,true);
            }
            //展示个人头像

            if (type.equals(EngineToDo.NOTE)) {//添加是什么类型传递什么文字极其样式到控件中
                // A NOTE shows only the person line with the item's word, while FIRST_NOTE below
                // hides every section and leaves an empty row.
                firstll.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.GONE);
                personall.setVisibility(View.VISIBLE);
                tvperson.setText(my.getWord());
            } else if (type.equals(EngineToDo.FIRST_NOTE)) {
                firstll.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                leftLayout.setVisibility(View.GONE);
                personall.setVisibility(View.GONE);
            } else {
                firstll.setVisibility(View.GONE);
                // Any other type becomes a bubble, with the user's words on the right and the
                // robot's on the left.
                if(isperson){
                    rightLayout.setVisibility(View.VISIBLE);
                    leftLayout.setVisibility(View.GONE);
                    personall.setVisibility(View.GONE);
                    // Right bubbles get raw text, so ## marks and HTML in the user's words appear
                    // literally.
                    rightText.setText(my.getWord().toString());
                }else {
                    rightLayout.setVisibility(View.GONE);
                    leftLayout.setVisibility(View.VISIBLE);
                    personall.setVisibility(View.GONE);
                    String returnData=my.getWord().toString();
                    // Text containing &nbsp; is rendered as HTML as-is, which skips the ##
                    // highlighting done by settext.
                    if (returnData.contains("&nbsp;")){//如果包含&nbsp,先进性一次转换
                        leftText.setText(Html.fromHtml(returnData));
                    }else {
                        settext(leftText,returnData);
                    }
                }//判断是否是机器人还是个人的发声?改变样式，且左右分布

            }
        }
        // Logs once the last position is rendered, marking the end of a full pass over the list.
        if (position==mList.size()-1){
            Log.d("speechui", "刷新UI结束");
        }
        return view;
    }

    /**
     * Finds each ##...## run, deletes the four marker characters and colours the enclosed text
     * with R.color.mintext. Every removed marker shifts later text two places left, so the offsets
     * found in the original string are corrected before the spans are set.
     */
    public SpannableStringBuilder getbuilder(String text) {//去掉被##包裹的文字两侧的##，并将其高亮显示

        ArrayList<Integer> oldindex = new ArrayList<Integer>();//记录原始的，每一次##的下标
        ArrayList<Integer> differenceindex = new ArrayList<Integer>();//记录原始的每一次下标应该减去的值
        ArrayList<Integer> newindex = new ArrayList<Integer>();//记录新的下标(最终下标）

        // The lazy .*? pairs each ## with the next ##, so "##a## ##b##" gives two matches, not one
        // spanning both; "." does not match line breaks, so a pair split across lines is not
        // found.
        String pattern = "##.*?##";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            m.group(0);
            oldindex.add(m.start());
            oldindex.add(m.end());
            //存下每一次匹配的起止下标
        }
        int j = 0;
        StringBuffer strb = new StringBuffer(text);
        int i;
        // Markers are deleted in place while j counts markers already removed, so each original
        // offset is moved left by 2*j; a start offset loses the two characters after it, an end
        // offset the two before it.
        for (i = 0; i < oldindex.size(); i++) {
            if (i % 2 == 0) {//开始节点
                if (i == 0) {
                    strb = strb.delete(oldindex.get(i), oldindex.get(i) + 2);
                } else {//i!=0
                    strb = strb.delete(oldindex.get(i) - j * 2, oldindex.get(i) + 2 - j * 2);
                }//截取掉##
                j++;
            } else {//末尾节点
                strb = strb.delete(oldindex.get(i) - 2 - j * 2, oldindex.get(i) - j * 2);
                j++;
            }
        }
        String mystr = new String(strb);
        // The k-th match's start moves left by 4k for the earlier pairs, and its end by 4k+4
        // because its own opening ## is gone too.
        for (i = 0; i < oldindex.size(); i++) {
            if (i % 2 == 0) {
                differenceindex.add(i * 2);
            } else {//i%2==1
                differenceindex.add((i + 1) * 2);
            }
        }

        // Example: "a##bc##d##e##" matches at 1-7 and 8-13; subtracting 0, 4, 4 and 8 gives 1, 3,
        // 4, 5, which colours "bc" and "e" in "abcde".
        for (i = 0; i < oldindex.size(); i++) {
            newindex.add(oldindex.get(i) - differenceindex.get(i));
        }//得到最终应该高亮的下标
        SpannableStringBuilder builder = new SpannableStringBuilder(mystr);
        for (i = 0; i < newindex.size(); i+=2) {
            // Each range needs its own span object, because setting one span again on a Spannable
            // moves it rather than adding a second range.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.mintext));
            builder.setSpan(redSpan, newindex.get(i), newindex.get(i + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Splitting on ## puts the marked text at odd indexes; those pieces are wrapped in bold font
     * markup with a fixed colour and parsed by Html.fromHtml. For "x##y##z" the split gives three
     * pieces and only y is emphasised. Only up to ten pieces, five marked runs, are handled; with
     * more, no branch runs and the view keeps its earlier text.
     */
    public void settext(TextView textView, String str) {
        // \n\r pairs become <br /> so that the break survives Html.fromHtml; a one-piece string is
        // set as plain text without HTML parsing.
        String s = str.replace("\n\r", "<br />");
        String[] list = s.split("\\#\\#");
        int leng = list.length;
        // Java's split drops trailing empty pieces, so "####" gives zero pieces and an empty text,
        // and "x##y##" gives two.
        if (leng == 0) {
            textView.setText("");
        } else if (leng == 1) {
            textView.setText(s);
        } else if (leng == 2) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"));
        } else if (leng == 3) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2]));
        } else if (leng == 4) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"));
        } else if (leng == 5) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4]));
        } else if (leng == 6) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4] + "<b><font size=6 color=#ff7901>" + list[5] + "</font></b>"));
        } else if (leng == 7) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4] + "<b><font size=6 color=#ff7901>" + list[5] + "</font></b>"
                    + list[6]));
        } else if (leng == 8) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4] + "<b><font size=6 color=#ff7901>" + list[5] + "</font></b>"
                    + list[6] + "<b><font size=6 color=#ff7901>" + list[7] + "</font></b>"));
        } else if (leng == 9) {
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4] + "<b><font size=6 color=#ff7901>" + list[5] + "</font></b>"
                    + list[6] + "<b><font size=6 color=#ff7901>" + list[7] + "</font></b>"
                    + list[8]));
        } else if(leng==10){
            textView.setText(Html.fromHtml(list[0] + "<b><font size=6 color=#ff7901>" + list[1] + "</font></b>"
                    + list[2] + "<b><font size=6 color=#ff7901>" + list[3] + "</font></b>"
                    + list[4] + "<b><font size=6 color=#ff7901>" + list[5] + "</font></b>"
                    + list[6] + "<b><font size=6 color=#ff7901>" + list[7] + "</font></b>"
                    + list[8] + "<b><font size=6 color=#ff7901>" + list[9] + "</font></b>"));
        }
    }

    /**
     * Malformed base64 throws, which is caught, shown as a toast and returns null; valid base64
     * that is not an image makes BitmapFactory return null with no toast.
     */
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "头像解析出错", Toast.LENGTH_SHORT).show();
        }


        return bitmap;
    }

    /**
     * Treats id as base64 image data and writes the decoded bytes to imgDataFile/firstImg.png in
     * the external cache, the file getpath later reports.
     */
    private void downLoadImage(final String id) {//我的头像

        try {
            URL myFileURL = new URL(id);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.getInputStream();
        } catch (Exception e) {
        }

        // The write needs the imgDataFile directory, which only getpath creates; if it is missing,
        // FileOutputStream throws FileNotFoundException and the error is only logged.
        try {
            byte[] imageData = Base64.decode(id, Base64.DEFAULT);
            File externalCacheDir = context.getExternalCacheDir();
            File dataFile = new File(externalCacheDir, "imgDataFile");
            File file = new File(dataFile, "firstImg.png");
            FileOutputStream foutStream = new FileOutputStream(file);
            foutStream.write(imageData);
            foutStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the imgDataFile cache directory if it is absent, and returns firstImg.png's absolute
     * path only when that file exists and is non-empty; otherwise it returns null, which callers
     * must handle.
     */
    public String getpath() {
        File externalCacheDir = context.getExternalCacheDir();
        File file = new File(externalCacheDir, "imgDataFile");
        if (!file.exists()) {
            file.mkdirs();
        }
        File firstImg = new File(file, "firstImg.png");
        String imgPath = null;
        if (firstImg.exists() && firstImg.length() != 0) {
            imgPath = firstImg.getAbsolutePath();
        }
        return imgPath;
    }


}
