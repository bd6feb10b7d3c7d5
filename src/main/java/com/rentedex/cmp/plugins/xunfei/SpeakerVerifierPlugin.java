/*
 * Bridges JavaScript calls to a voiceprint SDK for numeric-password speaker enrollment and
 * verification. execute checks that speech is available, lazily creates one shared
 * SpeakerVerifier, records the network state and then dispatches to getPassword, train or verify.
 * A caller first fetches passwords: type 0 generates the single verification password, and any
 * other type asks the SDK for the enrollment password list, which the password listener joins and
 * splits into mNumPwdSegs. train reads mNumPwd and verify reads verifyPwd, while the two
 * VerifierListener instances stream progress, volume and results back through one kept callback,
 * and every error passes through sendPluginResult, which wraps it in a coded error object chosen
 * from shared flags.
 */
package com.rentedex.cmp.plugins.xunfei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeakerVerifier;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechListener;
import com.iflytek.cloud.VerifierListener;
import com.iflytek.cloud.VerifierResult;
import com.orhanobut.logger.Logger;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.xunfei.utile.IATUtile;
import com.rentedex.cmp.utiles.NetworkUtils;
import com.rentedex.cmp.utiles.RecordAudioPermissionDetect;
import com.rentedex.speech.model.myserver.SpeechMyServerOpen;
import com.rentedex.speech.model.myserver.SpeechOffTimeBrodcast;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerVerifierPlugin extends CordovaPlugin{

	/**
	 * Passed as the pwdt parameter and switched on in the password listener, where only this
	 * numeric type produces any password output.
	 */
	private static final int PWD_TYPE_NUM = 3;//数字密码
	private int mPwdType = PWD_TYPE_NUM ;
	private boolean isRigster;
	/**
	 * Replaced on every execute call, so results from an earlier session's listeners go to the
	 * most recent caller's callback.
	 */
	private CallbackContext callbackContext;
	private String mAuthId = "";
	// 声纹识别对象
    private SpeakerVerifier mVerifier;
    /**
     * Used by the enrollment listener's onError for non-permission errors; other paths use locals
     * of the same name.
     */
    private PluginResult mPlugin;
    /**
     * Enrollment password text joined with hyphens by the password listener and sent as ptxt by
     * train.
     */
    private String mNumPwd = "";
    private String ACTION_GETPASSWORD = "getPassword";
    private String ACTION_TRAIN = "train";
    private String ACTION_VERIFY = "verify";
    private boolean checkFromTrain;
    private boolean checkFromVerify;
	/**
	 * Set by getPassword with type 0 and sent as ptxt by verify, so verify expects that call to
	 * have happened first.
	 */
	private String verifyPwd;
	private String AUTH_KEY = "mAuthId";
	/**
	 * When false, the next error sent is tagged 39003, and sendPluginResult resets the flag to
	 * true.
	 */
	private boolean isAuthored=true;
	/**
	 * Refreshed by checkConnection on each execute; while false, any error not already tagged
	 * 39003 is tagged 39004.
	 */
	private boolean isConnected=true;
	/**
	 * Indexed by the enrollment listener with the SDK's success count to pick the segment for the
	 * next attempt.
	 */
	private String[] mNumPwdSegs;
	private boolean isVerify;
	/**
	 * Compared with 11607 in sendPluginResult to choose code 39006.
	 */
	private int registerErrorCode;
	private RecordAudioPermissionDetect mRecordAudioPermissionDetect;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
	    // Stored before any check because every helper and listener sends through this field.
	    this.callbackContext = callbackContext;
		boolean isValid = IATUtile.isSpeechValid();
		// Returning true after sending the error tells Cordova the action was handled, so the JS
		// error callback receives the message.
		if (!isValid) {
			Toast.makeText(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.speaker_invalid), Toast.LENGTH_LONG).show();
			PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, cordova.getActivity().getResources().getString(R.string.speaker_invalid));
			sendPluginResult(mPlugin);
			return true;
		}
		
		// 初始化识别对象
        if (mVerifier == null) {
            mVerifier = SpeakerVerifier.createVerifier(cordova.getActivity(), null);
        }
        // Only reports the error; execution continues to the action, and the stored flag later
        // shapes error codes.
        checkConnection();
        if(action.equals(ACTION_GETPASSWORD)){
        	// The first argument supplies the options object holding type and mAuthId.
        	JSONObject obj = args.optJSONObject(0);
        	getPassword(obj);
        }else if(action.equals(ACTION_TRAIN)){
        	JSONObject obj = args.optJSONObject(0);
        	train(obj);
        }else if(action.equals(ACTION_VERIFY)){
        	JSONObject obj = args.optJSONObject(0);
        	verify(obj);
        }else{
        	// Returning false makes Cordova report the action as unknown.
        	return false;
        }
		
		return true;
	}
	
    /**
     * 注册。
     */
    private void train(JSONObject object) {
    	//停止唤醒
    	prohibitXiaozhi();
		mAuthId = object.optString(AUTH_KEY);

        // 设置训练参数
        // 清空参数
        mVerifier.setParameter("params", null);
        // 设置音频保存路径
        mVerifier.setParameter("isv_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() +"/msc/test.pcm");
        // Parameters are set after clearing; ptxt carries the hyphen-joined list from the password
        // listener, so getPassword with a non-zero type should complete before train.
        mVerifier.setParameter("rgn", "2");
		mVerifier.setParameter("ptxt", mNumPwd);
		mVerifier.setParameter("auth_id", mAuthId);
		mVerifier.setParameter("sst", "train");
		// pwdt is sent as text, e.g. the value 3 becomes "3".
		mVerifier.setParameter("pwdt", "" + mPwdType);
        // 开始注册
        mVerifier.startListening(mRegisterListener);
    }

    private void checkConnection() {
		// The result is kept in isConnected, which sendPluginResult consults for every later error
		// until the next execute.
		isConnected = NetworkUtils.isConnected(cordova.getActivity());
		if(!isConnected){
			PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "网络异常，请检测网络是否连接");
			sendPluginResult(mPlugin);
		}
	}

	/**
     * 验证。
     */
    private void verify(JSONObject object) {
    	prohibitXiaozhi();
        
    	mAuthId = object.optString(AUTH_KEY);
        // 清空参数
        mVerifier.setParameter("params", null);
        // Recording goes to a different file from train, and rgn is not set for verification.
        mVerifier.setParameter("isv_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/verify.pcm");
        mVerifier.setParameter("sst", "verify");
        mVerifier.setParameter("ptxt", verifyPwd);
        mVerifier.setParameter("auth_id", mAuthId);
        mVerifier.setParameter("pwdt", "" + mPwdType);
        // 开始验证
        mVerifier.startListening(mVerifyListener);
    }

    /**
     * search密码。
     */
    private void getPassword(JSONObject object) {
    	// optInt returns 0 when type is absent, so a missing type takes the verification-password
    	// branch.
    	int type = object.optInt("type");
    	if(type==0){
    		// Generated synchronously by the SDK without a listener; a non-blank result is
    		// returned to JS as a one-element array.
    		verifyPwd = mVerifier.generatePassword(8);
            if(verifyPwd==null || "".equals(verifyPwd.trim())){
            	PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "获取的验证密码为空");
    			sendPluginResult(mPlugin);
            }else{
            	List<String> verifyPwdList = new ArrayList<>();
            	verifyPwdList.add(verifyPwd);
            	JSONArray json = new JSONArray(verifyPwdList);
            	PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, json);
    			sendPluginResult(mPlugin);
            }
    	}else{
    		// The list is fetched asynchronously; mPwdListenter delivers the result or an error
    		// later through the kept callback.
    		mAuthId = object.optString(AUTH_KEY);
    		
    		// 清空参数
    		mVerifier.setParameter("params", null);
    		mVerifier.setParameter("pwdt", "" + mPwdType);
    		mVerifier.setParameter("rgn", "2");
    		
    		mVerifier.getPasswordList(mPwdListenter);
    	}
    }

    /**
     * search监听器。
     */
    private SpeechListener mPwdListenter = new SpeechListener() {

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            // Decodes the buffer with the platform default charset before parsing it as JSON.
            String result = new String(buffer);
            
            switch (mPwdType) {
            case PWD_TYPE_NUM:
            	StringBuffer numberString = new StringBuffer();
    			try {
    				JSONObject object = new JSONObject(result);
    				// Without num_pwd the break leaves the switch, so nothing is sent for this
    				// buffer.
    				if (!object.has("num_pwd")) {
    					break;
    				}
    				// Entries are joined with hyphens, e.g. ["123","456","789"] becomes
    				// 123-456-789, then split back into mNumPwdSegs and sent as a three-element
    				// array.
    				JSONArray pwdArray = object.optJSONArray("num_pwd");
    				numberString.append(pwdArray.get(0));
    				for (int i = 1; i < pwdArray.length(); i++) {
    					numberString.append("-" + pwdArray.get(i));
    				}
    			} catch (JSONException e) {
    				// After a parse failure, whatever was appended so far is still stored and
    				// sent.
    				e.printStackTrace();
    			}
    			mNumPwd = numberString.toString();
    			mNumPwdSegs = mNumPwd.split("-");
    			List<String> pwdlist = new ArrayList<String>();
    			for (String pwd : mNumPwdSegs) {
    				pwdlist.add(pwd);
    			}
    			JSONArray json = new JSONArray(pwdlist);
    			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, json);
				sendPluginResult(mPlugin);
                break;
            default:
                break;
            }
        }

        // 读取密码结束
        @Override
        public void onCompleted(SpeechError error) {
            // Success completes silently because the list was already sent from onBufferReceived;
            // a null error also counts as success.
            if (null != error && ErrorCode.SUCCESS != error.getErrorCode()) {
            	Logger.i("获取失败："+error.getErrorCode());
            	PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR);
            	sendPluginResult(mPlugin);
            }
        }
    }; 

    /**
     * 注册监听器。
     */
    private VerifierListener mRegisterListener = new VerifierListener() {

        /**
         * 音量大小回调
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        	Logger.i("当前正在说话，音量大小：" + volume);
            Logger.i("返回音频数据："+data.length);
            // Each volume callback sends an OK result with the volume and the raw audio bytes;
            // keepCallback lets these repeat before the final result.
            JSONObject mObject = new JSONObject();
			try {
				mObject.put("volume", volume);
				mObject.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, mObject);
			sendPluginResult(mPlugin);
        }

        /**
         * 注册结果回调
         */
		@Override
		public void onResult(VerifierResult result) {
			isRigster=true;
			isVerify = false;
			// Only ret 0 is handled; any other ret just logs, and JS gets no result from this
			// callback.
			if (result.ret == 0) {// 成功
				// Holds the error of this registration result. It is cleared once the 11607 error
				// has been sent, so later errors keep their own codes.
				registerErrorCode = result.err;//根据语音识别文本和注册设置的密码不一致，提示该错误信息
			    // An err listed here sends a coded error, but the suc/rgn check below still runs,
			    // so an OK result may follow in the same callback.
			    switch (result.err) {
				case 11600:
				Logger.e("内核异常");
				PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR,"内核异常");
				sendPluginResult(mPlugin);
				break;
				case 11601:
				Logger.e("训练达到最大次数");
				PluginResult mPlugin1 = new PluginResult(PluginResult.Status.ERROR,"训练达到最大次数");
				sendPluginResult(mPlugin1);
				break;
				case 11602:
				Logger.e("出现截幅");
				PluginResult mPlugin2 = new PluginResult(PluginResult.Status.ERROR,"出现截幅");
				sendPluginResult(mPlugin2);
				break;
				case 11603:
				Logger.e("太多噪音");
				PluginResult mPlugin3 = new PluginResult(PluginResult.Status.ERROR,"太多噪音");
				sendPluginResult(mPlugin3);
				break;
			    case 11604:
				Logger.e("音量太低");
				PluginResult mPlugin4 = new PluginResult(PluginResult.Status.ERROR,"音量太低");
				sendPluginResult(mPlugin4);
				break;
			    case 11606:
				Logger.e("录音太短");
				PluginResult mPlugin5 = new PluginResult(PluginResult.Status.ERROR,"录音太短");
				sendPluginResult(mPlugin5);
				break;
			    case 11607:
				Logger.e("训练失败，您所读的文本不一致");
				PluginResult mPlugin6 = new PluginResult(PluginResult.Status.ERROR,"训练失败，您所读的文本不一致");
				sendPluginResult(mPlugin6);
				// The reset must follow the send; moving it above the send would make this error
				// fall through to 39005.
				registerErrorCode = 0;
				break;
			    case 11608:
				Logger.e("音频长达不到自由说的要求");
				PluginResult mPlugin7 = new PluginResult(PluginResult.Status.ERROR,"音频长达不到自由说的要求");
				sendPluginResult(mPlugin7);
				break;
			    default:
					break;
				}
				// Enrollment completes when the success count reaches the required count, and the
				// voiceprint id is sent as OK.
				if (result.suc == result.rgn){
					
					Logger.i("注册成功" + ", 您的数字密码声纹ID："
							+ result.vid);
					PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result.vid);
					sendPluginResult(mPlugin);
				}else {
					// Otherwise an OK of 1 signals that another reading is needed; e.g. suc 1 and
					// rgn 2 give nowTimes 2, selecting mNumPwdSegs[1], the second segment.
					int nowTimes = result.suc + 1;
					int leftTimes = result.rgn - nowTimes;
					String iunputPwdString = mNumPwdSegs[nowTimes - 1];
					
					PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, 1);
					sendPluginResult(mPlugin);
				}
			} else {
				Logger.e("注册失败，请重新开始。");
			}
		}

        // 保留方法，暂不用
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
        }

        // 开始录音
        @Override
        public void onBeginOfSpeech() {
        	Logger.i("开始说话");
        	// The strings ready and end go out on the same kept callback as volume objects and the
        	// final result.
        	PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "ready");
        	sendPluginResult(mPlugin);
        }

        // 结束录音
        @Override
        public void onEndOfSpeech() {
        	Logger.i("结束说话");
        	PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "end");
			sendPluginResult(mPlugin);
        }

        // 出现错误
        @Override
        public void onError(SpeechError error) {
        	// ERROR_AUDIO_RECORD clears isAuthored so sendPluginResult tags this error as a permission
        	// error (39003).
        	if(error.getErrorCode()==ErrorCode.ERROR_AUDIO_RECORD){
        		isAuthored = false;
        		PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "没有录音权限, 请查看是否关闭了权限");
        		sendPluginResult(mPlugin);
        	}else{
        		// Other errors pass through with isAuthored true, so sendPluginResult tags them
        		// 39004, 39006 or 39005.
        		mPlugin = new PluginResult(PluginResult.Status.ERROR, error.getMessage());
        		sendPluginResult(mPlugin);
        	}
        	// The 10121 check only changes the log message; the result sent above is the same.
        	if(error.getErrorCode()==10121){
        		Logger.e("模型已存在，如需重新注册，请先删除");
        	}else{
        		Logger.e("onError Code：" + error.getPlainDescription(true));
			
        	}
        	// Every enrollment error ends by broadcasting isshow false through setXiaoZhiShow.
        	setXiaoZhiShow(false);
        }

       
    };

    private int speakEndCount = 0;
    /**
     * 验证监听器。
     */
    private VerifierListener mVerifyListener = new VerifierListener() {
    	
    	// Starts true and is cleared by the first onResult; because this listener object lives as
    	// long as the plugin, it stays false for every later verification.
    	boolean isResultFormAnother= true;

        /**
         * 音量大小回调
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Logger.i("当前正在说话，音量大小：" + volume);
            Logger.i("返回音频数据："+data.length);
            JSONObject mObject = new JSONObject();
            try {
				mObject.put("volume", volume);
				mObject.put("data", data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, mObject);
			sendPluginResult(mPlugin);
        }

        /**
         * 验证结果回调接口
         */
        @Override
        public void onResult(VerifierResult result) {
        	isResultFormAnother = false;
    		isVerify = true;
    		isRigster=false;
    		// A pass sends OK 1 without hiding; only failures broadcast isshow false after their
    		// message.
    		if (result.ret == 0) {// 成功
    			Logger.i("验证通过");
               PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, 1);
               sendPluginResult(mPlugin);
            } else {// 失败
                // Errors not listed here send nothing to JS but still trigger the hide broadcast.
                switch (result.err) {
                  case 11600:
				Logger.e("内核异常");
				PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR,"内核异常");
				sendPluginResult(mPlugin);
				break;
				case 11602:
				Logger.e("出现截幅");
				PluginResult mPlugin2 = new PluginResult(PluginResult.Status.ERROR,"出现截幅");
				sendPluginResult(mPlugin2);
				break;
				case 11603:
				Logger.e("太多噪音");
				PluginResult mPlugin3 = new PluginResult(PluginResult.Status.ERROR,"太多噪音");
				sendPluginResult(mPlugin3);
				break;
			    case 11604:
				Logger.e("音量太低");
				PluginResult mPlugin4 = new PluginResult(PluginResult.Status.ERROR,"音量太低");
				sendPluginResult(mPlugin4);
				break;
			    case 11606:
				Logger.e("录音太短");
				PluginResult mPlugin5 = new PluginResult(PluginResult.Status.ERROR,"录音太短");
				sendPluginResult(mPlugin5);
				break;
			    case 11607:
				Logger.e("验证不通过，您所读的文本不一致");
				PluginResult mPlugin6 = new PluginResult(PluginResult.Status.ERROR,"验证不通过，您所读的文本不一致");
				sendPluginResult(mPlugin6);
				break;
			    case 11608:
				Logger.e("音频长达不到自由说的要求");
				PluginResult mPlugin7 = new PluginResult(PluginResult.Status.ERROR,"音频长达不到自由说的要求");
				sendPluginResult(mPlugin7);
				break;
			    default:
				break;
				}
    			setXiaoZhiShow(false);
    		}
        }

        // 保留方法，暂不用
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
        }

        // 开始录音
        @Override
        public void onBeginOfSpeech() {
        	Logger.i("开始说话");
        	PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "ready");
			sendPluginResult(mPlugin);
        }

        // 结束录音
        @Override
        public void onEndOfSpeech() {
        	// Until a verification result has ever arrived, end of speech is reported as a
        	// text-mismatch error instead of end.
        	if(isResultFormAnother){
        		isVerify=true;
        		isRigster=false;
        		PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "验证不通过，您所读的文本不一致");
				sendPluginResult(mPlugin);
        	}else{
        		Logger.i("结束说话");
        		PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "end");
        		sendPluginResult(mPlugin);
        	}
        }

        @Override
        public void onError(SpeechError error) {
        	// Same permission handling as enrollment: clearing isAuthored makes the error go out
        	// as 39003.
        	if(error.getErrorCode()==ErrorCode.ERROR_AUDIO_RECORD){
        		isAuthored = false;
        		PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "没有录音权限, 请查看是否关闭了权限");
        		sendPluginResult(mPlugin);
        	}else{
        		// Both branches mark the verify flow and send a plain message that
        		// sendPluginResult then wraps in a coded error.
        		switch (error.getErrorCode()) {
				case 10116:
					Logger.e("模型不存在，请先注册");
					PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR, "模型不存在，请先注册");
					isVerify=true;
		    		isRigster=false;
	    			sendPluginResult(mPlugin);
					break;

				default:
					Logger.e("onError Code：" + error.getPlainDescription(true));
					isVerify=true;
		    		isRigster=false;
					mPlugin = new PluginResult(PluginResult.Status.ERROR, error.getPlainDescription(true));
	    			sendPluginResult(mPlugin);
					break;
				}
        	}
        	setXiaoZhiShow(false);
        }
    };

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

	/**
	 * Every result keeps the callback so later progress and results reach the same JS callback.
	 * Error strings are replaced by objects from CMPToJsErrorEntityUtile.creatError, with priority
	 * permission 39003, then no network 39004, then registerErrorCode 11607 giving 39006, else
	 * 39005; non-error results pass unchanged.
	 */
	private void sendPluginResult(PluginResult mPlugin){
		if(mPlugin!=null){
			mPlugin.setKeepCallback(true);
			// getStatus returns an int, hence the comparison with the ordinal.
			if(mPlugin.getStatus()==PluginResult.Status.ERROR.ordinal()){
				if(!isAuthored){
					// Reset before wrapping, so only one error is tagged per permission failure.
					isAuthored = true;
					JSONObject mJsonObject = CMPToJsErrorEntityUtile.creatError(39003, mPlugin.getMessage(), mPlugin.getMessage());
					mPlugin = new PluginResult(PluginResult.Status.ERROR, mJsonObject);
				}else if(mPlugin.getStatus()==PluginResult.Status.ERROR.ordinal()){
					if(!isConnected){
						JSONObject mJsonObject = CMPToJsErrorEntityUtile.creatError(39004, mPlugin.getMessage(), mPlugin.getMessage());
						mPlugin = new PluginResult(PluginResult.Status.ERROR, mJsonObject);
					}else if(mPlugin.getStatus()==PluginResult.Status.ERROR.ordinal()&&registerErrorCode==11607){
						JSONObject mJsonObject = CMPToJsErrorEntityUtile.creatError(39006, mPlugin.getMessage(), mPlugin.getMessage());
						mPlugin = new PluginResult(PluginResult.Status.ERROR, mJsonObject);
					}else{
						JSONObject mJsonObject = CMPToJsErrorEntityUtile.creatError(39005, mPlugin.getMessage(), mPlugin.getMessage());
						mPlugin = new PluginResult(PluginResult.Status.ERROR, mJsonObject);
				    }
				}
			}
			callbackContext.sendPluginResult(mPlugin);
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any recording before destroying, and nulls the field so a later execute creates a
		// new verifier.
		if(mVerifier!=null){
			mVerifier.stopListening();
			mVerifier.destroy();
			mVerifier = null;
		}
	}
    
    //禁止小致唤醒
    private void prohibitXiaozhi(){
		// Stops the wake-up service and broadcasts SPEECHROBOT with ENABLE false; train and verify
		// call this before starting to listen.
		SpeechMyServerOpen.stopWeakUpServer();
		Intent intent = new Intent();
    	intent.setAction("SPEECHROBOT");
    	intent.putExtra("ENABLE", false);
    	cordova.getActivity().sendBroadcast(intent);
    }
    
    //开启小致唤醒
    private void wakeupXiaozhi(){
		// Mirrors prohibitXiaozhi with ENABLE true, but does not restart the wake-up service.
		Intent intent = new Intent();
    	intent.setAction("SPEECHROBOT");
    	intent.putExtra("ENABLE", true);
    	cordova.getActivity().sendBroadcast(intent);
    }
    //设置小致是否显示
    private void setXiaoZhiShow(boolean isShow){
    	// Broadcasts the SPEECH_OFF action with the isshow extra; the listeners call it with false
    	// after errors and failed verifications.
    	Intent mIntent = new Intent(SpeechOffTimeBrodcast.SPEECH_OFF);
		mIntent.putExtra("isshow", isShow);
		cordova.getActivity().sendBroadcast(mIntent);
    }

}
