/*
 * Records microphone audio to a file and plays recordings back for Lua script through the static
 * Start, Stop and Play entry points, which all use one lazily created instance. Start checks the
 * RECORD_AUDIO permission on Android M and later, requesting it and returning false when it is
 * missing; otherwise it records mono AMR narrowband audio. Stop ends and releases the recorder.
 * Play stores a Lua function handle that is called once, on the GL thread with an empty string,
 * when playback completes or fails to start; the handle is then released.
 */
package com.talmeren.lib.core.voice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class VoiceBridge {
    private final static String TAG = "VoiceBridge";
    protected static final int REQUEST_CODE_ASK_RECORD_AUDIO = 200000;
    /**
     * Lua function handle for the playback-finished callback; -1 means none is registered, and the
     * completion listener, the playback failure path and Play all read and reset it.
     */
    private static int callbackMethodId = -1;

    private static VoiceBridge instance = null;
    public static VoiceBridge getInstance() {
        if(instance == null) {
            instance = new VoiceBridge();
        }
        return instance;
    }

    public VoiceBridge(){
        // One MediaPlayer is reused for every playback, and playRecordingFile resets it each time.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                Log.i(TAG,"MediaPlayer onCompletion");
                if(callbackMethodId != -1){
                    // The callback is released and cleared right after being called, so each
                    // handle fires at most once.
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
                            callbackMethodId = -1;
                        }
                    });
                }
            }
        });
    }

    /**
     * Result of the last permission check; -2 until the first check runs.
     */
    private int recordAudioState = -2;

    public boolean startRecorder(String filePath) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Activity activity = Cocos2dxActivityWrapper.getContext();
            recordAudioState = activity.checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO);

            if (recordAudioState != PackageManager.PERMISSION_GRANTED) {
                List<String> permLists = new ArrayList<>();
                permLists.add(Manifest.permission.RECORD_AUDIO);
                String[] permissions = permLists.toArray(new String[permLists.size()]);
                // The request is asynchronous and its result goes to the activity with code
                // 200000, so nothing is recorded now and Start must be called again once
                // permission is granted.
                activity.requestPermissions(permissions, REQUEST_CODE_ASK_RECORD_AUDIO);
                return false;
            }
        }
        // A recorder left running by an earlier Start is stopped and released before a new one is
        // made.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the audio source set before the output format, and the format set
        // before the encoder, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);                 //设置单声道
        mRecorder.setOutputFile(filePath);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            // The recorder is cleared on failure, so a later stopRecorder returns false instead of
            // stopping an unprepared recorder.
            mRecorder.release();
            mRecorder = null;
            return false;
        }

        mRecorder.start();
        return true;

    }

    public boolean stopRecorder() {
        // nothing is recording, e.g. the start failed or was waiting for permission
        if (mRecorder == null) {
            return false;
        }
        // stop throws when no audio was captured yet; the recorder is released either way
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop() failed");
            stopped = false;
        }
        mRecorder.release();
        mRecorder = null;
        return stopped;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean playRecordingFile(String recordingFilePath) {
        try {
            // Reset returns the player to idle, so a new data source can be set even after earlier
            // playback finished.
            mPlayer.reset();
            mPlayer.setDataSource(recordingFilePath);
            mPlayer.prepare();
            mPlayer.start();
            return true;
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "playRecordingFile() failed");
            // The callback is fired on failure too, so Lua still gets its finished notification.
            if(callbackMethodId != -1){
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, "");
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
                        callbackMethodId = -1;
                    }
                });
            }
            return false;
        }
    }

    public static boolean Start(String filePath){
        return getInstance().startRecorder(filePath);
    }

    public static boolean Stop(){
        return getInstance().stopRecorder();
    }

    public static boolean Play(String filePath,int handle){

        // While playback is running the new handle is neither stored nor released.
        if(getInstance().isPlaying()){
            Log.e(TAG, "playRecordingFile() isPlaying");
            return false;
        }
        // An earlier handle that never fired is released before it is replaced.
        if(callbackMethodId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
        }
        callbackMethodId = handle;
        return getInstance().playRecordingFile(filePath);
    }

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

}
