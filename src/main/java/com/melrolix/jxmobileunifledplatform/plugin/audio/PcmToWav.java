/*
 * Concatenates a list of raw PCM files into one WAV file and then deletes the sources.
 * mergePCMFilesToWAVFile first sums the input sizes and fills a WaveHeader for 16-bit mono 16 kHz
 * audio from that total. It then writes the 44-byte header and copies each file's bytes in list
 * order. clearFiles runs only after the whole copy succeeds, so on any failure the PCM files stay
 * on disk and false is returned.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.growingio.android.sdk.a.a_2;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Pcm音频转Wav格式
 */
public class PcmToWav {


    /**
     * 多个Pcm文件合并生成Wav格式文件
     */
    public static boolean mergePCMFilesToWAVFile(Activity activityContext,List<String> pcmFileList, String toFileName) {
        // Sizes are gathered before anything is written because the header, which goes first, must
        // already hold the total data length. An empty list gives a 44-byte WAV with zero data
        // bytes and still returns true.
        File[] files = new File[pcmFileList.size()];
        int fileNumIndex = 0;
        //pcm文件的总字节数
        int totalAudioLen = 0;
        int listSize = pcmFileList.size();

        for (int i = 0; i < listSize; i++) {
            String pcmFile = pcmFileList.get(i);
            files[fileNumIndex] = new File(pcmFile);
            totalAudioLen += files[fileNumIndex].length();
            fileNumIndex++;
        }
        byte[] header;
        WaveHeader waveHeader = new WaveHeader();
        // The RIFF size is the data length plus the 36 header bytes that follow the first 8.
        // Example: two 32000-byte files give totalAudioLen 64000 and fileLength 64036. BlockAlign
        // is 1*16/8 = 2 and AvgBytesPerSec is 2*16000 = 32000, so the result lasts two seconds.
        waveHeader.fileLength = totalAudioLen + 36;
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = 1;
        waveHeader.FormatTag = 0x0001;
        waveHeader.SamplesPerSec = 16000;
        waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = totalAudioLen;

        try {
            header = waveHeader.getHeader();
        } catch (IOException e) {
            Toast toast = Toast.makeText(activityContext, "message: " + e.getMessage(), Toast.LENGTH_SHORT);
            if (toast instanceof Toast) {
                a_2.a(toast);
            }else {
                toast.show();
            }
            if (ApiConfig.debugEnabled) {
                Log.e(AudioPlugin.class.getSimpleName(), e.getMessage());
            }
            return false;
        }
        // Any header size other than 44 bytes returns false before the output file is created.
        if (header.length != 44) {
            return false;
        }

        try {
            byte[] buffer = new byte[1024*4];

            OutputStream output = new BufferedOutputStream(
                    new FileOutputStream(toFileName));
            output.write(header, 0, header.length);

            // Files are appended in list order through a 4 KB buffer, so the list order is the
            // playback order.
            for (int length = 0, size = pcmFileList.size(); length < size; length++) {
                InputStream input = new BufferedInputStream(new FileInputStream(files[length]));
                int readLength = 0;
                while ((readLength = input.read(buffer)) !=-1) {
                    output.write(buffer, 0, readLength);
                }
                input.close();
            }
            output.close();

        } catch (Exception e) {
            if (ApiConfig.debugEnabled) {
                Log.e(AudioPlugin.class.getSimpleName(), e.getMessage());
            }
            return false;
        }

        clearFiles(pcmFileList);

        return true;
    }



    /**
     * 删除原来的pcm文件
     */
    private static void clearFiles(List<String> pcmFileList) {
        for (int i = 0; i < pcmFileList.size(); i++) {
            String pcmFile = pcmFileList.get(i);
            File file = new File(pcmFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
