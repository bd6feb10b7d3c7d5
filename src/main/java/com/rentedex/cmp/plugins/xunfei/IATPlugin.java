/*
 * Turns the Cordova actions "input" and "close" into iFlytek cloud dictation for the web page. The
 * "input" action copies its options into fields, disables the speech-robot wake-up, creates a
 * recognizer, applies setParam and starts listening. The listener passes each partial result
 * through parseIatResult into sb. On the last result it answers the stored callback with
 * {"result":{"value":text}} and re-enables wake-up. Each path that answers the callback also nulls
 * it, so a request is answered at most once and later recognizer events reach nobody. The "close"
 * action cancels recognition, answers its own callback, re-enables wake-up and broadcasts a
 * settings update.
 */
package com.rentedex.cmp.plugins.xunfei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.plugins.xunfei.broadcastReceiver.SpeechRobotBReceiver;
import com.rentedex.speech.model.myserver.SpeechMyServerOpen;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IATPlugin extends CordovaPlugin {

    /**
     * The JS callback of the dictation in progress. It is set by execute and nulled after its
     * single success or error, so listener events that come later are ignored.
     */
    private CallbackContext callbackContext;
    private SpeechRecognizer mIat;
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * These option fields keep their values between calls: an option given in one "input" call
     * stays in force for later calls that leave it out.
     */
    private String language = "zh-cn"; // default
    private String vadbos = "4000";
    private String vadeos = "1000";
    private String speechtimeout = "5000";// default
    /**
     * Return code of the last startListening call, used in the failure message.
     */
    private int ret = 0;

    private String ACTION_INPUT = "input";
    private String ACTION_CLOSE = "close";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals(ACTION_INPUT)) {
            this.callbackContext = callbackContext;
            // A missing or non-object first argument yields null and the method returns false,
            // which Cordova treats as an unhandled action.
            JSONObject jsonParam = args.optJSONObject(0);
            if (jsonParam != null) {
                // An option sent as an empty string is treated like a missing one, so
                // {"language":""} keeps the previous value, "zh-cn" on first use.
                if (!jsonParam.optString("language").equals(""))
                    language = jsonParam.optString("language");
                // All options use optString, so any of them may be left out.
                if (!jsonParam.optString("vadbos").equals(""))
                    vadbos = jsonParam.optString("vadbos");
                if (!jsonParam.optString("vadeos").equals(""))
                    vadeos = jsonParam.optString("vadeos");
                if (!jsonParam.optString("speechtimeout").equals(""))
                    speechtimeout = jsonParam.optString("speechtimeout");
                input();
            } else {
                return false;
            }
            // Returns as soon as listening starts; the text reaches JS later through
            // mRecognizerListener.
            return true;
        }

        if (action.equals(ACTION_CLOSE)) {
            // Close answers the callback passed with this call; a pending "input" callback is
            // dropped without an answer.
            close(callbackContext);
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so that a late recognizer event cannot answer into a page that is being
        // torn down.
        callbackContext = null;
        if (mIat != null) {
            mIat.stopListening();
            mIat.cancel();
        }
    }

    private void input() {
        // Wake-up is disabled before recording starts so it does not compete for the microphone.
        // It is turned back on when dictation ends: a final result, an error, a failed start or close.
        prohibitXiaozhi();
        // A new recognizer is created on every call and replaces mIat; setParam must run after
        // this because it writes to mIat.
        mIat = SpeechRecognizer.createRecognizer(cordova.getActivity(), mInitListener);
        setParam();
        // Reset so that text from an earlier session is not prefixed to this one.
        sb = new StringBuffer();
        ret = mIat.startListening(mRecognizerListener);
        // Start failure answers with error 30303 and the return code, in English only when the
        // device language is "en".
        if (ret != ErrorCode.SUCCESS && callbackContext != null) {
            if (Locale.getDefault().getLanguage().equals("en"))
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(30303, "fail to start", "Error code：" + ret));//听写失败,错误码
            else
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(30303, "听写失败", "听写失败,错误码：" + ret));
            wakeupXiaozhi();
            callbackContext = null;
        }
    }

    private void close(CallbackContext fcallbackContext) {
        // Nulled before cancelling, so any listener event after cancel finds no callback and
        // reports nothing.
        callbackContext = null;
        if (mIat != null) {
            mIat.stopListening();
            mIat.cancel();
        }
        fcallbackContext.success();
        wakeupXiaozhi();
        // The "Setting" type makes SpeechRobotBReceiver reload the robot settings and pass them to
        // its listener.
        Intent mIntent = new Intent(SpeechRobotBReceiver.C_sSpeechRobotBReceiver_ActionName);
        mIntent.putExtra(SpeechRobotBReceiver.C_sSpeechRobotBReceiver_Type, SpeechRobotBReceiver.C_sSpeechRobotBReceiver_Type_Setting);//告诉语音机器人语音助手修改设置
        cordova.getActivity().sendBroadcast(mIntent);
    }

    private StringBuffer sb = new StringBuffer();
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            // Cleared again when speech begins, so the answer holds only text recognized after
            // this point.
            sb = new StringBuffer();
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Partial results are concatenated, e.g. "你好" then "。" gives the value "你好。" when
            // isLast arrives.
            recodeResult(results);
            if (isLast) {
                sendResult();
                wakeupXiaozhi();
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            // Wake-up is re-enabled before the null check, so it happens even when the callback
            // was already answered or dropped.
            wakeupXiaozhi();
            if (callbackContext != null) {
                // ERROR_AUDIO_RECORD is mapped to a missing recording permission. Every other error is
                // reported as "no voice".
                if (error.getErrorCode() == ErrorCode.ERROR_AUDIO_RECORD) {
                    String sError = "没有录音权限, 请查看是否关闭了权限";
                    if (Locale.getDefault().getLanguage().equals("en"))
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(39004, "No Audio permission", error.getErrorDescription()));
                    else
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(39004, sError, error.getErrorDescription()));
                    callbackContext = null;
                } else {
                    if (Locale.getDefault().getLanguage().equals("en"))
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(30305, "No voice", error.getErrorDescription()));
                    else
                        callbackContext.error(CMPToJsErrorEntityUtile.creatError(30305, error.getErrorDescription(), error.getErrorDescription()));
                    callbackContext = null;
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    private void recodeResult(RecognizerResult results) {
        String text = parseIatResult(results.getResultString());
        sb.append(text);
    }

    /**
     * If the callback is already null, for example after close, the collected text is discarded.
     */
    private void sendResult() {
        if (callbackContext != null) {
            JSONObject successJson = new JSONObject();
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("value", sb.toString());
                successJson.put("result", resultJson);
            } catch (JSONException e) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(30306, "返回结果错误", "返回结果错误"));
                callbackContext = null;
                return;
            }
            callbackContext.success(successJson);
            callbackContext = null;
        }

    }

    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);

        // The "language" option passed from JS, "zh-cn" when none was given.
        String language = this.language;

        // The "en" test ignores case, so "EN" also selects en_us.
        if (language.toLowerCase().equals("en")) {
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            //设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        }
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, language);
        // This overwrites the en_us/zh_cn value set above with the option as the page gave it.
        mIat.setParameter(SpeechConstant.LANGUAGE, language);

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, this.vadbos);

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, this.vadeos);

        // Like the two VAD values, passed to the SDK exactly as the page supplied it.
        mIat.setParameter(SpeechConstant.SPEECH_TIMEOUT, this.speechtimeout);

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
    }

    /**
     * An init failure only shows a toast; the JS callback is answered later by startListening's
     * return code or onError.
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                if (Locale.getDefault().getLanguage().equals("en"))
                    showTip("fail to initialize");
                else
                    showTip("初始化失败");
            }
        }
    };

    private void showTip(final String tip) {
        // Posted to the UI thread because Toast.makeText needs a thread with a Looper and onInit
        // may arrive on another thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast mToast;
                mToast = Toast.makeText(cordova.getActivity(), tip, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Expects {"ws":[{"cw":[{"w":...}]}]} and takes the first candidate of each word, e.g. two ws
     * entries "你" and "好" give "你好"; on a parse error it returns the words read so far, possibly
     * "".
     */
    private String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 禁用小智唤醒
     */
    private void prohibitXiaozhi() {
        // Stops the wake-up server directly, then broadcasts "SPEECHROBOT" with ENABLE=false to
        // whatever listens for it.
        SpeechMyServerOpen.stopWeakUpServer();
        Intent weakIntent = new Intent();
        weakIntent.setAction("SPEECHROBOT");
        weakIntent.putExtra("ENABLE", false);
        cordova.getActivity().sendBroadcast(weakIntent);
    }

    /**
     * 启用小智
     */
    private void wakeupXiaozhi() {
        // Unlike prohibitXiaozhi this only broadcasts ENABLE=true; it does not start the wake-up
        // server itself.
        Intent weakIntent = new Intent();
        weakIntent.setAction("SPEECHROBOT");
        weakIntent.putExtra("ENABLE", true);
        cordova.getActivity().sendBroadcast(weakIntent);
    }
}
