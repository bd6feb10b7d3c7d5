/*
 * Connects a speech recognizer, the SmartEngine scene engine and the speech UI. startListener
 * picks a recognizer from the engine's node type. Each recognizer's listener gathers text in
 * longtex and, on its final result, passes a ReciveFormController to tellEngine. The engine
 * answers through needDo, which stores the instruction in myrecive and renders it through
 * reciveTypeInterface. On a new thread it then speaks the reply and lets action start the next
 * step: listening again, an HTTP request, a call, an SMS or a page. Recognizer errors and HTTP
 * failures go through handleSpeechException, and the static reset flag mutes callbacks once a
 * round is stopped.
 */
package com.rentedex.speech.controller;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.ui.broadcast.ShowDialogBroadReciver;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.entity.CMPOfflineContactMember;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.ResourcesUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogEntity;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.speech.SpeechActivity;
import com.rentedex.speech.capacityengine.controller.EngineToDo;
import com.rentedex.speech.capacityengine.controller.SmartEngine;
import com.rentedex.speech.model.bean.BaseViewModel;
import com.rentedex.speech.model.bean.BulData;
import com.rentedex.speech.model.bean.ColPendingAndDone;
import com.rentedex.speech.model.bean.DocResource;
import com.rentedex.speech.model.bean.ReciveFormController;
import com.rentedex.speech.model.bean.Schedule;
import com.rentedex.speech.model.bean.ScheduleViewModel;
import com.rentedex.speech.model.myinterface.ReciveTypeInterface;
import com.rentedex.speech.model.myinterface.SoundSizeInterface;
import com.rentedex.speech.speechengine.IFlySpeechEngine;
import com.rentedex.speech.speechengine.SpeechEngine;
import com.rentedex.speech.speechengine.SpeechEngineFactory;
import com.rentedex.speech.speechengine.SpeechListener;
import com.rentedex.speech.speechengine.utils.CommonUtils;
import com.rentedex.speech.speechengine.utils.PermissionUtils;
import com.rentedex.uc.utils.CMPLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance keeps one shared instance per Context. Its listeners run on recognizer, timer, HTTP
 * and worker threads and share the fields below; only tellEngine and findUser are synchronized.
 */
public class MyContorller {
    private static String TAG = "MyContorller";
    /**
     * Receives every view model built here through getMesToRefresh, and the page action from
     * viewData through loadUrl.
     */
    ReciveTypeInterface reciveTypeInterface;
    /**
     * Gets (volume, state code, error) updates with state values 1 to 7. A real volume is passed
     * only with state 2 from onVolumeChanged, and an error object only with state 4, where it may
     * still be null.
     */
    SoundSizeInterface soundSizeInterface;
    /**
     * Latest instruction from the scene engine, assigned in needDo. speechAndAction and every
     * recognizer listener except getfirstsound read it without a null check, so needDo must have
     * run before they fire. action tolerates null and then falls back to first-sound listening.
     */
    ReciveFormController myrecive;
    EngineToDo engineToDo;
    String mContent;
    SmartEngine smartEngine;
    /**
     * Text gathered across the partial results of one recognition round. Each listener appends to
     * it and clears it right after handing the whole text to tellEngine.
     */
    private String longtex = "";
    /**
     * Recognizer and synthesizer built by the factory in the constructor. All listening and
     * speaking goes through it, except reset, which asks the factory for an engine of its own.
     */
    private SpeechEngine speechEngine = null;
    /**
     * Connectivity receiver registered on mContext in the constructor. getInstance unregisters it
     * when this controller is replaced.
     */
    BroadcastReceiver networkConnection = null;
    //判断是否有网络
    boolean network = true;
    /**
     * Twenty-second listening window. A cancelled Timer cannot schedule again, so each
     * onBeginOfSpeech that arms the window first builds a new Timer. stopListener and the
     * final-result paths only cancel it.
     */
    private Timer timer = new Timer();
    /**
     * Set to true when the window runs out or a round ends with a final result.
     * handleSpeechException restarts listening after a no-speech error only while this is false.
     */
    private boolean timeout = false;//判断TIMER是否超时；
    private boolean islast = true;
    private boolean isFirstFindUser = false;
    private boolean hasFinduser = false;

    /**
     * Identity key for getInstance. callPhone casts it to Activity and the 20006 branch of
     * handleSpeechException casts it to SpeechActivity, so those paths need it to be that kind of
     * instance.
     */
    Context mContext;
    private static MyContorller myContorller = null;
    /**
     * Codes for which needBackMicphone answers true. handleSpeechException catches 10118 and 20001
     * to 20003 in earlier branches, so of these only 11201 reaches that check from there.
     */
    private static String[] backMicphoneCode = new String[]{"10118", "11201", "20001", "20002", "20003"};
    private static String[] unHandleCode = new String[]{"0"};
    /**
     * Static, so every instance shares it and the value survives getInstance replacing the
     * controller. stopListener and reset set it; startListener and the reconnect branch clear it.
     * Volume updates, spoken replies, follow-up listening and no-speech retries check it, so
     * callbacks from a stopped round do not restart anything.
     */
    private static boolean reset = false;

    public ReciveTypeInterface getReciveTypeInterface() {
        return reciveTypeInterface;
    }

    public void setReciveTypeInterface(ReciveTypeInterface reciveTypeInterface) {
        this.reciveTypeInterface = reciveTypeInterface;
    }

    public SoundSizeInterface getSoundSizeInterface() {
        return soundSizeInterface;
    }

    /**
     * Most calls on this interface have no null check (stopListener is the exception). It must
     * therefore be set before listening starts or a connectivity change arrives.
     */
    public void setSoundSizeInterface(SoundSizeInterface soundSizeInterface) {
        this.soundSizeInterface = soundSizeInterface;
    }

    /**
     * Returns the current controller while the same Context is passed, compared with equals. For a
     * new Context it first tears the old one down: reset stops its recognition and scene engine,
     * its connectivity receiver is unregistered and its call-state listener is detached.
     * synchronized keeps two threads from building two controllers.
     */
    public static synchronized MyContorller getInstance(Context context) {
        if (myContorller == null || !context.equals(myContorller.mContext)) {
            if (myContorller != null) {
                myContorller.reset();
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered. The exception is only logged, so the replacement still goes
                    // ahead.
                    myContorller.mContext.unregisterReceiver(myContorller.networkConnection);
                } catch (Exception e) {
                    CMPLog.d("MyContorller", e.getMessage());
                }
                TelephonyManager oldTelManager = (TelephonyManager) myContorller.mContext.getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE removes the old listener from the telephony service; without it an
                // incoming call would still run the old controller's stopListener.
                oldTelManager.listen(myContorller.phonelistener, PhoneStateListener.LISTEN_NONE);
            }
            myContorller = new MyContorller(context);
        }
        return myContorller;
    }

    /**
     * Kept as a field so getInstance can detach it from the telephony service when this controller
     * is replaced.
     */
    PhoneStateListener phonelistener;

    /**
     * The constructor registers a call-state listener and a connectivity receiver on mContext.
     * Both stay attached to this instance until getInstance replaces it with a new one.
     */
    public MyContorller(Context context) {
        this.mContext = context;
        // reset repeats this factory call and stops the engine it gets, not this field.
        speechEngine = SpeechEngineFactory.initEngine(SpeechEngineFactory.TYPE_IFLY, mContext);
        smartEngine = SmartEngine.getInstance(context);
        // Every instruction from the scene engine arrives here. It becomes myrecive and is
        // rendered on the calling thread. Speaking and the next step then run on a fresh thread,
        // so the engine's callback returns before recognition restarts.
        smartEngine.setContorllerInterface(new ContorllerInterface() {
            @Override
            public void needDo(ReciveFormController reciveFormController) {
                myrecive = reciveFormController;
                CMPLog.i("wujie", "刷新UI开始" + reciveFormController.getIntype() + reciveFormController.getContent());//根据场景引擎返回的数据来刷新界面
                //还原对话气泡
                renderView(reciveFormController);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //语音+打开webview视图
                        speechAndAction();
                    }
                }).start();

            }
        });
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        phonelistener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both stop listening with closeweak set to true. Any other
                // state, such as idle, neither stops nor restarts recognition.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        stopListener(true);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        stopListener(true);
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Registered with LISTEN_CALL_STATE only, so onCallStateChanged is the only callback that
        // fires.
        telManager.listen(phonelistener, PhoneStateListener.LISTEN_CALL_STATE);

//      缺网监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (networkConnection == null) {
            networkConnection = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // On disconnect it stops listening without closeweak and reports code
                        // 10200. That code starts with 102, so handleSpeechException takes its
                        // network branch. With no connection, that branch builds a -1001 error
                        // from common_net_error and sends it with state 4.
                        if (!CommonUtils.isConnectNetwork(context)) {
                            stopListener(false);
                            handleSpeechException("10200", "", null);
                            network = false;
                            Log.d("linxxx", "网络断开...");
                        } else {
                            // Reconnection acts only after a recorded outage. It clears the static
                            // reset flag so callbacks work again and sends state 6; it does not
                            // restart listening.
                            if (!network) {
                                reset = false;
                                network = true;
                                soundSizeInterface.soundzise(0, 6, null);
                                Log.d("linxxx", "表情...6");
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions in this receiver, including a NullPointerException from an
                        // unset soundSizeInterface, are only logged, so onReceive returns
                        // normally.
                        CMPLog.d("MyContorller", e.getMessage());
                    }

                }
            };
        } else {
            try {
                mContext.unregisterReceiver(networkConnection);
            } catch (Exception e) {
                CMPLog.d("MyContorller", e.getMessage());
            }
        }
        // Stays registered on mContext until getInstance replaces this controller.
        mContext.registerReceiver(networkConnection, filter);
    }

    /**
     * Builds one view model from an engine instruction and hands it to getMesToRefresh. The four
     * list types become a ScheduleViewModel, FINDUSER shows nothing, and any other type becomes a
     * plain BaseViewModel. Nothing is shown when isNeedRender is false or the content is null or
     * empty.
     */
    private void renderView(ReciveFormController reciveFormController) {
        if (!reciveFormController.isNeedRender()) {
            return;
        }
        // The null test comes second but still works, because "".equals(null) is false. After this
        // line getContent() is non-null, which the equals calls in the search branches below rely
        // on.
        if ("".equals(reciveFormController.getContent()) || reciveFormController.getContent() == null) {
            return;
        }
        if (EngineToDo.SCHEDULEVIEW.equals(reciveFormController.getIntype())) {
            // Expects the map that querySchedule builds, keyed tasks and colAndEdocs. When both
            // lists were empty, querySchedule sends a map with no keys and both gets return null.
            // The result is no plan header, an empty beyond header and URL, and only the default
            // foot.
            Map<String, List<Schedule>> scheduleMap = (Map<String, List<Schedule>>) reciveFormController.getData();
            if (scheduleMap != null) {
                List<Schedule> tasks = scheduleMap.get("tasks");
                ScheduleViewModel svm = new ScheduleViewModel();//日程
                svm.setWord(reciveFormController.getContent());
                svm.setIsPerson(reciveFormController.isperson());
                svm.setNodeType(reciveFormController.getIntype());
                svm.setAppending(reciveFormController.isAppending());
                if (tasks != null) {
                    svm.setPlanHead("好的，您今天的安排有：");
                    // Items are numbered only when there is more than one. i++ sits inside the
                    // true branch of the conditional, so three tasks get the prefixes 1、, 2、 and
                    // 3、, while a single task gets no prefix and no increment.
                    boolean needSeq = tasks.size() > 1 ? true : false;
                    int i = 1;
                    for (Schedule schedule : tasks) {
                        ScheduleViewModel.SchedulePlanContent beyondContent = new ScheduleViewModel.SchedulePlanContent();
                        beyondContent.typeName = schedule.getCreateUserName();
                        beyondContent.planTitle = " " + schedule.getTypeName() + "：" + schedule.getTitle();
                        // The display string covers begin and end time, in 24-hour or 12-hour form
                        // as SmartEngine.sIs24Hour says.
                        beyondContent.timeRange = (needSeq ? i++ + "、" : "") + CommonUtils.twoTime(schedule.getBeginDate(), schedule.getEndDate(), SmartEngine.sIs24Hour).getDisPlayStr();
                        beyondContent.setUrl(schedule.getUrl());
                        svm.getPlanList().add(beyondContent);
                    }
                }
                // Other items are listed below the tasks. Their header text depends on whether any
                // task was listed, and the foot gains a follow-up question whose two answers are
                // wrapped in ## markers.
                List<Schedule> colAndEdocs = scheduleMap.get("colAndEdocs");
                svm.setFoot("好了就这些。");
                if (colAndEdocs != null) {
                    if (colAndEdocs.size() > 0) {
                        if (tasks != null && tasks.size() > 0) {
                            svm.setBeyondhead("另外，您还有：");
                        } else {
                            svm.setBeyondhead("好的，您今天有：");
                        }
                        for (Schedule schedule : colAndEdocs) {
                            ScheduleViewModel.ScheduleBeyondContent beyondContent = new ScheduleViewModel.ScheduleBeyondContent();
                            beyondContent.betondcreteName = schedule.getCreateUserName();
                            beyondContent.beyondTitle = schedule.getTitle();
                            beyondContent.beyondTime = schedule.getBeginDate() + "—" + schedule.getEndDate();
                            beyondContent.setUrl(schedule.getUrl());
                            // setMoreUrl runs for every item, so the last item's more-URL is the
                            // one kept; each list branch below works the same way.
                            svm.setMoreUrl(schedule.getMoreUrl());
                            svm.getBeyondContentList().add(beyondContent);
                        }
                        svm.setFoot(svm.getFoot() + "需要我读出超期待办标题吗？##需要##或##不需要##");
                    } else {
                        svm.setBeyondhead("");
                        svm.setMoreUrl("");
                    }
                }else {
                    svm.setBeyondhead("");
                    svm.setMoreUrl("");
                }
                reciveTypeInterface.getMesToRefresh(svm);
            }
        } else if (EngineToDo.TODOVIEW.equals(reciveFormController.getIntype())) {
            // Here the data is a plain list. A content of #### leaves the header empty, while the
            // word still carries the raw content.
            List<Schedule> scheduleList = (List<Schedule>) reciveFormController.getData();
            if (scheduleList != null) {
                ScheduleViewModel svm = new ScheduleViewModel();//待办
                svm.setWord(reciveFormController.getContent());
                svm.setIsPerson(reciveFormController.isperson());
                svm.setNodeType(reciveFormController.getIntype());
                svm.setAppending(reciveFormController.isAppending());
                svm.setPlanHead("");
                if ("####".equals(reciveFormController.getContent())) {
                    svm.setBeyondhead("");
                } else {
                    svm.setBeyondhead(reciveFormController.getContent());
                }
                boolean needSeq = scheduleList.size() > 1 ? true : false;
                int i = 1;
                for (Schedule schedule : scheduleList) {
                    ScheduleViewModel.ScheduleBeyondContent beyondContent = new ScheduleViewModel.ScheduleBeyondContent();
                    beyondContent.betondcreteName = "发起人:" + schedule.getCreateUserName();
                    // Same numbering rule as the task list: a prefix only when the list has more
                    // than one item. Titles are wrapped in book-title marks.
                    beyondContent.beyondTitle = (needSeq ? i++ + "、" : "") + "《" + schedule.getTitle() + "》";
                    beyondContent.beyondTime = CommonUtils.getDayTime(schedule.getBeginDate(), SmartEngine.sIs24Hour).getDisPlayStr();
                    beyondContent.setUrl(schedule.getUrl());
                    beyondContent.setType(EngineToDo.TODOVIEW);
                    svm.getBeyondContentList().add(beyondContent);
                    svm.setMoreUrl(schedule.getMoreUrl());
                }
                svm.setFoot("好了,就这些。");
                reciveTypeInterface.getMesToRefresh(svm);
            }
        }  else if (EngineToDo.SEARCHCOLVIEW.equals(reciveFormController.getIntype())) {
            // Collaboration, document and bulletin results render the same way. #### clears both
            // word and header; otherwise the content is used for both. Each item gives creator or
            // publisher, title and time.
            List<ColPendingAndDone> scheduleList = (List<ColPendingAndDone>) reciveFormController.getData();
            if (scheduleList != null) {
                ScheduleViewModel svm = new ScheduleViewModel();//col
                if (reciveFormController.getContent().equals("####")) {
                    svm.setWord("");
                    svm.setBeyondhead("");
                } else {
                    svm.setWord(reciveFormController.getContent());
                    svm.setBeyondhead(reciveFormController.getContent());
                }
                svm.setIsPerson(reciveFormController.isperson());
                svm.setNodeType(reciveFormController.getIntype());
                svm.setAppending(reciveFormController.isAppending());
                svm.setPlanHead("");
                for (ColPendingAndDone col : scheduleList) {
                    ScheduleViewModel.ScheduleBeyondContent beyondContent = new ScheduleViewModel.ScheduleBeyondContent();
                    beyondContent.betondcreteName = " 发起人:" + col.getStartMemberName();
                    beyondContent.beyondTitle = col.getSubject();
                    // The start date is shown as received, while the document and bulletin
                    // branches format their dates with getDayTime.
                    beyondContent.beyondTime = col.getStartDate();
                    beyondContent.setUrl(col.getUrl());
                    svm.getBeyondContentList().add(beyondContent);
                    svm.setMoreUrl(col.getMoreUrl());
                }
                svm.setFoot("");
                reciveTypeInterface.getMesToRefresh(svm);
            }
        } else if (EngineToDo.SEARCHDOCVIEW.equals(reciveFormController.getIntype())) {
            List<DocResource> docList = (List<DocResource>) reciveFormController.getData();
            if (docList != null) {
                ScheduleViewModel svm = new ScheduleViewModel();//文档
                if (reciveFormController.getContent().equals("####")) {
                    svm.setWord("");
                    svm.setBeyondhead("");
                } else {
                    svm.setWord(reciveFormController.getContent());
                    svm.setBeyondhead(reciveFormController.getContent());
                }
                svm.setIsPerson(reciveFormController.isperson());
                svm.setNodeType(reciveFormController.getIntype());
                svm.setAppending(reciveFormController.isAppending());
                svm.setPlanHead("");
                for (DocResource doc : docList) {
                    ScheduleViewModel.ScheduleBeyondContent beyondContent = new ScheduleViewModel.ScheduleBeyondContent();
                    beyondContent.betondcreteName = " 创建人:" + doc.getFr_create_username();
                    beyondContent.beyondTitle = doc.getFr_name();
                    beyondContent.beyondTime = CommonUtils.getDayTime(doc.getFr_create_time(), SmartEngine.sIs24Hour).getDisPlayStr();
                    beyondContent.setUrl(doc.getUrl());
                    svm.getBeyondContentList().add(beyondContent);
                    svm.setMoreUrl(doc.getMoreUrl());
                }
                svm.setFoot("");
                reciveTypeInterface.getMesToRefresh(svm);
            }
        } else if (EngineToDo.SEARCHBULVIEW.equals(reciveFormController.getIntype())) {
            List<BulData> bulList = (List<BulData>) reciveFormController.getData();
            if (bulList != null) {
                ScheduleViewModel svm = new ScheduleViewModel();//bul
                if (reciveFormController.getContent().equals("####")) {
                    svm.setWord("");
                    svm.setBeyondhead("");
                } else {
                    svm.setWord(reciveFormController.getContent());
                    svm.setBeyondhead(reciveFormController.getContent());
                }
                svm.setIsPerson(reciveFormController.isperson());
                svm.setNodeType(reciveFormController.getIntype());
                svm.setAppending(reciveFormController.isAppending());
                svm.setPlanHead("");
                for (BulData bul : bulList) {
                    ScheduleViewModel.ScheduleBeyondContent beyondContent = new ScheduleViewModel.ScheduleBeyondContent();
                    beyondContent.betondcreteName = " 发布单位:" + bul.getPublishDeptName();
                    beyondContent.beyondTitle = bul.getTitle();
                    beyondContent.beyondTime = CommonUtils.getDayTime(bul.getPublishDate(), SmartEngine.sIs24Hour).getDisPlayStr();
                    beyondContent.setUrl(bul.getUrl());
                    svm.getBeyondContentList().add(beyondContent);
                    svm.setMoreUrl(bul.getMoreUrl());
                }
                svm.setFoot("");
                reciveTypeInterface.getMesToRefresh(svm);
            }
        } else if (EngineToDo.FINDUSER.equals(reciveFormController.getIntype())) {
            CMPLog.i("wujie", "view");
        } else {
            // Replies, prompts and any type without a list view become a single text bubble
            // carrying the person, appending and type flags.
            BaseViewModel bvm = new BaseViewModel();
            bvm.setWord(reciveFormController.getContent());
            bvm.setIsPerson(reciveFormController.isperson());
            bvm.setNodeType(reciveFormController.getIntype());
            bvm.setAppending(reciveFormController.isAppending());
            reciveTypeInterface.getMesToRefresh(bvm);
        }
    }


    /**
     * Starts a recognition round of the kind the scene engine currently expects. Recognizers that
     * take a window get the 20-second one. A null node type means no scene is active, so the
     * first-sound grammar is used. An unknown type only sends state 1.
     */
    public void startListener(boolean sayHello) {
        // Clears the stop flag first, so this round's callbacks are not muted by an earlier
        // stopListener or reset.
        reset = false;
        String nodeType = smartEngine.getNodeType();
        IFlySpeechEngine.setState(IFlySpeechEngine.FLY_LISTEN);
        if (nodeType == null) {
            getfirstsound("", true);
        } else if (nodeType.equals(EngineToDo.SHORTTEXT)) {
            getshortwriter(true);
        } else if (nodeType.equals(EngineToDo.LONGTEXT)) {
            getlongwriter();
        } else if (nodeType.equals(EngineToDo.MENBER)) {
            getcontact(true);
        } else if (nodeType.equals(EngineToDo.OPTION)) {
            getselect(true);
        } else if (nodeType.equals(EngineToDo.MULTQUERY)) {
            getQueryColSound(true);
        } else {
            soundSizeInterface.soundzise(0, 1, null);
            Log.d("linxxx", "表情...1");
        }
    }

    /**
     * Stops the current round; it is called from the call-state listener, the connectivity
     * receiver and other callers. Setting reset makes late callbacks of the stopped round drop
     * their work. The recognizer, the UI and the scene engine are each told to stop.
     */
    public void stopListener(boolean closeweak) {
        if (timer != null) {
            timer.cancel();
        }
        reset = true;
        if (speechEngine != null) {
            speechEngine.stopListener(closeweak);
        }
        if (soundSizeInterface != null) {
            soundSizeInterface.soundzise(0, 1, null);
        }
        if (smartEngine != null) {
            smartEngine.stopListener();
        }
        Log.d("linxxx", "表情...1");
    }

    /**
     * 选人
     */
    public void getcontact(final boolean needTimer) {
        Log.i("linx", "选人-开启监听------");
        // Runs contact-name grammar recognition under contactGrammarId. Partial results pile up in
        // longtex; the final one sends the whole text to the engine under myrecive's type and
        // clears longtex.
        speechEngine.grammarContactsWrite(needTimer, new SpeechListener() {
            @Override
            public void state(int i) {
            }

            @Override
            public void resultDate(String data, boolean isLast) {
                CMPLog.i("wujie", "选人识别 ---" + data + " " + data.split("\n").length);
                // The no-match placeholder turns into an empty string, so it adds nothing to
                // longtex. trim lets it match even with surrounding whitespace.
                if ("没有匹配结果".equals(data.trim())) {
                    data = "";
                }
                longtex += data;

                if (isLast) {
                    // On the final result: state 3, end tone, timeout set to true so a later
                    // no-speech error is not retried, timer stopped, then the text goes to the
                    // engine.
                    soundSizeInterface.soundzise(0, 3, null);
                    Log.d("linxxx", "表情...3");
                    speechEngine.playEndMusic();
                    timeout = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    CMPLog.i("wujie", "选人识别，" + myrecive.getContent() + myrecive.getIntype() + longtex);
                    tellEngine(new ReciveFormController(true, myrecive.getIntype(), longtex, true, true));
                    longtex = "";
                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, EngineToDo.MENBER, null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // Volume reaches the UI only while no stop is pending.
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2");
                    Log.i("linx", "选人 音量:" + i);
                }
            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                // Arms the 20-second window when needTimer is set. Retries from
                // handleSpeechException pass false, so the window from the first start keeps
                // counting. Example: speech begins at 0 s; a no-speech error at 12 s restarts
                // listening, but one at 25 s finds timeout true and ends with state 6.
                if (!reset) {
                    if (needTimer) {
                        timeout = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeout = true;

                            }
                        }, 20000);
                        soundSizeInterface.soundzise(0, 2, null);
                        Log.d("linxxx", "表情...2");
                    }
                }
            }

            @Override
            public void onEndOfSpeech() {
            }
        }, "contactGrammarId");
    }

    /**
     * 短文本的监听
     */
    public void getshortwriter(final boolean needTimer) {
        // Short free-text recognition. Each non-empty partial result appears at once as a user
        // bubble and is added to longtex; the final result sends the collected text on.
        speechEngine.shortWrite(needTimer, new SpeechListener() {
            @Override
            public void state(int i) {

            }

            @Override
            public void resultDate(String data, boolean isLast) {
                CMPLog.i("wujie", "getshortwriter识别内容：" + data);
                //短文本识别
                if (data != null) {
                    // The full-width period is dropped, so it appears neither in the bubble nor in
                    // the text sent to the engine.
                    data = data.replace("。", "");
                }
                if (data.equals("没有匹配结果")) {
                    data = "";
                }
                if (!data.equals("")) {
                    longtex += data;
                    reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(true, myrecive.getIntype(), data, true, true)));
                }
                if (isLast) {
                    // A round that produced no text is treated as a no-speech error: code 10118
                    // with the short-text type. That listens again while the window is open and
                    // otherwise ends with state 6.
                    if ("".equals(longtex)) {
                        handleSpeechException("10118", EngineToDo.SHORTTEXT, null);
                    } else {
                        soundSizeInterface.soundzise(0, 3, null);
                        Log.d("linxxx", "表情...3");
                        speechEngine.playEndMusic();
                        timeout = true;
                        if (timer != null) {
                            timer.cancel();
                        }
                        tellEngine(new ReciveFormController(true, myrecive.getIntype(), longtex, true, true));
                        longtex = "";
                    }

                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, EngineToDo.SHORTTEXT, null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2 " + i);
                }
            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                //开始录音
                if (!reset) {
                    // Same 20-second window and state 2 signal as the contact grammar.
                    if (needTimer) {
                        timeout = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeout = true;
                            }
                        }, 20000);
                        soundSizeInterface.soundzise(0, 2, null);
                        Log.d("linxxx", "表情...2");
                    }
                }
            }

            @Override
            public void onEndOfSpeech() {
                //结束录音
            }
        });
    }

    public void getlongwriter() {
        // Long dictation has no 20-second window. Partial results update myrecive and appear as
        // user bubbles. The engine receives the whole text only when state reports 0, and only if
        // no stop is pending.
        speechEngine.longWrite(mContext, new SpeechListener() {
            @Override
            public void state(int i) {
                //整体识别结束回调
                if (!reset) {
                    if (i == 0) {
                        CMPLog.i("wujie", "getlongwriter识别内容：16842798");
                        // Keeps myrecive's isperson and appending flags, which resultDate has set
                        // to true for any non-empty partial.
                        tellEngine(new ReciveFormController(myrecive.isperson, myrecive.getIntype(), longtex, true, myrecive.isAppending()));
                        longtex = "";
                    }
                }
            }

            @Override
            public void resultDate(String data, boolean b) {
                if (data.equals("没有匹配结果")) {
                    data = "";
                }
                if (!data.equals("")) {
                    // myrecive is changed in place so that it matches the bubble being shown.
                    myrecive.setIsperson(true);
                    myrecive.setIsnext(true);
                    myrecive.setContent(data);
                    myrecive.setAppending(true);
                    //长文本拼接
                    reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(true, myrecive.getIntype(), data, true, true)));
                    longtex += data;
                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, EngineToDo.LONGTEXT, null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2 " + i);
                }
            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                //开始录音
                if (!reset) {
                    // Recording start and end send states 2 and 3, both guarded by reset.
                    soundSizeInterface.soundzise(0, 2, null);
                    Log.d("linxxx", "表情...2");
                }
            }

            @Override
            public void onEndOfSpeech() {

                //结束录音
                if (!reset) {
                    soundSizeInterface.soundzise(0, 3, null);
                    Log.d("linxxx", "表情...3");
                }
            }
        });
    }

    public void getselect(final boolean needTimer) {
        // Recognizes one of the offered options under selectGrammarId. Each result overwrites
        // myrecive's content. A bubble is shown only for a non-empty single-line result when
        // rendering is wanted, while longtex receives every line.
        speechEngine.grammarSelectWrite(needTimer, new SpeechListener() {
            @Override
            public void state(int i) {

            }

            @Override
            public void resultDate(String data, boolean isLast) {
                if (data.equals("没有匹配结果")) {
                    data = "";
                }
                myrecive.setContent(data);
                myrecive.setIsperson(true);
                myrecive.setIsnext(true);
                // Example: "a" shows a bubble; "a\nb" splits into two parts, shows nothing, and
                // still adds both lines to longtex.
                if (data.split("\n").length == 1) {
                    if (!data.equals("")) {
                        if (myrecive.isNeedRender()) {
                            reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(true, myrecive.getIntype(), data, true, true)));
                        }
                    }
                }
                longtex += data;
                if (isLast) {
                    soundSizeInterface.soundzise(0, 3, null);
                    Log.d("linxxx", "表情...3");
                    speechEngine.playEndMusic();
                    timeout = false;
                    if (timer != null) {
                        timer.cancel();
                    }
                    CMPLog.i("wujie", "getselect" + myrecive.getIntype() + myrecive.getContent());
                    tellEngine(new ReciveFormController(true, myrecive.getIntype(), longtex, true));
                    longtex = "";
                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, EngineToDo.OPTION, null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2 " + i);
                    Log.i("linx", "选项命令 音量:" + i);
                }


            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                if (!reset) {
                    if (needTimer) {
                        timeout = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeout = true;

                            }
                        }, 20000);
                        soundSizeInterface.soundzise(0, 2, null);
                        Log.d("linxxx", "表情...2");
                    }
                }
            }

            @Override
            public void onEndOfSpeech() {

            }
        }, "selectGrammarId");
    }

    /**
     * First-sound grammar under firstGrammarId, used when no scene is active. It uses only the
     * first line of each result, for both the bubble and longtex, and tags everything with the
     * nodeType argument instead of myrecive's type.
     */
    public void getfirstsound(final String nodeType, final boolean needTimer) {
        speechEngine.grammarFirstWrite(needTimer, new SpeechListener() {
            @Override
            public void state(int i) {

            }

            @Override
            public void resultDate(String data, boolean isLast) {
                if ("没有匹配结果".equals(data.trim())) {
                    data = "";
                }
                if (!data.equals("")) {
                    if (data.split("\n").length >= 1) {
                        reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(true, nodeType, data.split("\n")[0], true)));
                    }
                }
                // Example: "x\ny" adds only "x". An empty result splits into one empty string and
                // adds nothing.
                longtex += data.split("\n")[0];
                if (isLast) {
                    soundSizeInterface.soundzise(0, 3, null);
                    Log.d("linxxx", "表情...3");
                    speechEngine.playEndMusic();
                    timeout = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    CMPLog.i("wujie", "getfirstsound" + nodeType + longtex);
                    tellEngine(new ReciveFormController(true, nodeType, longtex, true));
                    longtex = "";
                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, "", null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2 " + i);
                }
            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                if (!reset) {
                    if (needTimer) {
                        timeout = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeout = true;

                            }
                        }, 20000);
                        soundSizeInterface.soundzise(0, 2, null);
                        Log.d("linxxx", "表情...2");
                    }
                }
            }

            @Override
            public void onEndOfSpeech() {
            }
        }, "firstGrammarId");
    }

    public void getQueryColSound(final boolean needTimer) {
        // Reuses the first-sound grammar call, with queryColGrammarId. The bubble shows the first
        // line only, but longtex takes the full result with every line.
        speechEngine.grammarFirstWrite(needTimer, new SpeechListener() {
            @Override
            public void state(int i) {

            }

            @Override
            public void resultDate(String data, boolean isLast) {
                if ("没有匹配结果".equals(data.trim())) {
                    data = "";
                }
                if (!data.equals("")) {
                    if (data.split("\n").length >= 1) {
                        reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(true, myrecive.getIntype(), data.split("\n")[0], true)));
                    }
                }
                longtex += data;
                if (isLast) {
                    soundSizeInterface.soundzise(0, 3, null);
                    Log.d("linxxx", "表情...3");
                    speechEngine.playEndMusic();
                    timeout = true;
                    if (timer != null) {
                        timer.cancel();
                    }
                    tellEngine(new ReciveFormController(true, myrecive.getIntype(), longtex, true));
                    longtex = "";
                }
            }

            @Override
            public void onError(String errorCode) {
                handleSpeechException(errorCode, EngineToDo.MULTQUERY, null);
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                if (!reset) {
                    soundSizeInterface.soundzise(i, 2, null);
                    Log.d("linxxx", "表情...2 " + i);
                }
            }

            @Override
            public void isWeakUp(boolean b) {

            }

            @Override
            public void onBeginOfSpeech() {
                if (!reset) {
                    // Here the window is re-armed only when the previous one has run out (timeout
                    // true); needTimer is not consulted.
                    if (timeout) {
                        timeout = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timeout = true;

                            }
                        }, 20000);
                        soundSizeInterface.soundzise(0, 2, null);
                        Log.d("linxxx", "表情...2");
                    }
                }
            }

            @Override
            public void onEndOfSpeech() {
            }
        }, "queryColGrammarId");
    }

    /**
     * Speaks the engine's reply, then runs the next step. With nothing to read (isNeedRead false
     * or empty content) it goes straight to action. While a stop is pending it does neither.
     */
    public void speechAndAction() {
        if (!myrecive.isNeedRead() || "".equals(myrecive.getContent()) || myrecive.getContent() == null) {
            action(false);
            return;
        }

        if (!reset) {
            if (myrecive.isDontKnow()) {
                // State 5 when the engine did not understand, otherwise state 1.
                soundSizeInterface.soundzise(0, 5, null);
                Log.d("linxxx", "表情...5");
            } else {
                soundSizeInterface.soundzise(0, 1, null);
                Log.d("linxxx", "表情...1");
            }
            // needContent, when set, is spoken instead of the displayed content.
            String makeVoiceData = myrecive.getNeedContent() != null ? myrecive.getNeedContent() : myrecive.getContent();
            speechEngine.makeSpeech(makeVoiceData, new SpeechListener() {
                @Override
                public void state(int i) {
                }

                @Override
                public void resultDate(String data, boolean isLast) {
                }

                @Override
                public void onError(String errorCode) {
                }

                @Override
                public void onVolumeChanged(int i, byte[] bytes) {
                }

                @Override
                public void isWeakUp(boolean b) {
                }

                @Override
                public void onBeginOfSpeech() {
                }

                @Override
                public void onEndOfSpeech() {
                }
            });

            // action runs right after makeSpeech returns. The listener passed in ignores every
            // callback, so nothing here waits on its events.
            action(true);
        }
    }

    /**
     * Copies only the person flag, type, appending flag and text; list data is not carried over.
     */
    public BaseViewModel convertToViewModel(ReciveFormController reciveFormController) {
        BaseViewModel bvm = new BaseViewModel();
        bvm.setIsPerson(reciveFormController.isperson());
        bvm.setNodeType(reciveFormController.getIntype());
        bvm.setAppending(reciveFormController.isAppending());
        bvm.setWord(reciveFormController.getContent()
        );
        return bvm;
    }

    private void action(final boolean isAfterRead) {
        // A finished scene ends the turn with state 1 and no further listening.
        if (myrecive != null && myrecive.isSecenEnd()) {
            soundSizeInterface.soundzise(0, 1, null);
            Log.d("linxxx", "表情...1");
        } else if (myrecive != null && myrecive.getIntype() != null && !"".equals(myrecive.getIntype())) {

            // Listening types start a new round only when no stop is pending. The request, call,
            // message and page types below run regardless of reset.
            if (myrecive.getIntype().equals(EngineToDo.SHORTTEXT)) {
                //短文本识别
                if (!reset) {
                    getshortwriter(true);
                }
            } else if (myrecive.getIntype().equals(EngineToDo.LONGTEXT)) {
                //长文本识别
                if (!reset) {
                    getlongwriter();
                }
            } else if (myrecive.getIntype().equals(EngineToDo.MENBER)) {

                if (!reset) {
                    getcontact(true);
                }
            } else if (myrecive.getIntype().equals(EngineToDo.OPTION)) {
                if (!reset) {
                    getselect(true);
                }
            } else if (myrecive.getIntype().equals(EngineToDo.MULTQUERY)) {
                if (!reset) {
                    getQueryColSound(true);
                }
            } else if (myrecive.getIntype().equals(EngineToDo.SUNBMIT)) {
                submitData();
            } else if (myrecive.getIntype().equals(EngineToDo.VIEW)) {
                viewData();
            } else if (myrecive.getIntype().equals(EngineToDo.SCHEDULE)) {

                querySchedule();
            } else if (myrecive.getIntype().equals(EngineToDo.SEARCHCOL) ||
                    myrecive.getIntype().equals(EngineToDo.SEARCHBUL) ||
                    myrecive.getIntype().equals(EngineToDo.SEARCHDOC)
            ) {
                queryDocOrBulOrCol(myrecive);

            } else if (myrecive.getIntype().equals(EngineToDo.CALLPHONE)) {
                // CALLPHONE, SENDTO and FINDUSER expect myrecive's data to be a
                // CMPOfflineContactMember; other data fails with ClassCastException.
                callPhone(((CMPOfflineContactMember) myrecive.getData()));
            } else if (myrecive.getIntype().equals(EngineToDo.SENDTO)) {
                sendSms((CMPOfflineContactMember) myrecive.getData());
            } else if (myrecive.getIntype().equals(EngineToDo.FINDUSER)) {
                findUser(((CMPOfflineContactMember) myrecive.getData()));

            } else if (!(myrecive.getIntype().equals(EngineToDo.CLOSEDIALOG)) && myrecive.isNeedResponse()) {
                // Any other type that asks for a response, except CLOSEDIALOG, sends back an empty
                // non-person instruction of the same type so the engine can move to its next step.
                CMPLog.i("wujie", "触发下一步步骤" + myrecive.getIntype() + myrecive.getContent());
                tellEngine(new ReciveFormController(false, myrecive.getIntype(), "", true, false));

            }
        } else if (!reset) {
            // With no instruction or no type, it listens for a first sound to start a scene.
            getfirstsound("", true);
        }
    }

    /**
     * synchronized, so instructions from recognizer threads, HTTP callbacks and action reach
     * engineTodo one at a time.
     */
    private synchronized void tellEngine(ReciveFormController data) {
        CMPLog.i("wujie", "enginTodo1" + data.getIntype() + data.getContent() + isFirstFindUser);
        smartEngine.engineTodo(data);
    }

    /**
     * Shows the message as a non-person bubble with no type and speaks it. With action set, it
     * then re-runs action on the current myrecive so listening resumes at the same step of the
     * scene.
     */
    private void sorryAndTryagain(final String data, boolean action) {
        reciveTypeInterface.getMesToRefresh(convertToViewModel(new ReciveFormController(false, "", data, true)));
        speechEngine.makeSpeech(data, new SpeechListener() {
            @Override
            public void state(int i) {

            }

            @Override
            public void resultDate(String data, boolean isLast) {

            }

            @Override
            public void onError(String errorCode) {
            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {

            }

            @Override
            public void isWeakUp(boolean b) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }
        });
        if (action) {
            action(true);
        }
    }

    /**
     * 打开h5
     */
    private void viewData() {
        // Reports success to the engine at once. A worker thread waits 3000 ms and then asks the
        // UI to load the page.
        ReciveFormController.NetAction action = myrecive.getNetAction();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                IFlySpeechEngine.setIsFirst(true);
                reciveTypeInterface.loadUrl(action);
            }
        }).start();
        myrecive.setIstrue(true);
        tellEngine(myrecive);
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // GET actions are left alone, and nothing is reported to the engine. Otherwise the params
        // map is posted as JSON to the server URL plus the action path.
        if ("GET".equals(myrecive.getNetAction().getMethod())) {
            return;
        }
        String params = GsonUtils.mapPojoToJson(myrecive.getNetAction().getParams());
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null || serverInfo.getServerurl() == null) {
            Log.e(TAG, "getMyDoneCol: 服务器配置可为空");
            // A missing server configuration is replaced by an empty ServerInfo, so the request is
            // still built.
            serverInfo = new ServerInfo();
        }
        OkHttpRequestUtil.postAsync(serverInfo.getServerurl() + myrecive.getNetAction().getUrl(), params, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // istrue follows the success field (false when the field is absent or the body
                // does not parse), and the engine is told either way.
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    myrecive.setIstrue(jsonResult.optBoolean("success"));

                    IFlySpeechEngine.setIsFirst(true);
                } catch (JSONException e) {
                    myrecive.setIstrue(false);
                    e.printStackTrace();
                }
                tellEngine(myrecive);
            }

            @Override
            public void onError(JSONObject error) {
                // Server errors go through handleSpeechException as code 10200. A 1004 or 1005
                // code in the error opens the login-expired dialog; anything else takes the
                // network branch with this error object. The scene engine is reset in both cases.
                handleSpeechException("10200", "", error);
                smartEngine.reset();
            }
        });
    }

    /**
     * 查询日程
     */
    private void querySchedule() {
        // Fetches today's schedule. Schedule.fillList splits datas into tasks and other items, and
        // both lists go to the engine in a map with empty content. When both are empty, the map is
        // sent with no keys. A false success flag or bad JSON sends an error text as content
        // instead.
        ControllerUtils.getTodaySchedule(new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("szq-----", "onResponse: " + result);
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.optBoolean("success")) {
                        List<Schedule> tasks = new ArrayList<Schedule>();
                        List<Schedule> colAndEdocs = new ArrayList<>();
                        Schedule.fillList(jsonResult.getJSONArray("datas"), tasks, colAndEdocs);
                        String readWord = "";
                        Map<String, List<Schedule>> scheduleMap = new HashMap<>();
                        if (tasks.size() == 0 && colAndEdocs.size() == 0) {
                            IFlySpeechEngine.setIsFirst(true);

                            ReciveFormController resposne = new ReciveFormController(false, EngineToDo.SCHEDULE, readWord, true, false);
                            resposne.setData(scheduleMap);
                            tellEngine(resposne);
                            return;
                        }
                        scheduleMap.put("tasks", tasks);
                        scheduleMap.put("colAndEdocs", colAndEdocs);
                        ReciveFormController schedule = new ReciveFormController(false, EngineToDo.SCHEDULE, readWord, true, false);
                        schedule.setData(scheduleMap);
                        tellEngine(schedule);
                    } else {
                        tellEngine(new ReciveFormController(false, EngineToDo.SCHEDULE, "获取数据异常！", true, false));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: ", e);
                    tellEngine(new ReciveFormController(false, EngineToDo.SCHEDULE, "获取数据异常！", true, false));
                }
            }

            @Override
            public void onError(JSONObject error) {
                handleSpeechException("10200", "", error);
                smartEngine.reset();
            }
        });
    }

    /**
     * 查询协同、文档或公告
     */
    private void queryDocOrBulOrCol(ReciveFormController cmd) {
        // The coltype flag picks the list: true searches pending items (listPending), false
        // finished ones (listDone). username is the name searched for.
        if (cmd.getIntype().equals(EngineToDo.SEARCHCOL)) {
            Map<String, Object> par = cmd.getNetAction().getParams();
            final String searchKey;
            if ((Boolean) par.get("coltype")) {
                searchKey = "listPending";
            } else {
                searchKey = "listDone";
            }
            final String searchName = (String) par.get("username");
            ControllerUtils.getMyDoneCol((String) par.get("username"), (Boolean) par.get("coltype"), new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("szq getMyDoneCol-", "onResponse: " + result);
                        JSONObject jsonResult = new JSONObject(result);
                        // getString and getJSONArray throw JSONException when a key is missing,
                        // and the catch turns that into an error reply under myrecive's type.
                        String total = jsonResult.getString("total");
                        if (jsonResult == null || jsonResult.getJSONArray("data") == null) {
                            return;
                        }
                        List<ColPendingAndDone> pengdings = ColPendingAndDone.fillList(searchName, searchKey, jsonResult.getJSONArray("data"), total);
                        // Search results are reported with the search step's type and carry the
                        // result list as data.
                        ReciveFormController schedule = new ReciveFormController(false, EngineToDo.SEARCHCOL, "", true, false);
                        schedule.setData(pengdings);
                        tellEngine(schedule);
                        IFlySpeechEngine.setIsFirst(true);
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                        tellEngine(new ReciveFormController(false, myrecive.getIntype(), "获取数据异常！", true, false));
                    }
                }

                @Override
                public void onError(JSONObject error) {
                    handleSpeechException("10200", "", error);
                    smartEngine.reset();
                }
            });
        } else if (cmd.getIntype().equals(EngineToDo.SEARCHDOC)) {
            // Documents read data and total; bulletins below read list and count instead.
            final String searchKey = (String) cmd.getNetAction().getParams().get("key");
            ControllerUtils.getMyDoc(searchKey, new CMPStringHttpResponseHandler() {
                @Override
                public void onError(JSONObject error) {
                    handleSpeechException("10200", "", error);
                    smartEngine.reset();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("szq getMyDoc-----", "onResponse: " + result);
                        JSONObject jsonResult = new JSONObject(result);
                        JSONArray docs = jsonResult.getJSONArray("data");
                        String total = jsonResult.getString("total");
                        List<DocResource> doclist = DocResource.fillList(searchKey, docs, total);
                        ReciveFormController schedule = new ReciveFormController(false, EngineToDo.SEARCHDOC, "", true, false);
                        schedule.setData(doclist);
                        tellEngine(schedule);

                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                        tellEngine(new ReciveFormController(false, myrecive.getIntype(), "获取数据异常！", true, false));
                    }
                }
            });
        } else if (cmd.getIntype().equals(EngineToDo.SEARCHBUL)) {

            final String searchKey = (String) cmd.getNetAction().getParams().get("key");
            ControllerUtils.getMyBul(searchKey, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("szq getMyDoc-----", "onResponse: " + result);
                        JSONObject jsonResult = new JSONObject(result);
                        String count = jsonResult.getString("count");
                        List<BulData> buls = BulData.fillList(searchKey, jsonResult.getJSONArray("list"), count);
                        ReciveFormController schedule = new ReciveFormController(false, EngineToDo.SEARCHBUL, "", true, false);
                        schedule.setData(buls);
                        tellEngine(schedule);
                    } catch (JSONException e) {
                        Log.e(TAG, "", e);
                        tellEngine(new ReciveFormController(false, myrecive.getIntype(), "获取数据异常！", true, false));
                    }
                }

                @Override
                public void onError(JSONObject error) {
                    handleSpeechException("10200", "", error);
                    smartEngine.reset();
                }
            });
        } else {
            // Any other type gets an empty reply carrying empty-string data.
            ReciveFormController rfc = new ReciveFormController(false, myrecive.getIntype(), "", true, false);
            rfc.setData("");
            tellEngine(rfc);
        }
    }

    private void callPhone(final CMPOfflineContactMember user) {
        // The engine is told the scene has ended before dialing, so the scene closes even when no
        // call can be placed.
        IFlySpeechEngine.setIsFirst(true);
        ReciveFormController reciveFormController = new ReciveFormController(false, myrecive.getIntype(), "", true, false);
        reciveFormController.setSecenEnd(true);
        tellEngine(reciveFormController);
        final String phoneNumber;
        // The mobile number wins; the desk number is used when the mobile number is null or empty.
        if (user.getMobilePhone() == null || user.getMobilePhone().equals("")) {
            phoneNumber = user.getTel();
        } else {
            phoneNumber = user.getMobilePhone();
        }
        if (phoneNumber == null || phoneNumber.equals("")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "没有拨打电话权限", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // From API 23 the CALL_PHONE permission is checked at run time; 0 is
        // PackageManager.PERMISSION_GRANTED. Without the permission a toast is shown and nothing
        // is dialed.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != 0) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "没有拨打电话权限", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        // Dialing waits 3000 ms on a worker thread, then starts ACTION_CALL with showrobort set to
        // false and FLAG_ACTIVITY_NEW_TASK. Any exception while starting the call is shown as a
        // toast on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    intent.putExtra("showrobort", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "没有拨打电话权限", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void sendSms(final CMPOfflineContactMember user) {


        // Same order as callPhone: the scene ends first, then a number is picked, mobile before
        // desk. The message screen opens after 3000 ms with an empty body.
        IFlySpeechEngine.setIsFirst(true);
        ReciveFormController reciveFormController = new ReciveFormController(false, myrecive.getIntype(), "", true, false);
        reciveFormController.setSecenEnd(true);
        tellEngine(reciveFormController);
        final String phoneNumber;
        if (user.getMobilePhone() == null || user.getMobilePhone().equals("")) {
            phoneNumber = user.getTel();
        } else {
            phoneNumber = user.getMobilePhone();
        }
        final String tel = phoneNumber;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + tel));
                intent.putExtra("showrobort", false);
                intent.putExtra("sms_body", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }).start();
    }

    private synchronized void findUser(final CMPOfflineContactMember user) {
        // Acts only while the current instruction is still FINDUSER. It ends the scene, then opens
        // the person page in WebViewActivity for the contact's org ID from a worker thread, with
        // showrobort false as in the call and message intents.
        if (myrecive.getIntype().equals(EngineToDo.FINDUSER)) {

            ReciveFormController reciveFormController = new ReciveFormController(false, myrecive.getIntype(), "", true, false);
            CMPLog.i("wujie", "finduser_class" + mContext.getClass() + myrecive.getIntype() + myrecive.getContent());
            reciveFormController.setSecenEnd(true);
            tellEngine(reciveFormController);
            IFlySpeechEngine.setIsFirst(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WebViewActivity.class);
                    intent.putExtra("isH5", true);
                    intent.putExtra("showrobort", false);
                    intent.putExtra("url", "http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + user.getOrgID() + "&from=contacts&enableChat=true");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }).start();

        }

    }


    public void reset() {
        // Because reset is static, the flag stays true for the controller getInstance builds next.
        // Its callbacks stay muted until startListener or a reconnect clears the flag.
        reset = true;
        islast = false;
        timeout = true;
        // The engine comes from the factory again rather than from the field, and it is stopped
        // without closeweak before the scene engine returns to its start.
        SpeechEngine speechEngine = SpeechEngineFactory.initEngine(SpeechEngineFactory.TYPE_IFLY, mContext);
        speechEngine.stopListener(false);
        smartEngine.reset();
    }

    public void changeToMicro() {
        // Sends state 1 without touching recognition.
        soundSizeInterface.soundzise(0, 1, null);
    }

    public boolean hasSence() {
        return smartEngine.hasSence();
    }

    /**
     * Linear search of backMicphoneCode: "11201" gives true, "10119" gives false.
     */
    private boolean needBackMicphone(String errcode) {
        boolean z = false;
        for (String code : backMicphoneCode) {
            if (code.equals(errcode)) {
                z = true;
                break;
            }
        }
        return z;
    }

    private void handleSpeechException(String errorCode, String listenType, JSONObject error) {
        // Checks run in order: login-expired server errors, no-speech codes, the recording-device
        // code, network or service codes, codes in backMicphoneCode, then a spoken apology for
        // anything else. Code "0", and unmatched codes while reset is set, end without effect.
        Log.i("linx", "错误码:" + errorCode);


        if (error != null && error.has("code") && error.has("message")) {
            try {
                String code = error.getString("code");
                // A server error with code 1004 or 1005 and a message broadcasts the
                // session-invalid dialog under ShowDialogBroadReciver's permission, sets state 6
                // and stops. A JSON error here falls through to the code checks.
                if ("1004".equals(code) || "1005".equals(code)) {
                    CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                    cmpDialogEntity.setTitle("登录失效");
                    cmpDialogEntity.setMessage(error.getString("message"));
                    List<String> listbutton = new ArrayList<String>();
                    listbutton.add("返回登录页");
                    cmpDialogEntity.setButtonTitles(listbutton);
                    String cmpDialog = GsonUtils.pojoToJson(cmpDialogEntity);
                    Intent intent = new Intent("CMP.ShowDialogBroadReciver");
                    intent.putExtra("data", cmpDialog);
                    intent.putExtra("type", "showSessionInvalidAlert");
                    mContext.sendBroadcast(intent, ShowDialogBroadReciver.C_sShowDialogBroadReciver_Permission);
                    soundSizeInterface.soundzise(0, 6, null);
                    return;

                }
            } catch (JSONException e) {
            }
        }

        // No-speech codes, which long dictation ignores. With no stop pending and the window still
        // open, the same kind of listening restarts without arming a new window. Once the window
        // is over the timer is cancelled; in that case, or while stopped, the UI gets state 6.
        if ("10119".equals(errorCode) || "10118".equals(errorCode)) {
            if (!listenType.equals(EngineToDo.LONGTEXT)) {
                if (!reset) {
                    if (!timeout) {
                        // 未超时则按当前节点类型重新开启监听
                        String nodeType = smartEngine.getNodeType();
                        // FLY_LISTEN is set before the restart, just as in startListener.
                        IFlySpeechEngine.setState(IFlySpeechEngine.FLY_LISTEN);
                        if (nodeType == null) {
                            //未触发场景时返回值
                            getfirstsound("", false);
                        } else if (nodeType.equals(EngineToDo.SHORTTEXT)) {
                            //短文本识别
                            getshortwriter(false);
                        } else if (nodeType.equals(EngineToDo.LONGTEXT)) {
                            getlongwriter();
                        } else if (nodeType.equals(EngineToDo.MENBER)) {

                            getcontact(false);
                        } else if (nodeType.equals(EngineToDo.OPTION)) {
                            getselect(false);
                        } else if (nodeType.equals(EngineToDo.MULTQUERY)) {
                            getQueryColSound(false);
                        }
                        return;
                    } else {
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
                soundSizeInterface.soundzise(0, 6, null);
                Log.d("linxxx", "表情...6");
            }
        } else if ("20006".equals(errorCode)) {
            soundSizeInterface.soundzise(0, 1, null);
            Log.d("linxxx", "表情...1");

            // Recording-device code: state 1, then a permission request through SpeechActivity,
            // which mContext must be here.
            PermissionUtils.accessRequest((SpeechActivity) (mContext), "当前录音设备不可用，请先开启相关权限");
        } else if ("10700".equals(errorCode) || "10703".equals(errorCode) || errorCode.startsWith("102") || "20001".equals(errorCode) || "20002".equals(errorCode) || "20003".equals(errorCode) || "10114".equals(errorCode)) {
            // Network or service codes. With no error object, one is built: a net error when
            // offline, otherwise a service error, except that 20002 while online keeps a null
            // error. Example: 10200 while offline gives the -1001 net error; 10700 while online
            // gives the -1001 service error.
            if (error == null) {
                if (!CommonUtils.isConnectNetwork(mContext)) {
                    error = CMPToJsErrorEntityUtile.creatError(-1001, ResourcesUtile.getStringByResourcesId(R.string.common_net_error), "讯飞错误码：" + errorCode);
                } else if (!"20002".equals(errorCode)) {
                    error = CMPToJsErrorEntityUtile.creatError(-1001, ResourcesUtile.getStringByResourcesId(R.string.common_service_error), "讯飞错误码：" + errorCode);
                }
            }
            soundSizeInterface.soundzise(0, 4, error);
            Log.d("linxxx", "表情...4");
            // 10703 also broadcasts the contact action with getcontact true, sent from a worker
            // thread.
            if ("10703".equals(errorCode)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent contactintent = new Intent();
                        contactintent.setAction("contact");
                        contactintent.putExtra("getcontact", true);
                        mContext.sendBroadcast(contactintent);
                    }
                }).start();
            }
        } else if (needBackMicphone(errorCode)) {
            // Codes from backMicphoneCode that got past the earlier branches only return the UI to
            // state 1.
            soundSizeInterface.soundzise(0, 1, null);
            Log.d("linxxx", "表情...1");
        } else if (!reset && !"0".equals(errorCode)) {

            // Any other nonzero code during an active round: state 7, then an apology is shown and
            // spoken, and action re-runs so the user can repeat.
            soundSizeInterface.soundzise(0, 7, null);
            Log.d("linxxx", "表情...7");
            String answer = "对不起，我好像打断您了，请您再说一遍。";
            sorryAndTryagain(answer, true);
        }
    }
}
