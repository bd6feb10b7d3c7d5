/*
 * Keeps one XMPP connection for the UC client, driven by login info stored as JSON in shared
 * preferences. Work runs as a queue of tasks sent through the service's task submitter. connect()
 * queues ConnectTask, RegisterTask and LoginTask in that order, and each task calls runTask when
 * it finishes so the next queued task is dispatched. ConnectTask probes the intranet address
 * before falling back to the extranet one, and LoginTask logs in and attaches listeners. Results
 * go through a handler that sends connection-state broadcasts. The disconnect paths clear the
 * queue and then either queue a disconnect task or tear everything down at once on the caller's
 * thread.
 */
package com.rentedex.uc.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.rentedex.cmp.utiles.GsonUtils;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.bean.VCardMessage;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.ui.MyPacketListener;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.LogUtil;
import com.rentedex.uc.utils.UCJumpUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

public class UCXmppManager {

	/**
	 * 用于打印日志
	 */
	private static final String LOGTAG = LogUtil.makeLogTag(UCXmppManager.class);
	
	/**
	 * True while a submitted task has not yet handed off through runTask; addTask submits directly
	 * only when this is false and the queue is empty.
	 */
	private boolean running = false;
	private Future<?> futureTask;
	
	private Context context;
	/**
	 * Counts authentication retries made by LoginTask; waiting() maps it to a delay in seconds.
	 */
	private int waiting;
	private AppContext app;
	private UCNotificationService.TaskSubmitter taskSubmitter;
	private UCNotificationService.TaskTracker taskTracker;
	private SharedPreferences sharedPrefs;
	private ExecutorService executorService;
	private MUcLoginInfo ucLoginInfo;

	private XMPPConnection connection;
	private ConnectionListener connectionListener;
	private MyPacketListener notificationPacketListener;
	private Thread reconnection;
	private Handler handler;
	/**
	 * Pending tasks in first-in, first-out order, read and changed under its own lock by addTask,
	 * runTask and clearTask.
	 */
	private List<Runnable> taskList;

	public UCXmppManager(UCNotificationService notificationService) {
		context = notificationService;
		waiting = 0;
		app = (AppContext)notificationService.getApplication();
		taskSubmitter = notificationService.getTaskSubmitter();
		taskTracker = notificationService.getTaskTracker();
		sharedPrefs = notificationService.getSharedPreferences();
		executorService = notificationService.getExecutorService();
		
		String jsonInfo = sharedPrefs.getString("ucLoginInfo", "");
		// The setup below runs only when this parse gives a non-null object, so handler, taskList
		// and reconnection stay null otherwise.
		ucLoginInfo = GsonUtils.jsonStringToPojo(jsonInfo, MUcLoginInfo.class);

		if (ucLoginInfo != null) {
			
			connectionListener = new UCPersistentConnectionListener(this);
			notificationPacketListener = app.packetListener;
			app.setUcXmppManager(this);

			// Built with the no-argument constructor, so it runs on the looper of the thread that
			// creates the manager. Codes: 1 login succeeded (broadcast type 1), 2 failure (type
			// 0), 3 already logged in (no broadcast), 4 sent before a connect or login attempt
			// (type 2).
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						// Puts this manager's listener back on the application, so other code uses
						// the listener that is attached to the connection.
						app.packetListener = getNotificationPacketListener();
						CMPLog.i(LOGTAG, "uc连接并且登录成功！！！！connection=" + msg.obj);
						Intent intent = new Intent();
						intent.setAction("com.rentedex.mobile.android.UC_CONNECTION");
						intent.putExtra("type", 1);
						app.sendBroadcast(intent);
						break;
					case 2:
						CMPLog.i(LOGTAG, "uc连接并且登录失败！！！！");
						intent = new Intent();
						intent.setAction("com.rentedex.mobile.android.UC_CONNECTION");
						intent.putExtra("type", 0);
						app.sendBroadcast(intent);
						break;
					case 3:
						app.packetListener = getNotificationPacketListener();
						CMPLog.i(LOGTAG, "已经登录！！！！connection=" + msg.obj + ",isTrue=" + (msg.obj instanceof XMPPConnection));
						break;
					case 4:
						CMPLog.i(LOGTAG, "uc连接并且登录失败！！！！");
						intent = new Intent();
						intent.setAction("com.rentedex.mobile.android.UC_CONNECTION");
						intent.putExtra("type", 2);
						app.sendBroadcast(intent);
						break;
					}
				}
			};

			// Synchronized list because callers add tasks while worker threads take them off.
			taskList = Collections.synchronizedList(new ArrayList<Runnable>());
			reconnection = new UCReconnectionThread(this);
		}
	}

	public void updateLoginInfo() {
		if (sharedPrefs != null) {
			String jsonInfo = sharedPrefs.getString("ucLoginInfo", "");
			ucLoginInfo = GsonUtils.jsonStringToPojo(jsonInfo, MUcLoginInfo.class);
			if (ucLoginInfo == null) {
			}
		}
	}
	
	/**
	 * Queues the connect, register and login tasks; nothing connects on the calling thread.
	 */
	public void connect() {
		CMPLog.i(LOGTAG, "connect()..." + Thread.currentThread().getName());
		submitLoginTask();
	}

	public void disconnect() {
		CMPLog.i(LOGTAG, "disconnect()...");
		terminatePersistentConnection();
	}
	
	/**
	 * Tears down on the calling thread. shutdownNow comes first so no queued executor work runs.
	 * Then the reconnection thread is interrupted, pending tasks are dropped and the stored login
	 * info is deleted. If the connection is still up, the packet listener is detached and it is
	 * disconnected.
	 */
	public void disconnectAndClearTask() {
		if(executorService!=null) {
			executorService.shutdownNow();
		}
		
		if(reconnection!=null) {
			reconnection.interrupt();
		}
		
		if(taskList!=null) {
			taskList.clear();
		}
		
		if(sharedPrefs!=null) {
			removeAccount();
		}
		
		if(isConnected()) {
			CMPLog.i(LOGTAG, "terminatePersistentConnection()... run()");
			if(getNotificationPacketListener()!=null) {
				getConnection().removePacketListener(getNotificationPacketListener());
			}
			try {
				getConnection().disconnect();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Here the disconnect itself is queued as a task. Pending tasks are dropped and the tracker
	 * count reset first, so the disconnect runs next; it ends with runTask so tasks added later
	 * still run.
	 */
	private void terminatePersistentConnection() {
		CMPLog.i(LOGTAG, "terminatePersistentConnection()...");
		
		if(taskList!=null) {
			taskList.clear();
			taskTracker.count = 0;
		}
		Runnable runnable = new Runnable() {
			final UCXmppManager xmppManager = UCXmppManager.this;

			public void run() {
				if (xmppManager.isConnected()) {
					CMPLog.i(LOGTAG, "terminatePersistentConnection()... run()");
					xmppManager.getConnection().removePacketListener(xmppManager.getNotificationPacketListener());
					xmppManager.getConnection().disconnect();
				}
				xmppManager.runTask();
			}
		};
		addTask(runnable);
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	public MyPacketListener getNotificationPacketListener() {
		return notificationPacketListener;
	}

	/**
	 * Locks on the thread object so concurrent callers cannot both start it; a thread already
	 * alive is left alone.
	 */
	public void startReconnectionThread() {
		synchronized (reconnection) {
			if (!reconnection.isAlive()) {
				reconnection.setName("UCXmpp Reconnection Thread");
				reconnection.start();
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * removeAccount only deletes the preference key; the in-memory ucLoginInfo is unchanged, so
	 * the requeued connect, register and login tasks still use it. runTask then dispatches the
	 * head of the new queue.
	 */
	public void reregisterAccount() {
		if (getConnection() != null) {
			getConnection().disconnect();
		}
		clearTask();
		removeAccount();
		submitLoginTask();
		runTask();
	}

	private void removeAccount() {
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.remove("ucLoginInfo");
			editor.commit();
		}
	}

	public List<Runnable> getTaskList() {
		return taskList;
	}

	public Future<?> getFutureTask() {
		return futureTask;
	}

	/**
	 * Each task calls this when it is done. It marks nothing running, then takes the queue head
	 * and submits it. The tracker is decreased once per dispatched task and once more when submit
	 * returns null. An empty queue leaves running false, so the next addTask submits directly.
	 */
	public void runTask() {
		synchronized (taskList) {
			running = false;
			futureTask = null;
			CMPLog.i(LOGTAG, "taskListCount=" + taskList.size());
			if (!taskList.isEmpty()) {
				CMPLog.i(LOGTAG, "执行任务");
				Runnable runnable = taskList.get(0);
				taskList.remove(0);
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					taskTracker.decrease();
				}
				taskTracker.decrease();
			}
		}
	}

	private void clearTask() {
		synchronized (taskList) {
			if (taskList != null) {
				taskList.clear();
				taskTracker.count = 0;
				running = false;
			}
		}
	}

	/**
	 * The tracker is increased for every added task. When the queue is empty and nothing runs, the
	 * task is submitted at once; otherwise runTask is called first, dispatching the current head
	 * if there is one, and the new task goes to the tail.
	 */
	private void addTask(Runnable runnable) {
		taskTracker.increase();
		CMPLog.i(LOGTAG, "addTasktaskListCount=" + taskList.size());
		synchronized (taskList) {
			if (taskList.isEmpty() && !running) {
				running = true;
				futureTask = taskSubmitter.submit(runnable);
				if (futureTask == null) {
					taskTracker.decrease();
				}
			} else {
				runTask();
				taskList.add(runnable);
			}
		}
	}

	public boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	public boolean isAuthenticated() {
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	private boolean isRegistered() {
		return ucLoginInfo != null;
	}

	private void submitConnectTask() {
		CMPLog.i(LOGTAG, "submitConnectTask()...");
		addTask(new ConnectTask());
	}

	private void submitRegisterTask() {
		submitConnectTask();
		CMPLog.i(LOGTAG, "submitRegisterTask()...");
		addTask(new RegisterTask());
	}

	/**
	 * Each submit method queues its prerequisite first, so one call queues ConnectTask,
	 * RegisterTask and LoginTask in that order.
	 */
	private void submitLoginTask() {
		submitRegisterTask();
		CMPLog.i(LOGTAG, "submitLoginTask()...");
		addTask(new LoginTask());
	}

	/**
	 * 测试能否连接内网IP
	 * 
	 * @return 内网可连接时为true
	 */
	private boolean innerLoginTest(final String innerIp, final int port, final String serviceName) {
		// Returns true only when a plain TCP connect within 3000 ms and then a full XMPP connect
		// both succeed on the intranet address. A null address or any I/O or XMPP error gives
		// false. The probe connection is dropped again and the socket is closed on every path.
		boolean FLAG_CHANGE_IP = true;
		Socket client = new Socket();
		if(innerIp!=null) {
			try {
				SocketAddress socketAddress = new InetSocketAddress(innerIp, port);
				client.connect(socketAddress, 3000);
				if(client!=null&&client.isConnected()) {
					ConnectionConfiguration connConfig = new ConnectionConfiguration(innerIp, port, serviceName);
					connConfig.setSASLAuthenticationEnabled(true);
					XMPPConnection connection = new XMPPConnection(connConfig);
					try {
						connection.connect();
						connection.disconnect();
					} catch (XMPPException e) {
						e.printStackTrace();
						FLAG_CHANGE_IP = false;
					}
				}else {
					FLAG_CHANGE_IP = false;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				FLAG_CHANGE_IP = false;
			} catch (IOException e) {
				e.printStackTrace();
				FLAG_CHANGE_IP = false;
			}
		} else {
			FLAG_CHANGE_IP = false;
		}
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return FLAG_CHANGE_IP;
	}

	/**
	 * 连接服务失败后尝试连接的次数，间隔随着越来越久 注意服务器的IP是固定的，所以只有认证不成功才会用到
	 */
	private int waiting() {
		// Delay in seconds by retry count: 0 to 7 gives 3, 8 to 13 gives 60, 14 to 20 gives 300,
		// above 20 gives 600. LoginTask retries only while waiting is below 3, so the delay it
		// uses is 3 seconds.
		return waiting <= 20 ? waiting <= 13 ? waiting > 7 ? 60 : 3 : 300 : 600;
	}

	/**
	 * Last task of the login sequence. Connected but not authenticated: it logs in and attaches
	 * listeners. Not connected: it reports code 2, advances the queue and starts the reconnection
	 * thread. Already authenticated: it advances the queue and reports code 3.
	 */
	private class LoginTask implements Runnable {
		final UCXmppManager xmppManager = UCXmppManager.this;
		
		public void run() {
			CMPLog.i(LOGTAG, "LoginTask.run()...");
			if (!xmppManager.isAuthenticated()) {
				if(xmppManager.getConnection().isConnected()) {
					try {
						Message msg;
						
						// Reports an attempt in progress before the blocking login call.
						msg = Message.obtain(handler, 4, this.xmppManager.connection);
						handler.sendMessage(msg);
						
						// The XMPP user name joins the login name, session value and secret value
						// with underscores.
						String username = ucLoginInfo.getLoginName() + "_"
								+ ucLoginInfo.getJsessionValue() + "_"
								+ ucLoginInfo.getSecretValue();
						String resourceName = "mobile";
						String password = "PASSWORD_PLACEHOLDER";
						
						CMPLog.i(LOGTAG, "username=" + ucLoginInfo.getLoginName() + ",resourceName=" + resourceName);
						this.xmppManager.getConnection().login(username, password, resourceName);
						CMPLog.i(LOGTAG, "Loggedn in successfully");

						// Removing before adding keeps the listener registered only once across
						// repeated logins.
						if (xmppManager.getConnectionListener() != null) {
							xmppManager.getConnection().removeConnectionListener(
									xmppManager.getConnectionListener());
							xmppManager.getConnection().addConnectionListener(
									xmppManager.getConnectionListener());
						}

						// Packet filter that accepts every packet
						PacketFilter packetFilter = new PacketFilter() {
							public boolean accept(Packet arg0) {
								return true; 
							}
						};
						connection.addPacketListener(xmppManager.getNotificationPacketListener(),
								packetFilter);
						// The queue is advanced before the success message is sent.
						xmppManager.runTask();
						
						msg = Message.obtain(handler, 1, this.xmppManager.connection);
						handler.sendMessage(msg);
					} catch (XMPPException e) {
						Message msg = Message.obtain(handler, 2);
						handler.sendMessage(msg);
						CMPLog.e(LOGTAG, "XMPPException.LoginTask.run()...Failed to login to xmpp server. Caused by: "
								+ e.getMessage());
						String errorMessage = e.getMessage();
						// Only errors whose message mentions authentication take the retry path.
						// After the delay the whole account sequence is requeued by
						// reregisterAccount and the counter goes up; an interrupted sleep skips
						// both.
						if (errorMessage != null && errorMessage.contains("authentication")) {
							CMPLog.e(LOGTAG, "errorMessage = " + errorMessage);
							CMPLog.i(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
							if (waiting < 3) {
								try {
									Thread.sleep(waiting() * 1000L);
									xmppManager.reregisterAccount();
									waiting++;
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								return;
							}
						} else {
							// Other XMPP errors hand off the queue and leave recovery to the
							// reconnection thread.
							xmppManager.runTask();
							xmppManager.startReconnectionThread();
						}
					}catch (Exception e) {
						Message msg = Message.obtain(handler, 2);
						handler.sendMessage(msg);
						CMPLog.e(LOGTAG, "Exception.LoginTask.run()...Failed to login to xmpp server. Caused by: "
								+ e.getMessage());
						xmppManager.runTask();
						xmppManager.startReconnectionThread();
					}
				} else {
					Message msg = Message.obtain(handler, 2);
					handler.sendMessage(msg);
					xmppManager.runTask();
					xmppManager.startReconnectionThread();
				}
			} else {
				CMPLog.i(LOGTAG, "Logged in already");
				xmppManager.runTask();
				Message msg = Message.obtain(handler, 3, this.xmppManager.connection);
				handler.sendMessage(msg);
			}
		}
	}

	private class RegisterTask implements Runnable {
		final UCXmppManager xmppManager = UCXmppManager.this;

		public void run() {
			CMPLog.i(LOGTAG, "RegisterTask.run()...");
			// No registration is done here. Both branches only advance the queue; the unregistered
			// branch posts that step to the front of the handler's queue so it runs on the
			// handler's thread ahead of pending messages.
			if (!xmppManager.isRegistered()) {
				getHandler().postAtFrontOfQueue(new Runnable() {
					public void run() {
						CMPLog.i(LOGTAG, "Account registered successfully");
						xmppManager.runTask();
					}
				});
			} else {
				CMPLog.i(LOGTAG, "Account registered already");
				xmppManager.runTask();
			}
		}
	}

	private class ConnectTask implements Runnable {
		final UCXmppManager xmppManager = UCXmppManager.this;

		public void run() {
			final String xmppInHost = ucLoginInfo.getIntranetIp();
			final String xmppOutHost = ucLoginInfo.getExtranetIp();
			final String serviceName = ucLoginInfo.getServiceName();
			// Integer.valueOf throws NumberFormatException for a non-numeric port, before the
			// connection check is reached.
			final int xmppPort = Integer.valueOf(ucLoginInfo.getPort());
			
			ConnectionConfiguration connConfig;
			
			if (!xmppManager.isConnected()) {
				
				Message msg;
				// Code 4 tells receivers that a connection attempt is starting.
				msg = Message.obtain(handler, 4, this.xmppManager.connection);
				handler.sendMessage(msg);
				boolean FLAG_CHANGE_IP = true;
				
				CMPLog.i(LOGTAG, "FLAG_CHANGE_IP: " + FLAG_CHANGE_IP);
				// The intranet address is used only when the probe succeeds; otherwise the
				// extranet one is used.
				if (!innerLoginTest(xmppInHost, xmppPort, serviceName)) {
					FLAG_CHANGE_IP = false;
				}
				if(FLAG_CHANGE_IP) {
					connConfig = new ConnectionConfiguration(xmppInHost, xmppPort,
							serviceName);
					CMPLog.i(LOGTAG, "here is innerIP: " + xmppInHost);
				}else {
					connConfig = new ConnectionConfiguration(xmppOutHost, xmppPort,
							serviceName);
					CMPLog.i(LOGTAG, "here is outerIP: " + xmppOutHost);
				}
				
				//翻转标志：此后为false表示使用内网地址
				FLAG_CHANGE_IP = !FLAG_CHANGE_IP ? true : false;
				connConfig.setSASLAuthenticationEnabled(true);
				// Registers the vcardlist extension provider with the global ProviderManager on
				// each attempt, before the connection is created.
				ProviderManager.getInstance().addExtensionProvider("vcardlist", "vcardlist", new VCardMessage.ListProvider());
				XMPPConnection connection = new XMPPConnection(connConfig);
				// Stored before connect, so isConnected and LoginTask use this connection even
				// when connect fails.
				xmppManager.setConnection(connection);
				try {
					connection.connect();
					CMPLog.i(LOGTAG, "XMPP connected successfully");
					// Caches the host that actually connected, skipping empty values, under the
					// "ip" memory key and in UCJumpUtils.
					if(!FLAG_CHANGE_IP) {
						if(xmppInHost!=null&&!xmppInHost.equals("")) {
							app.setMemCache("ip", xmppInHost);
							UCJumpUtils.getInstance().setXmppHost(xmppInHost);
						}
					}else {
						if(xmppOutHost!=null&&!xmppOutHost.equals("")) {
							app.setMemCache("ip", xmppOutHost);
							UCJumpUtils.getInstance().setXmppHost(xmppOutHost);
						}
						
					}
				} catch (XMPPException e) {
					CMPLog.e(LOGTAG, "XMPP connection failed " + e);
				}
				// The queue advances whether or not connect succeeded; LoginTask then finds the
				// connection down, reports failure and starts the reconnection thread.
				xmppManager.runTask();
			} else {
				CMPLog.i(LOGTAG, "XMPP connected already");
				xmppManager.runTask();
			}
		}
	}
}
