/*
 * Speech plugin helpers: a test of a locally stored response code, and a microphone check that
 * records real audio instead of trusting the granted permission alone. hasRecordAudioPermission
 * answers through OnRecordPermissionListener. When RECORD_AUDIO is denied it calls the listener at
 * once with false. Otherwise an AsyncTask opens the microphone in the background, and
 * onPostExecute hands its verdict to the listener on the main thread.
 */
package com.rentedex.cmp.plugins.xunfei.utile;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import com.rentedex.cmp.utiles.localdata.LocalDataUtile;

public class IATUtile {

    //科大讯飞正确返回码判断
    public static boolean isSpeechValid(){
        // Stays "default" when the lookup throws, so a failed read counts as invalid.
        String speech_n = "default";
        try {
            speech_n = LocalDataUtile.getDataForKey("speesh_n");
        }catch (Exception e){
            e.printStackTrace();
        }
        // True only for the exact strings "200" or "44002"; null or any other stored value gives
        // false.
        return String.valueOf(200).equals(speech_n)||String.valueOf(44002).equals(speech_n);
    }

    public static void hasRecordAudioPermission(Context context,OnRecordPermissionListener onRecordPermissionListener){
        // A denied permission returns false without touching the recorder. A granted one is still
        // tested by recording below.
        int state = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        boolean shouldRequestmfsd = state == PackageManager.PERMISSION_DENIED;//返回true是没有权限，false是有权限

        if (shouldRequestmfsd){
            onRecordPermissionListener.hasRecordPermission(false);
        }else {

            final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

                /**
                 * 后台异步巡检,录音是否有权限
                 *
                 * @param params the parameters of the task.
                 * @return A result, defined by the subclass of this task.
                 * @see #onPreExecute()
                 * @see #onPostExecute
                 * @see #publishProgress
                 */
                @Override
                protected Boolean doInBackground(Void... params) {

                    // Uses 8000 Hz mono 16-bit PCM. The recorder gets twice the minimum buffer,
                    // while each read fills only minBufferSize bytes.
                    int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    AudioRecord mRecorder = null;
                    mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
                    try {
                        // If startRecording throws, that is taken as no permission. The recorder
                        // is released here because this return is outside the try whose finally
                        // releases it.
                        mRecorder.startRecording();
                    } catch (Exception e) {
                        //启动失败，说明没获取到录音权限，返回false
                        mRecorder.release();
                        return false;
                    }
                    //交替两个数
                    int pre = 9999;
                    //记录交替次数
                    int cc = 0;
                    byte[] buffer = new byte[minBufferSize];
                    try {
                        // Reads block after block until two neighbouring bytes differ (true) or
                        // more than 10000 bytes have passed without a change (false). For example,
                        // if minBufferSize were 640 and the input silent, cc would be 9600 after
                        // 15 reads and 10240 after the 16th, so false returns then. The check runs
                        // only after a whole buffer, so the count can pass 10000 by up to one
                        // buffer.
                        while (true) {
                            mRecorder.read(buffer, 0, minBufferSize);
                            for (byte by : buffer) {
                                // 9999 is outside the byte range -128..127, so it can never equal
                                // a sample; it only marks that the first byte has not yet been
                                // seen and should just seed pre.
                                if (pre != 9999) {
                                    if (pre != by) {
                                        //有交替变化数，证明有权限，
                                        return true;
                                    } else {
                                        pre = by;
                                    }
                                } else {
                                    pre = by;
                                }
                                cc++;
                            }
                            //如果超时没有交替，就认为没声音
                            if (cc > 10000) {
                                return false;
                            }
                        }
                    } finally {
                        // The recorder is stopped and released on every exit path, including the early return
                        // true, so the microphone is freed.
                        if (mRecorder != null) {
                            try {
                                // Any exception from stop is swallowed so that release on the next
                                // line still runs.
                                mRecorder.stop();
                            } catch (Exception e) {

                            }
                            mRecorder.release();
                        }
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // Runs on the main thread with the background result.
                    if (onRecordPermissionListener!=null){
                        onRecordPermissionListener.hasRecordPermission(aBoolean);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Receives true once recorded bytes vary, and false when the permission is denied, recording
     * fails to start or no variation appears.
     */
    public interface OnRecordPermissionListener{
        void hasRecordPermission(boolean boo);
    }
}
