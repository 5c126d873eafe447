/*
 * Wakeup action backed by a speech EventManager created for "wp". init copies the wakeup assets
 * into app files, creates the engine and registers eventListener; start and stop send wp.start and
 * wp.stop through it, so init must come first. Audio comes from outside: bytes written to the
 * stream from getExternalAudioStream enter WakeupInputStreamManager's ring buffer only while
 * listening is true. The infile parameter names the stream that reads that buffer. Engine
 * callbacks become dispatchOnWake with the word or dispatchOnError.
 */
package com.dravavio.baiduaction;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.dravavio.abstractaction.WakeupAction;
import com.dravavio.actionmanager.ActionManager;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.registry.ConfigRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduWakeupAction extends WakeupAction {
   private EventManager eventManager;
   /**
    * Gate for incoming audio: start and stop set it, and whatever thread writes to audioOutput
    * reads it, so it is atomic.
    */
   private final AtomicBoolean listening = new AtomicBoolean(false);
   public OutputStream audioOutput = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
         // Single bytes go through the array form, so the listening check applies to them too.
         write(new byte[] { (byte) b });
      }
      
      @Override
      public void write(byte[] b, int off, int len) throws IOException {
         try {
            // When the 2048-byte ring is full, the write blocks until the buffer is read; bytes
            // written while not listening are dropped.
            if (listening.get()) {
               WakeupInputStreamManager.getInstance().getByteTransition().write(b, off, len);
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   };
   private boolean externalAudio = false;
   private EventListener eventListener = new EventListener() {
      @Override
      public void onEvent(String s, String s1, byte[] bytes, int i, int i1) {
         switch (s) {
            case "wp.error":
               // Error payloads carry "error" and "desc" keys, which parse reads for any callback
               // name other than wp.data.
               WakeupResult result = WakeupResult.parse(s, s1);
               
               // A payload with no error code, or one that fails to parse, yields code 0 and
               // dispatches nothing.
               if (result.isError()) {
                  dispatchOnError(new QiWuError(result.getDesc(), null, getName(), String.valueOf(result.getErrorCode())));
               }
               break;
            case "wp.data":
               try {
                  // getInt throws when errorCode is missing, so such payloads land in the catch
                  // and wake nothing; other callback names are ignored.
                  JSONObject json = new JSONObject(s1);
                  //仅处理成功场景
                  if (json.getInt("errorCode") == 0) {
                     json = new JSONObject(s1);
                     String word = json.optString("word");
                     dispatchOnWake(word);
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
               }
         }
      }
   };
   
   private void copyFilesFromAssets(Context context,
                                    String assetsPath,
                                    String newPath) {
      try {
         String[] fileNames = context.getAssets().list(assetsPath);
         // AssetManager.list returns the entries of a directory and an empty array for a file.
         // Directories recurse, and files are copied in 1 KB chunks.
         if (fileNames.length > 0) { // 如果是目录
            File file = new File(newPath);
            file.mkdirs();
            for (String fileName : fileNames) {
               copyFilesFromAssets(context, assetsPath + "/" + fileName,
                                   newPath + "/" + fileName);
            }
         } else { // 如果是文件
            InputStream is = context.getAssets().open(assetsPath);
            FileOutputStream fos = new FileOutputStream(new File(newPath));
            byte[] buffer = new byte[1024];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
               fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            is.close();
            fos.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * 取assets指定目录下的第一个文件
    */
   private String getFistFilePathInAssets(Context context, String assets) {
      String temp = "";
      // Uses the first name that list returns; an empty directory throws inside the try and gives
      // null.
      try {
         // 取资源文件
         temp = assets + File.separator + context.getAssets().list(assets)[0];
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return temp;
   }
   
   /**
    * 设置唤醒输出音频为动作框架提供
    */
   private void setExternalAudio(boolean externalAudio) {
      this.externalAudio = externalAudio;
   }
   
   @Override
   public OutputStream getExternalAudioStream() {
      return audioOutput;
   }

   @Override
   public void init() {
      Context context = ActionManager.getInstance().getContext();

      String assetDir = BaiduPaths.WAKEUP_ASSET_DIR;
      String targetDir = context.getFilesDir().getAbsolutePath() + File.separator + assetDir;

      copyFilesFromAssets(context, assetDir, targetDir);

      BaiduPaths.prepareAssets();
      eventManager = EventManagerFactory.create(context, "wp");
      eventManager.registerListener(eventListener);
      // With externalAudio true, start and stop also toggle listening, and start passes infile.
      setExternalAudio(true);
   }

   @Override
   public void start() {
      if (externalAudio) {
         // Set before wp.start is sent, so audio written from here on reaches the buffer.
         listening.set(true);
      }

      Map<String, Object> paramsMap = new HashMap<>();
      // kws-file points at the first file under baidu/wakeup in the APK assets; pid and appid come
      // from ConfigRegistry.
      paramsMap.put("kws-file", "assets:///" + getFistFilePathInAssets(ActionManager.getInstance().getContext(), BaiduPaths.WAKEUP_ASSET_DIR));
      paramsMap.put("pid", ConfigRegistry.getInstance().getValue("/Baidu/PId"));
      paramsMap.put("appid", ConfigRegistry.getInstance().getValue("/Baidu/AppId"));
      paramsMap.put("accept-audio-volume", true);

      if (externalAudio) {
         // infile names WakeupInputStreamManager's static method that returns the stream over the
         // ring buffer that audioOutput fills.
         paramsMap.put("infile", "#com.dravavio.baiduaction.WakeupInputStreamManager.getInstanceInputStream()");
      }

      eventManager.send("wp.start", new JSONObject(paramsMap).toString(), null, 0, 0);
   }

   @Override
   public void stop() {
      if (externalAudio) {
         // Closing the gate first drops audio written from here on, so the ring buffer stops
         // filling.
         listening.set(false);
      }
      eventManager.send("wp.stop", null, null, 0, 0);
   }

   @Override
   public String getName() {
      return "BaiduWakeup";
   }
}
