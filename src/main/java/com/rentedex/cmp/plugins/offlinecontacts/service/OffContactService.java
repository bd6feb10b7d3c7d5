/*
 * Keeps a local offline contact database in step with a server, as an Android service. An accepted
 * start request runs initContact on a scheduled thread. It posts the stored per-table versions to
 * a prepare endpoint and picks the tables whose version changed. dispatched then sends tables
 * whose parts are ready to the handler. Tables still being generated are polled every 8 seconds
 * through a check endpoint. Worker threads download each zipped part, insert its JSON lines and
 * record the table version in Realm. When every chosen part is Complete, or nothing needed
 * updating, accountSetting runs and a completion broadcast is sent; any failure sets the static
 * error flag, which the download and polling steps test before going on.
 */
package com.rentedex.cmp.plugins.offlinecontacts.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.entity.UserInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.manager.user.CMPUserInfoManager;
import com.rentedex.cmp.plugins.offlinecontacts.db.AccountSettingUtil;
import com.rentedex.cmp.plugins.offlinecontacts.db.OffContactDaoImp;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.OffUploadInfoRealmObj;
import com.rentedex.cmp.plugins.offlinecontacts.db.entity.TableUpdateLog;
import com.rentedex.cmp.plugins.offlinecontacts.entity.ContactsOperInfo;
import com.rentedex.cmp.plugins.offlinecontacts.entity.FileCheck;
import com.rentedex.cmp.plugins.offlinecontacts.entity.FileFromServer;
import com.rentedex.cmp.plugins.offlinecontacts.utiles.UnZipUtile;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;
import com.rentedex.uc.utils.CMPLog;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class OffContactService extends Service {


    /**
     * With a core size of 1 and a queue bounded at 128, ThreadPoolExecutor adds threads up to the
     * maximum of 5 only once 128 tasks are waiting. Downloads and account-setting tasks therefore
     * normally run one at a time, in submission order.
     */
    private static final int CORE_POOL_SIZE = 1;
    //线程池中最大线程数量
    private static final int MAXIMUM_POOL_SIZE = 5;
    //空闲时间长于该，该线程会被销毁
    private static final int KEEP_ALIVE = 1;
    //线程工厂
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Numbers the pool's threads from 1 so each worker thread gets a distinct name.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "线程#" + mCount.getAndIncrement());
        }
    };


    //用于装在任务的队列
    private static final BlockingQueue<Runnable> sPoolWorkQueuee = new LinkedBlockingQueue<>(128);

    //ThreadPoolExecutor是Executor框架为我们实现的一个线程池
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueuee, sThreadFactory);


    /**
     * A single thread that runs initContact and every delayed wait-list check, so the prepare
     * request and the 8-second checks never run at the same time.
     */
    private static final ScheduledExecutorService checkScheduledThreadPool = Executors.newScheduledThreadPool(1);
    /**
     * Hand-off between handler message 1 and downloadAndInsert, cleared at the start of each run.
     * add throws IllegalStateException once 64 entries are held.
     */
    private static final BlockingQueue<FileFromServer> waitUpdateFilesQueue = new LinkedBlockingQueue<>(64);

    /**
     * Keyed by table type, it holds every table chosen for update in the current run, and
     * checkIsComplete walks it to decide when the run is finished. initContact writes it on the
     * scheduled thread, pool workers write it too, and it is read on the handler's thread.
     */
    private static final Map<String, FileFromServer> updateFilesMap = new HashMap<>();
    /**
     * 是否正在更新通讯录
     * true正在更新，false未在更新
     */
    public static AtomicBoolean isUploading = new AtomicBoolean(false);

    /*
     *判断更新过程是否存在错误
     * true 存在 false 不存在
     */
    public static AtomicBoolean isError = new AtomicBoolean(false);
    /*
    检查次数
     */
    public final AtomicInteger checkCount = new AtomicInteger(0);
    /**
     * Set in onCreate and refreshed on each accepted start request; every endpoint URL is built by
     * appending a path to it.
     */
    private String baseURL = "";
    /**
     * serverID and accountID scope both the prepare request and the Realm record of table
     * versions, so each server/account pair keeps its own versions.
     */
    private String serverID = "";
    private String accountID = "";

    /**
     * Apart from the reset in initContact, only this handler's messages touch waitUpdateFilesQueue
     * and call checkIsComplete. Message 1
     * queues one file and starts its download, 2 reports a finished file, and 3 ends the run with
     * an error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            switch (i) {
                case 1://下载文件并解析
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof FileFromServer) {
                        FileFromServer fileFromServer = (FileFromServer) obj;
                        waitUpdateFilesQueue.add(fileFromServer);
                    }
                    // Also reached when obj is not a FileFromServer; downloadAndInsert then polls
                    // whatever is already queued, or returns if the queue is empty.
                    downloadAndInsert(baseURL);
                    break;
                case 2: //解压完成后，检查是否全部完成
                    // Each finished table triggers this check. While parts remain unfinished it
                    // tries to start the next queued table; once every part is Complete it runs
                    // accountSetting with true.
                    boolean isComplete = checkIsComplete();
                    if (isComplete) {
                        // s was set when initContact began, so e - s logs the whole run in
                        // milliseconds, including the 8-second waits.
                        e = System.currentTimeMillis();
                        accountSetting(baseURL, true);
                        CMPLog.i("共用时间：" + (e - s));
                    } else {
                        downloadAndInsert(baseURL);
                    }
                    break;
                case 3:
                    // Clearing isUploading lets the next start request begin a new run. isError
                    // stays set until that run's initContact clears it, so running workers and
                    // pending checks stop at their next isError test.
                    isUploading.weakCompareAndSet(true, false);
                    Object object = msg.obj;
                    if (object != null) {
                        object.toString();
                    }
                    isUploading.weakCompareAndSet(true, false);
                    isError.set(true);
                    // The completion broadcast is sent on errors too, and again for each further
                    // message 3 posted by steps that find isError set.
                    SpeechRobotBReceiver.sendOffContactsCompSpeechRobotBroadcast(getApplicationContext());
                    break;
            }
            super.handleMessage(msg);

        }
    };
    /**
     * Timestamps for the elapsed-time log; s is written on the scheduled thread and e on the
     * handler's thread.
     */
    long s = 0, e = 0;

    /*
     * 本服务为离线通讯录更新服务
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ServerInfo sinfo = ServerInfoManager.getServerInfo();
        if (sinfo != null)
            baseURL = sinfo.getServerurl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // isUploading is static, so a start request while any run is active is dropped, not
        // queued.
        if (isUploading.get()) {
            CMPLog.i("正在下载离线通讯录，忽略这次请求");
        } else {
            ServerInfo sinfo = ServerInfoManager.getServerInfo();
            if (sinfo != null && sinfo.getServerurl() != null) {
                UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                // A run starts only when there is server info with a URL and a user with an ID;
                // otherwise the request does nothing.
                if (userInfo != null && userInfo.getUserID() != null) {
                    accountID = userInfo.getAccountID();
                    serverID = sinfo.getServerID()+"";
                    baseURL = sinfo.getServerurl();

                    // initContact does blocking network and Realm work, so it runs on the
                    // scheduled thread rather than the main thread that calls onStartCommand.
                    checkScheduledThreadPool.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    s = System.currentTimeMillis();
                                    initContact(baseURL);
                                }
                            }
                    );
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed; an interrupted run resumes only with a new start request.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMPLog.i("contact", "close offService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 初始化接口请求通讯录更新信息
     */
    public void initContact(String baseUrl) {
        // This thread's Realm instance is closed in the finally block on every return path,
        // including the early ones.
        Realm realm = Realm.getDefaultInstance();
        try {
            // These flags are static, so a new run clears the error left by the previous one.
            // updateFilesMap, waitUpdateFilesQueue and checkCount are reset for the same reason.
            isUploading.weakCompareAndSet(false, true);
            isError.weakCompareAndSet(true, false);
            updateFilesMap.clear();
            waitUpdateFilesQueue.clear();
            checkCount.set(0);

            String aUrl = baseUrl + "/rentedex/rest/m3/contacts/offline/prepare";

            // The body holds aId and sId plus one key per stored table: the table type in
            // lowercase, mapped to its stored version m. With no stored record only aId and sId
            // are sent, and a key that fails to be added is skipped.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("aId", accountID);
                jsonObject.put("sId", serverID);
            } catch (Exception e) {
            }

// 获取当前通讯录版本信息，如果null，全更新
            OffUploadInfoRealmObj offUploadInfoRealmObj = realm.where(OffUploadInfoRealmObj.class).equalTo("serverID", serverID).equalTo("accountID", accountID).findFirst();
            RealmList<TableUpdateLog> tableUpdateList = null;
            if (offUploadInfoRealmObj != null) {
                tableUpdateList = offUploadInfoRealmObj.getUpdateLogs();

                for (TableUpdateLog offLineLogObj : tableUpdateList) {
                    try {
                        jsonObject.put(offLineLogObj.getType().toLowerCase(), offLineLogObj.getM());
                    } catch (JSONException e1) {
                    }

                }
            }
            String parameter = jsonObject.toString();

            String result = null;

            try {
                CMPLog.i("更新请求参数" + parameter);
                // A null result is taken to mean nothing needs updating. The run goes straight to
                // accountSetting with false, which also clears isUploading.
                result = OkHttpRequestUtil.postSyncString(aUrl, parameter);

                if (result == null) {
                    CMPLog.i("离线通讯录更新接口返回数据为空，不需要更新,直接更新关系");
                    accountSetting(baseURL, false);
                    return;
                }
                CMPLog.i(result);

                ContactsOperInfo cloudConnService = GsonUtils.jsonStringToPojo(result, ContactsOperInfo.class);

// 如果是否清空选中，则先清空离线通讯录
                if (cloudConnService.isClean()) {
                    CMPLog.e("清空离线通讯录");
                    OffContactDaoImp offContactDaoImp = new OffContactDaoImp(this);
                    offContactDaoImp.cleanAllData();
                }
                List<FileFromServer> fileFromList = cloudConnService.getList();

// 根据返回的文件列表，这里增量更新
                if (fileFromList == null || fileFromList.size() < 1) {
                    CMPLog.i("离线通讯录更新接口返回需要更新表个数为0");
                    accountSetting(baseURL, false);
                    return;
                }

// 循环更新列表信息，存储需要更新的列表
                Map<String, FileFromServer> updateMap = new HashMap<>();
                // A table is chosen when no stored log has its type, or a stored log of that type
                // has a different m. Example: stored {dept: 5}, and the server sends dept m=6 and
                // member m=1, so both are chosen; if it sends only dept m=5, nothing is chosen.
                // updateFilesMap receives the same entries so completion can be tracked.
                for (FileFromServer f : fileFromList) {
                    boolean isDownloaded = false;
                    if (tableUpdateList != null) {
                        for (TableUpdateLog realmObject : tableUpdateList) {
                            if (f.getType().equals(realmObject.getType())) {
                                isDownloaded = true;
                                // 如果m不相同，需要更新
                                if (!f.getM().equals(realmObject.getM())) {
                                    updateMap.put(f.getType(), f);
                                    updateFilesMap.put(f.getType(), f);
                                }
                            }
                        }
                    }
                    // 如果文件信息未下载过，直接下载更新
                    if (!isDownloaded) {
                        updateMap.put(f.getType(), f);
                        updateFilesMap.put(f.getType(), f);
                    }
                }

                // Every table matches its stored version, so nothing is downloaded.
                if (updateMap.size() == 0) {
                    accountSetting(baseURL, false);
                    return;
                }
                dispatched(updateMap, baseUrl);
            } catch (Exception e) {
                CMPLog.e("离线通讯录更新失败" + e.toString());
                e.printStackTrace();
                sendUpdataErrorMessage("离线通讯录更新失败");
                return;
            }
        } finally {
            realm.close();
        }
    }


    /**
     * 检查是否生成文件,启动异步任务：延时8秒检查
     *
     * @param waiteServerList
     * @param baseUrl
     */
    public void checkWaiteListAsync(final List<FileFromServer> waiteServerList, final String baseUrl) {
        // Marks the run as active before waiting. If an error is already flagged, no check is
        // scheduled and another message 3 is posted instead.
        isUploading.weakCompareAndSet(false, true);
        if (isError.get()) {
            sendUpdataErrorMessage(null);
        } else {
            // The check runs 8 seconds later on the single scheduled thread. Each round that still
            // finds waiting tables schedules the next round through dispatched.
            checkScheduledThreadPool.schedule(
                    new Runnable() {
                        @Override
                        public void run() {
                            checkWaiteList(waiteServerList, baseUrl);
                        }
                    },
                    8, TimeUnit.SECONDS);
        }
    }

    /**
     * 检查等待列表中的文件是否已生成，检查结果交由dispatched重新分发
     *
     * @param waiteServerList
     * @param baseUrl
     */
    private synchronized void checkWaiteList(final List<FileFromServer> waiteServerList, final String baseUrl) {
        if (waiteServerList == null || waiteServerList.size() < 1) {
            return;
        }
        if (isError.get()) {
            sendUpdataErrorMessage(null);
        } else {
//构建检查请求
            String aUrl = baseUrl + "/rentedex/rest/m3/contacts/offline/check";
            Gson jsonObject = new Gson();
            String parameter = jsonObject.toJson(waiteServerList);
            /** 判断是否尝试次数过多，过多就传出去，不在检查 */
            for (FileFromServer file : waiteServerList) {
                // checkCount is one budget shared by all tables and rounds of the run, raised once
                // per waiting table per round. Example: with 3 tables waiting each round, rounds 1
                // and 2 bring it to 6; round 3 fails on its third table at 9, before any request
                // is sent.
                if (checkCount.incrementAndGet() > 8) {
                    CMPLog.e("离线文件" + file.getType() + "多次尝试，一直未准备好！放弃下载");
                    sendUpdataErrorMessage("离线文件" + file.getType() + "多次尝试，一直未准备好！放弃下载");
                    return;
                }
            }
            try {
                // The response is parsed as a list of tables, keyed by type and re-dispatched, so
                // ready tables are downloaded and those still awaiting are checked again.
                String result = OkHttpRequestUtil.postSyncString(aUrl, parameter);
                CMPLog.i("判断文件是否生成：" + result);
                Type type = new TypeToken<ArrayList<FileFromServer>>() {
                }.getType();
                ArrayList<FileFromServer> list = jsonObject.fromJson(result, type);

                Map<String, FileFromServer> mapUpdate = new HashMap<>();

                for (FileFromServer item : list) {
                    mapUpdate.put(item.getType(), item);
                }
                dispatched(mapUpdate, baseUrl);
            } catch (Exception e) {
                CMPLog.e("离线通讯录_检查文件是否生成失败:" + e.toString());
                sendUpdataErrorMessage("检查离线文件是否生成失败");
                e.printStackTrace();
            }
            return;
        }
    }


    /**
     * 分发更新列表：文件已生成的直接下载，未生成的加入等待列表
     *
     * @param mapUpdate
     * @param baseUrl
     */
    private void dispatched(Map<String, FileFromServer> mapUpdate, final String baseUrl) {
        // Tables are split by readiness: a table waits if any of its parts has await set;
        // otherwise it goes to the handler with message 1.
        List<FileFromServer> waiteServerList = new ArrayList<>();


        for (FileFromServer ffs : mapUpdate.values()) {
            ArrayList<FileCheck> fcList = (ArrayList<FileCheck>) ffs.getFileCheck();
            boolean await = false;
//1 判断fcList是否存在await为true状态
            for (FileCheck fc : fcList) {
                // await is compared as a string, so only the exact lowercase "true" holds a table
                // back.
                if (fc.getAwait().equals("true")) {
                    await = true;
                    break;
                }
            }
//2.如果不存在，直接加入下载列表，如果存在则加入等待列表

            if (await) {
                waiteServerList.add(ffs);
            } else {
                // Ready tables go through the handler, so queueing and starting downloads happen
                // on the handler's thread whichever thread called dispatched.
                Message message = new Message();
                message.obj = ffs;
                message.what = 1;
                handler.sendMessage(message);
            }
        }

        // One delayed check is scheduled per dispatch, and it covers every still-waiting table in
        // a single request.
        if (waiteServerList != null && waiteServerList.size() > 0) {
            checkWaiteListAsync(waiteServerList, baseUrl);
            CMPLog.i("等待列表不为空，需要循环检查");
        } else {
            CMPLog.i("等待列表为空，不在循环检查");
        }
    }

    /**
     * 更新离线通讯录数据库关系
     */

    private void accountSetting(final String baseUrl, final boolean updata) {
        // Runs on the worker pool, behind any queued downloads. updata is true only after tables
        // were downloaded, and false when nothing changed. The finally block sends the completion
        // broadcast and clears isUploading even when the call fails and message 3 is posted.
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountSettingUtil.accountSetting(baseUrl, updata);
                } catch (Exception e1) {
                    CMPLog.e("更新数据库关系失败: " + e1.toString());
                    sendUpdataErrorMessage("更新数据库关系失败");
                    e1.printStackTrace();
                } finally {
                    SpeechRobotBReceiver.sendOffContactsCompSpeechRobotBroadcast(getApplicationContext());
                    isUploading.weakCompareAndSet(true, false);
                }
            }
        });

    }

    /**
     * Keeps the arguments given at construction in mParams, so the task body reads its table from
     * mParams[0].
     */
    private abstract static class WorkerRunnable<Params> implements Runnable {
        Params[] mParams;

        public WorkerRunnable(Params... params) {
            mParams = params;
        }
    }

    /**
     * 下载并插入
     */
    private void downloadAndInsert(final String baseUrl) {
        // Takes at most one queued table per call. Message 1 adds one table and then calls this,
        // so each ready table normally gets its own task.
        if (isError.get()) {
            sendUpdataErrorMessage(null);
        } else {
//1 取出队列
            if (waitUpdateFilesQueue.size() == 0)
                return;
            FileFromServer downloadFile = waitUpdateFilesQueue.poll();
//2 加入异步执行
            THREAD_POOL_EXECUTOR.execute(new WorkerRunnable<FileFromServer>(downloadFile) {
                @Override
                public void run() {
                    // For each part, the download and insert must both succeed before the part is
                    // marked Complete. The first failure marks the part Error, reports an error and
                    // stops the remaining parts.
                    isUploading.weakCompareAndSet(false, true);
                    if (mParams != null && mParams.length > 0) {

                        FileFromServer fileFromServer = mParams[0];

                        // The parts of one table are handled in list order on this one worker
                        // thread.
                        for (FileCheck fileCheck : fileFromServer.getFileCheck()) {
                            String fileName = fileCheck.getName();
                            File downLoadFile = null;
                            try {
                                //下载
                                downLoadFile = download(fileName, baseUrl);
                                //解压插入数据库
                                readAndInsert(downLoadFile, fileName);
                            } catch (Exception e) {
                                fileCheck.setUpdataState(FileCheck.C_FileState_Updata_Error);
                                sendUpdataErrorMessage("解压插入通讯录" + fileName + "失败");
                                CMPLog.e("解压插入通讯录" + fileName + "失败" + e.toString());
                                e.printStackTrace();
                                return;
                            }//更新状态为成功
                            fileCheck.setUpdataState(FileCheck.C_FileState_Updata_Complete);
                            //更新列表里增加这一表，全部更新完成后，才会整体更新
                            updateFilesMap.put(fileFromServer.getType(), fileFromServer);
                            CMPLog.i("下载插入:" + fileFromServer.getType() + "表成功!");
                        }
                        //保存该表的更新记录
                        saveUploadLog(fileFromServer);
//发送消息通知检查
                        Message message = new Message();
                        message.what = 2;
                        message.obj = fileFromServer;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * 下载离线通讯文件，根据文件名
     */
    private File download(String fileName, String baseUrl) throws Exception {
        // Stops before any network work if the run has already failed.
        if (isError.get()) {
            sendUpdataErrorMessage(null);
            throw new Exception("下载失败");
        } else {
            if (fileName == null || "".equals(fileName)) {
                throw new Exception("下载失败");
            }
            CMPLog.i("开始下载" + fileName);
            // Each part is written as its name plus .zip under test/normal in the app's external
            // files directory, replacing any earlier file of that name.
            File file = getExternalFilesDir("");
            File unzipFile = new File(file, "test");
            if (!unzipFile.exists()) {
                unzipFile.mkdirs();
            }
            File unZipNormalFile = new File(unzipFile, "normal");
            if (!unZipNormalFile.exists()) {
                unZipNormalFile.mkdirs();
            }
            File downTrue = new File(unZipNormalFile, fileName + ".zip");
            String normalDirPath = unZipNormalFile.getCanonicalPath() + File.separator;
            // Rejects a name whose canonical path leaves the normal directory, for example one
            // containing ../; no request is sent in that case.
            if (!downTrue.getCanonicalPath().startsWith(normalDirPath)) {
                throw new Exception("下载失败");
            }
            // The name is put into the query string as given, and the POST body is an empty JSON
            // object.
            String aUrl = baseUrl + "/rentedex/m3/offlineDownload.do?file=" + fileName;
            CMPLog.i("下载请求地址" + aUrl);
            JSONObject jsonObject = new JSONObject();

            String parameter = jsonObject.toString();
            try {

                Response response = OkHttpRequestUtil.postSyncResponse(aUrl, parameter);
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();

                    BufferedSink sink = Okio.buffer(Okio.sink(downTrue));
                    sink.writeAll(body.source());

                    sink.close();
                    body.close();
                } else {
                    throw new Exception("下载失败");
                }
            } catch (Exception e) {
                // On any failure the target file is deleted before the exception is rethrown.
                if (downTrue != null) {
                    downTrue.delete();
                }
                CMPLog.e("下载离线通讯录" + fileName + "失败" + e.toString());
                throw e;
            }

            // The flag is checked again after the transfer, because another table may have failed
            // meanwhile; the finished file is then discarded.
            if (isError.get()) {
                if (downTrue != null) {
                    downTrue.delete();
                }
                sendUpdataErrorMessage(null);
                throw new Exception("下载失败");
            }


return downTrue;
        }
    }

    private void readAndInsert(File downTrue, String fileName) throws Exception {
        try {
            // The unzip step yields the entry for fileName as a stream. A null stream fails the
            // part.
            InputStream ins = UnZipUtile.unZipToStream(downTrue, fileName);


            if (ins == null) {

                throw new Exception("文件为空");
            }
            InputStreamReader isr = new InputStreamReader(ins, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            int lineCount = 0;
            OffContactDaoImp offContactDaoImp = new OffContactDaoImp(this);
            ArrayList<JSONObject> boxs = new ArrayList<>();

            // Each line must be one JSON object. A malformed line throws and fails the part after
            // earlier batches have already been written.
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    lineCount++;
                    // 每行解析为一个json对象，攒够一批后写入数据库
                    JSONObject object = new JSONObject(line);
                    boxs.add(object);
                    // A batch is written once it exceeds 300 rows, so at 301. Example: 650 lines
                    // give writes of 301, 301 and a final 48.
                    if (boxs.size() > 300) {
                        offContactDaoImp.updata(boxs);
                        boxs.clear();
                    }
                } else break;
            }
            if (boxs.size() > 0) {
                offContactDaoImp.updata(boxs);
            }

            if (reader != null) {
                reader.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (ins != null) {
                ins.close();
            }

            CMPLog.i(Thread.currentThread().getName() + "|||  更新了：" + lineCount + "条数据");
            // An error flagged elsewhere is only reported here; nothing is thrown, so the caller
            // still marks this part Complete.
            if (isError.get()) {
                sendUpdataErrorMessage(null);
            }
        } catch (Exception e) {
            CMPLog.e("解压插入通讯录" + fileName + "失败" + e.toString());
            throw e;
        }
    }


    /**
     * 检查是否全部完成
     */
    private boolean checkIsComplete() {
        // An empty map counts as complete.
        if (updateFilesMap == null || updateFilesMap.size() == 0)
            return true;

        for (FileFromServer fileItem : updateFilesMap.values()) {
            // A table whose part list is null contributes no pending parts.
            List<FileCheck> checkList = fileItem.getFileCheck();
            if (checkList != null) {
                for (FileCheck checkItem : checkList) {
                    // Only Complete counts as done. Both pending parts and failed parts (Error) keep
                    // the run incomplete.
                    if (checkItem.getUpdataState() != FileCheck.C_FileState_Updata_Complete)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * 保存更新表记录表，
     *
     * @param fileFromServer
     * @return
     */
    private boolean saveUploadLog(FileFromServer fileFromServer) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // The lookup and update run in one transaction on the calling worker thread's own
            // Realm instance, so the new version is committed all at once.
            realm.beginTransaction();
            OffUploadInfoRealmObj offUploadInfoRealmObj = realm.where(OffUploadInfoRealmObj.class).equalTo("serverID", serverID).equalTo("accountID", accountID).findFirst();
            if (offUploadInfoRealmObj == null) {
                offUploadInfoRealmObj = new OffUploadInfoRealmObj();
                offUploadInfoRealmObj.setServerID(serverID);
                offUploadInfoRealmObj.setAccountID(accountID);
                RealmList<TableUpdateLog> tableUpdateLogs = new RealmList<>();
                TableUpdateLog tableUpdateLog = new TableUpdateLog();
                tableUpdateLog.setM(fileFromServer.getM());
                tableUpdateLog.setType(fileFromServer.getType());
                tableUpdateLogs.add(tableUpdateLog);
                offUploadInfoRealmObj.setUpdateLogs(tableUpdateLogs);
                realm.copyToRealm(offUploadInfoRealmObj);
            } else {
                RealmList<TableUpdateLog> tableUpdateLogs = offUploadInfoRealmObj.getUpdateLogs();
                // All existing entries of this type are deleted before the new one is added,
                // leaving exactly one entry per type after the commit.
                tableUpdateLogs.where().equalTo("type", fileFromServer.getType()).findAll().deleteAllFromRealm();
                TableUpdateLog tableUpdateLog = new TableUpdateLog();
                tableUpdateLog.setM(fileFromServer.getM());
                tableUpdateLog.setType(fileFromServer.getType());
                tableUpdateLogs.add(tableUpdateLog);
                realm.insertOrUpdate(offUploadInfoRealmObj);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
        // Returns true whenever the transaction commits; the caller does not use the value.
        return true;
    }

    /**
     * Posts message 3 from whichever thread calls it. The handler's thread then sets isError,
     * clears isUploading and sends the broadcast.
     */
    private void sendUpdataErrorMessage(String contentMessage) {
        Message message = new Message();
        message.what = 3;
        message.obj = contentMessage;
        handler.sendMessage(message);
    }
}
