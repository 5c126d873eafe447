/*
 * Adapts the SDK voice wakeuper to the wakeup action interface. init creates the wakeuper and sets
 * its threshold, session type and keep-alive. It points the wakeuper at the first file listed in
 * the wakeup asset directory and takes audio from the stream returned by getExternalAudioStream.
 * start begins listening; each result's JSON is parsed and its id field dispatched as the wake,
 * while errors are wrapped with this action's name. stop cancels listening, and init must run
 * before the other calls.
 */
package com.dravavio.iflytekaction;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.dravavio.abstractaction.WakeupAction;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.qiwuentity.QiWuError;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IflytekWakeupAction extends WakeupAction
{
    private VoiceWakeuper wakeuper;

    public boolean externalAudio = false;
    /**
     * Forwards written audio to the wakeuper's writeAudio. A one-byte write is wrapped in an array
     * and goes through the array form.
     */
    public OutputStream externalAudioStream = new OutputStream()
    {
        @Override
        public void write(int i) throws IOException {
            write(new byte[]{(byte)i});
        }

        @Override
        public void write(byte[] buffer, int off, int len) throws IOException {
            wakeuper.writeAudio(buffer, off, len);
        }
    };

    /**
     * Lists dir in the app assets and returns dir joined to the first entry. Any exception is
     * caught and null is returned, including an empty listing, where files[0] throws.
     */
    private String getFistFilePathInAssets(Context context, String dir)
    {
        try
        {
            AssetManager aMgr = context.getAssets();
            String[] files = aMgr.list(dir);
            return dir + File.separator + files[0];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void setExternalAudio(boolean flag)
    {
        this.externalAudio = flag;
        if (this.externalAudio) {
            wakeuper.setParameter("audio_source", "-1");
        }
    }

    @Override
    public OutputStream getExternalAudioStream() {
        return externalAudioStream;
    }

    @Override
    public void init()
    {
        IflytekInit.init();

        wakeuper = VoiceWakeuper.createWakeuper(ActionManager.getInstance().getContext(), new InitListener()
        {
            @Override
            public void onInit(int i) {
            }
        });

        if (wakeuper != null)
        {
            wakeuper.setParameter("ivw_threshold", "0:" + 1000 + ";1:" + 1000);
            wakeuper.setParameter("sst", "wakeup");
            wakeuper.setParameter("keep_alive", "1");
            wakeuper.setParameter("ivw_net_mode", "0");
            // Whichever file lists first in the wakeup asset directory becomes the resource, so
            // extra files there can change which one loads.
            wakeuper.setParameter("ivw_res_path",
                    ResourceUtil.generateResourcePath(ActionManager.getInstance().getContext(),
                    ResourceUtil.RESOURCE_TYPE.assets,
                    getFistFilePathInAssets(ActionManager.getInstance().getContext(), IflytekInit.WAKEUP_DIR)));
            wakeuper.setParameter("audio_format", "wav");
            // audio_source is set here and again by setExternalAudio(true), which also sets the
            // externalAudio flag.
            wakeuper.setParameter("audio_source", "-1");
            setExternalAudio(true);
        }
    }

    @Override
    public void start()
    {
        wakeuper.startListening(new WakeuperListener() {
            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onResult(WakeuperResult wakeuperResult)
            {
                try
                {
                    // Only the id field is dispatched. A result string that is not valid JSON is
                    // caught, and nothing is dispatched for it.
                    String text = wakeuperResult.getResultString();
                    JSONObject object = new JSONObject(text);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("【RAW】 " + text);
                    buffer.append("\n");
                    buffer.append("【操作类型】" + object.optString("sst"));
                    buffer.append("\n");
                    buffer.append("【唤醒词id】" + object.optString("id"));
                    buffer.append("\n");
                    buffer.append("【得分】" + object.optString("score"));
                    buffer.append("\n");
                    buffer.append("【前端点】" + object.optString("bos"));
                    buffer.append("\n");
                    buffer.append("【尾端点】" + object.optString("eos"));

                    // optString yields "" when id is absent, so such a result still dispatches a
                    // wake, with an empty id.
                    dispatchOnWake(object.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors carry the SDK description, this action's name and the numeric code as a
                // string.
                dispatchOnError(new QiWuError(speechError.getErrorDescription(), null, IflytekWakeupAction.this.getName(), String.valueOf(speechError.getErrorCode())));
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }

            @Override
            public void onVolumeChanged(int i) {

            }
        });
    }

    @Override
    public void stop() {
        wakeuper.cancel();
    }

    @Override
    public String getName() {
        return "IflytekWakeup";
    }
}
