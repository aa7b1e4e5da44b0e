/*
 * Serializes the public fields, in a fixed order, into the 44-byte header. Callers set every field
 * first, including the data length, and then call getHeader.
 */
package com.melrolix.jxmobileunifledplatform.plugin.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 44 字节的 PCM WAV 文件头（RIFF/WAVE，小端序），字段由 PcmToWav 填写。
 */
public class WaveHeader {

    /**
     * For 1000 bytes of audio this is 1036: the 1044-byte file minus the 8 bytes taken by "RIFF"
     * and this field.
     */
    public int fileLength;        // RIFF 块长度 = 数据长度 + 36
    public int FmtHdrLeth;        // fmt 块长度，PCM 为 16
    public short FormatTag;       // 1 = PCM
    public short Channels;
    public int SamplesPerSec;
    /**
     * Under the WAV format this is SamplesPerSec × BlockAlign. For example, 16000 Hz mono 16-bit
     * audio gives BlockAlign 2 and 32000.
     */
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;       // 数据长度

    public byte[] getHeader() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        out.write(new byte[]{'R', 'I', 'F', 'F'});
        writeInt(out, fileLength);
        out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        out.write(new byte[]{'d', 'a', 't', 'a'});
        writeInt(out, DataHdrLeth);
        out.flush();
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int s) {
        out.write(s & 0xff);
        out.write((s >> 8) & 0xff);
    }

    /**
     * Writes the least significant byte first, so 0x12345678 is written as 78 56 34 12.
     */
    private static void writeInt(ByteArrayOutputStream out, int n) {
        out.write(n & 0xff);
        out.write((n >> 8) & 0xff);
        out.write((n >> 16) & 0xff);
        out.write((n >> 24) & 0xff);
    }
}
