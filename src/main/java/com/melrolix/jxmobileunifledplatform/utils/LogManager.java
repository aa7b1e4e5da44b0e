/*
 * Appends one pipe-delimited line per event to a per-day log file, and later zips and uploads all
 * log files to the exception-upload URL. Writing runs writeLogAsync, then initLogDir, then
 * fetchUserAndWriteLog, whose IP callback stores userId and calls writeLog; writeLog appends to
 * the file chosen by getTodayFile. Uploading runs uploadLogs on App.executorService: listLogFiles,
 * then zipLogs (which sets the zipFileName field), then uploadFile. On success the .log files are
 * deleted, and the outcome is reported to the caller's Handler. logDir is null until initLogDir
 * runs, so both public entry points call it first.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.b_2;
import com.blankj.utilcode.util.d_2;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.cache.UserManager;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 日志生成和上传类
 */
public class LogManager {

    public Context context;
    public Calendar calendar;
    /**
     * These formats are shared by the instance: dayFormat names the daily file and zip, and
     * fileTimeFormat adds the second-level stamp to new log file names.
     */
    public SimpleDateFormat dayFormat, dateTimeFormat,fileTimeFormat, timeFormat;
    /**
     * Set by zipLogs and read afterwards by uploadLogs and uploadFile, so zipLogs must run before
     * either uses it.
     */
    private String zipFileName;
    public File logDir;
    /**
     * Filled by the fetchExternalIp callback before each writeLog call, and set to an empty string
     * after a failed lookup.
     */
    private String userId;

    public LogManager(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        calendar.getTime();
        dayFormat = new SimpleDateFormat("yyyyMMdd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fileTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        timeFormat = new SimpleDateFormat("HHmmss");
    }

    public String logFileName(Date date) {
        // Produces "<phone>_<yyyyMMddHHmmss>_android.log"; its leading "<phone>_<yyyyMMdd>" is
        // what getTodayFile matches to find the day's existing file.
        return UserManager.getInstance().getCurrentPhoneNumber() + "_" + fileTimeFormat.format(date) + "_android.log";
    }

    public String zipFileName() {
        // Only the day appears in the zip name, so every upload on the same day writes to the same
        // zip path.
        return UserManager.getInstance().getCurrentPhoneNumber() + "_" + dayFormat.format(new Date()) + "_android.zip";
    }

    public void writeLogAsync(final Map<String, String> parameterMap, final String type, final String tag, final String level, final String content) {
        // initLogDir must run before writing because getTodayFile lists logDir, which is null
        // until then.
        initLogDir();
        fetchUserAndWriteLog(parameterMap, type, tag, level ,content);
    }

    public void fetchUserAndWriteLog(final Map<String, String> parameterMap, final String type, final String tag, final String level, final String content) {
        // All three callbacks write the line and differ only in the userId they store, which is
        // empty on failure, so a failed IP lookup still produces a log entry.
        NetworkInfo.fetchExternalIp(context, new NetworkInfo.IpCallback() {
            @Override
            public void onSuccess(String userId) {
                LogManager.this.userId = userId;
                writeLog(parameterMap, type, tag, level ,content, "0");
            }

            @Override
            public void onFallback(String userId, String token) {
                LogManager.this.userId = userId;
                writeLog(parameterMap, type, tag, level ,content, "0");
            }

            @Override
            public void onFailure() {
                LogManager.this.userId = "";
                writeLog(parameterMap, type, tag, level ,content, "0");
            }
        });
    }

    /**
     * Builds one line of sixteen fields, each followed by "||", and appends it with a newline. A
     * key missing from parameterMap appears as the text "null". Any exception, including one from
     * a null parameterMap, is printed and the line is not written.
     */
    public void writeLog(Map<String, String> parameterMap, String type, String tag, String level, String content, String result) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = getTodayFile();
            // The true flag opens the file in append mode, so the day's earlier lines are kept.
            fileOutputStream = new FileOutputStream(file, true);
            String logContent = type + "||"
                    + parameterMap.get("reqtime") + "||"
                    + UserManager.getInstance().getCurrentPhoneNumber() + "||"
                    + parameterMap.get("reqsn") + "||"
                    + context.getResources().getString(R.string.version_argument) + "||"
                    + tag + "||"
                    + DeviceHelper.getManufacturer() + "||"
                    + DeviceHelper.getModel() + "||"
                    + NetworkInfo.getNetworkTypeName(NetworkInfo.getNetworkType(context)) + "||"
                    + DeviceHelper.getDeviceId(true) + "||"
                    + userId + "||"
                    + DeviceHelper.getOsVersionName() + "||"
                    + RomUtils.getRomName() + "||"
                    + NetworkInfo.getOperatorName(context) + "||"
                    + content + "||"
                    + level + "||" + "\n";

            if (ApiConfig.debugEnabled) {
                Log.i("LogManager", "wirteLog>>>>content: " + logContent);
            }
            // getBytes() with no argument encodes with the platform default charset.
            fileOutputStream.write(logContent.getBytes());
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when building or writing the line
            // throws.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取当天的日志文件，每天会用一个文件保存当天的日志.
     */
    public File getTodayFile() {
        Date date = new Date();
        String logFileName = logFileName(date);
        String dayString = dayFormat.format(date);
        File file = null;
        if (ApiConfig.debugEnabled) {
            Log.i("Constants.DEBUG", "getTodayFile>>>>dir: " + logDir.getAbsolutePath());
        }
        File[] files = logDir.listFiles();

        // listFiles returns null when logDir is missing or unreadable, and an empty array for an
        // empty directory; both cases fall back to a new file named for the current second.
        if (files != null) {
            if (files.length > 0) {
                // File.listFiles guarantees no order. The first entry whose path contains
                // "<phone>_<yyyyMMdd>" and ".log" is reused. Otherwise a new file named with the
                // current second is used.
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    if (file == null) {
                        file = new File(logDir, logFileName);
                    }else {
                        String absoluteFilePath = file.getAbsolutePath();
                        if(!absoluteFilePath.contains(UserManager.getInstance().getCurrentPhoneNumber()+"_"+dayString)){
                            file = new File(logDir, logFileName);
                        }else if(!absoluteFilePath.contains(".log")){
                            file = new File(logDir, logFileName);
                        }else {
                            break;
                        }
                    }
                }
            } else {
                file = new File(logDir, logFileName);
            }
        } else {
            file = new File(logDir, logFileName);
        }
        // When no file matched, the loop leaves file as a new path named for the current second,
        // and that file is created here. A failed createNewFile is only printed, and the path is
        // still returned.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private List<File> listLogFiles() {
        List<File> fileList = new ArrayList<>();
        try {
            File[] files = logDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Only plain files at the top level of logDir whose names contain ".log" are
                    // collected, so a ".zip" archive from an earlier upload is left out.
                    if (files[i].isFile()) {
                        if (files[i].getName().contains(".log")) {
                            fileList.add(files[i]);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return fileList;
    }

    public void zipLogs(Collection<File> files) {
        try {
            String relPath = zipFileName();
            // Stored before compressing, so the name is set even if compression fails or throws.
            zipFileName = relPath;
            String zipTarget = logDir + "/" + relPath;
            // d_2.a receives the files and the target path. A false result only shows a toast and
            // does not stop the upload that follows.
            boolean ok = d_2.a(files, zipTarget);
            if (!ok) {
                // uploadLogs calls this from an executor thread, so the toast is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "错误压缩", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 上传日志
     */
    public void uploadLogs(final Handler handler) {
        initLogDir();
        App.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // what = -1 tells the handler the upload has started; the final message uses what
                // = 0.
                handler.sendEmptyMessage(-1);
                List<File> files = listLogFiles();
                zipLogs(files);
                // The zip path is rebuilt from logDir and the zipFileName that zipLogs just set.
                File file = b_2.a(logDir + "/" + zipFileName);
                String response = uploadFile(file);
                if (ApiConfig.debugEnabled) {
                    Log.i("LogManager", "上传日志" + file.getName() + " : " + response);
                }
                String content = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success requires a JSON body whose status equals "success", ignoring case.
                    // Any other status is thrown so it reaches the same catch as unparsable or
                    // empty responses.
                    if ("success".equalsIgnoreCase(jsonObject.getString("status"))) {
                        for (int i = 0; i < files.size(); i++) {
                            // Only the original .log files are deleted; the zip stays in logDir.
                            files.get(i).delete();
                        }
                    } else {
                        throw new RuntimeException();
                    }
                } catch (Exception exception) {
                    // An empty response, which uploadFile returns for non-2xx replies and I/O
                    // errors, is reported as 上传失败; otherwise the raw response text is passed on.
                    if (!TextUtils.isEmpty(response)) {
                        content = file.getName() + "：" + response + "\n";
                    } else {
                        content = file.getName() + "：上传失败\n";
                    }
                }
                Message message = new Message();
                // obj is an empty string after success, and a "<zip name>：<detail>" line after
                // failure.
                message.obj = content;
                message.what = 0;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Performs a blocking HTTP call, so it must stay off the main thread.
     */
    public String uploadFile(File file) {
        String response = "";
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);
        OkHttpClient client = new OkHttpClient();
        // Multipart form with the stored phone number under "mobile" and the zip under
        // "patrolFile", using zipFileName as the uploaded file name.
        okhttp3.RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mobile", App.getPreferences().getString2(PrefKeys.phoneNumberKey))
                .addFormDataPart("patrolFile", zipFileName, fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiConfig.getExceptionUploadUrl())
                .post(requestBody)
                .build();
        Response myResponse = null;
        try {
            myResponse = client.newCall(request).execute();
            // The body is read only for 2xx replies. Other status codes and IOExceptions leave
            // response as the empty string.
            if (myResponse.isSuccessful()) {
                return response = myResponse.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (myResponse != null) {
                // Closing in finally releases the connection whether or not the body was read.
                myResponse.close();
            }
        }
        return response;
    }

    public void initLogDir() {
        // Uses /JX/JXLog on external storage when it is mounted, creating the directory if needed;
        // otherwise it uses the app's cache directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            logDir = new File(Environment.getExternalStorageDirectory() + "/JX/JXLog");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
        } else {
            logDir = App.getInstance().getCacheDir();
        }
        if (ApiConfig.debugEnabled) {
            Log.i("Constants.DEBUG", "LogManager>>>>dir: " + logDir.getAbsolutePath());
        }
    }
}
