/*
 * Records 16 kHz mono 16-bit PCM from the microphone and turns it into one WAV file. startRecord
 * prepares an AudioRecord if needed and submits RecordTaskRunnable, which writes the audio to a
 * new PCM file for each recording segment. pauseRecord stops the device and waits for that writer,
 * so a later startRecord adds another segment file. stopRecord releases the device, resets the
 * state and hands the collected segment paths to PcmToWav on the same executor. recordStatus is
 * shared with the writer thread, and its loop ends once the status leaves Recording.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 音频录音管理
 *
 */
public class AudioRecordManager {
    private AudioRecord audioRecord;

    /**
     * 上下文
     */
    private Context context;
    /**
     * 录音状态
     */
    private RecordStatus recordStatus;
    private ExecutorService executorService;
    /**
     * Future of the writer task for the current segment; awaitRecordTask waits on it and then
     * clears it.
     */
    private Future<?> recordFuture;
    /**
     * PCM格式录音输入文件路径List
     */
    private List<String> pcmFilePathList;
    private final String TAG = "AudioRecordManager";
    /**
     * 内存字节数据缓存大小
     */
    private int bufferSize;
    /**
     * 录音频率
     */
    private int frequency = 16000;
    /**
     * PCM格式录音文件路径
     */
    private String pcmFilePath;
    private int inChannelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * WAV格式录音文件路径
     */
    private String wavFilePath;

    /**
     * context must be an Activity, because stopRecord casts it when creating the WAV file. The
     * cached thread pool runs both the writer tasks and the merge task.
     */
    public AudioRecordManager(Context context) {
        this.context = context;
        pcmFilePathList = new ArrayList<>();
        executorService = Executors.newCachedThreadPool();
        recordStatus = RecordStatus.Status_NO_Ready;
    }

    /**
     * 开始录音
     */
    public void startRecord() {
        try {
            // A new AudioRecord and a new segment list are made only on first use or after a stop.
            // A paused recording keeps its device and its list, so resuming appends a new segment
            // to the same list.
            if (recordStatus == RecordStatus.Status_NO_Ready || audioRecord == null) {
                pcmFilePathList = new ArrayList<>();
                // bufferSize is the platform minimum for this sample rate and encoding, and it
                // also sizes the writer's read buffer.
                bufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_STEREO, audioEncoding);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, inChannelConfiguration, audioEncoding, bufferSize);
                recordStatus = RecordStatus.Status_Ready;
                if (ApiConfig.debugEnabled) {
                    Log.i(TAG, "准备AudioRecord对象完成 ");
                }
            }
            if (recordStatus == RecordStatus.Status_Ready) {
                audioRecord.startRecording();
                recordStatus = RecordStatus.Status_Recording;
                // The writer is submitted only after the state becomes Recording, since its loop
                // exits at once if it sees any other state.
                recordFuture = executorService.submit(new RecordTaskRunnable());
                if (ApiConfig.debugEnabled) {
                    Log.i(TAG, "开始录音...");
                }
            } else if (recordStatus == RecordStatus.Status_Recording) {
                if (ApiConfig.debugEnabled) {
                    Log.i(TAG, "正在录音...不能重复启动 ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        if (recordStatus == RecordStatus.Status_Recording) {
            audioRecord.stop();
            recordStatus = RecordStatus.Status_Ready;
            // Waiting lets the writer leave its loop and close its PCM file before the segment is
            // resumed or merged.
            awaitRecordTask();
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "暂停录音");
            }
        } else {
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "没有正在执行的录音，无法暂停");
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (recordStatus == RecordStatus.Status_Recording && audioRecord != null) {
            audioRecord.stop();
            recordStatus = RecordStatus.Status_Ready;
            awaitRecordTask();
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "停止正在进行的录音");
            }
        }
        // Also reached after a pause, when the state is already Ready, so a paused recording is
        // released as well.
        if (recordStatus == RecordStatus.Status_Ready && audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
            if (ApiConfig.debugEnabled) {
                Log.i(TAG, "释放AudioRecord对象");
            }
        }
        if (ApiConfig.debugEnabled) {
            Log.i(TAG, "停止录音完成");
        }
        // Reset so the next startRecord builds a new AudioRecord and a new segment list.
        recordStatus = RecordStatus.Status_NO_Ready;
        mergePCMFilesToWAVFile();
    }

    private void awaitRecordTask() {
        if (recordFuture == null) {
            return;
        }
        try {
            recordFuture.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for code further up; the future is cleared either way.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        recordFuture = null;
    }

    /**
     * 将录音生成的PCM格式文件合并转换成WAV格式文件
     */
    private void mergePCMFilesToWAVFile() {
        //创建WAV文件
        wavFilePath = AudioFileUtils.createWAVFile((Activity) context);
        // The current list is captured before the background merge, so a new list made by the next
        // startRecord does not change which segments are merged.
        final List<String> pcmFiles = pcmFilePathList;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                //将PCM格式文件合并转换为WAV格式文件
                if (PcmToWav.mergePCMFilesToWAVFile(null, pcmFiles, wavFilePath)) {
                    if (ApiConfig.debugEnabled) {
                        Log.i("CESHI", "合并PCM文件到WAV文件成功");
                    }
                } else {
                    if (ApiConfig.debugEnabled) {
                        Log.i("CESHI", "合并PCM文件到WAV文件失败");
                    }
                }
            }
        });
    }

    class RecordTaskRunnable implements Runnable {

        @Override
        public void run() {
            DataOutputStream dos = null;
            try {
                //创建PCM文件
                pcmFilePath = AudioFileUtils.createPCMFile();
                //将生成的pcm文件放到List里面
                pcmFilePathList.add(pcmFilePath);
                //将录音放在输出流中
                dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(pcmFilePath))));
                byte[] buffer = new byte[bufferSize];
                if (ApiConfig.debugEnabled) {
                    Log.i("CESHI", "Runnable 开始采集录音数据");
                }
                // Reads continue only while the manager says Recording and the device is
                // recording. Error codes are skipped, and only positive byte counts are written to
                // the PCM file.
                while (recordStatus == RecordStatus.Status_Recording && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                    //判断内存字节缓存数据是否可用
                    if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult)//使用了无效的对象进行读取操作
                    {
                        continue;
                    } else if (AudioRecord.ERROR_BAD_VALUE == bufferReadResult)//读取音频数据参数不合法
                    {
                        continue;
                    } else if (AudioRecord.ERROR == bufferReadResult)//来自录制器对象的读取操作的错误
                    {
                        continue;
                    } else if (bufferReadResult > 0) {
                        if (dos != null) {
                            dos.write(buffer, 0, bufferReadResult);
                            double db = calculateVolume(buffer);
                            if (ApiConfig.debugEnabled) {
                                Log.i("CESHI", "音量值：" + db);
                            }
                        }
                    }
                }
                if (ApiConfig.debugEnabled) {
                    Log.i("CESHI", "Runnable 停止采集录音数据");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ApiConfig.debugEnabled) {
                    Log.i("CESHI", "Runnable 采集录音数据异常：" + e.getMessage());
                }
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 使量录音音量大小
     */
    private double calculateVolume(byte[] buffer) {
        // Treats the buffer as little-endian 16-bit samples. Values from 0x8000 up become 0xffff
        // minus the value, so 0xFFFF gives 0 and 0x8000 gives 0x7FFF. The average over the whole
        // buffer maps to 10·log10(1 + avg), so silence gives 0 and an average of 99 gives 20.
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;
        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }
        avgVolume = sumVolume / (buffer.length / 2);
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * 录音状态
     */
    enum RecordStatus {
        // 未开始
        Status_NO_Ready,
        // 预备
        Status_Ready,
        // 录音
        Status_Recording
    }
}
