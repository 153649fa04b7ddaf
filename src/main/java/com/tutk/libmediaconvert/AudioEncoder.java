/*
 * Mirrors AudioDecoder for encoding: create opens a native encoder and stores its handle, encode
 * turns inBuf into outBuf through it, and release frees it; all are synchronized on the instance.
 */
package com.tutk.libmediaconvert;

import android.util.Log;

public class AudioEncoder extends AudioConvert {
    private long handle;

    public synchronized final boolean create(AudioCodec audioCodec,
                                             int sampleRate,
                                             int channelFmt,
                                             int sampleFmt) {
        // Prints the codec id in hex, so AAC ADTS shows as 0x87.
        Log.d("TTT", String.format("create audio encoder : 0x%02X , %d ,%d , %d",
                audioCodec.getValue(), sampleRate, channelFmt, sampleFmt));
        handle = nativeCreateAudioEncoder(audioCodec.getValue(), sampleRate, channelFmt, sampleFmt);
        return handle != 0;
    }

    public synchronized final int encode(byte[] inBuf,
                                         int inBufLen,
                                         byte[] outBuf) {
        return nativeEncodeAudio(handle, inBuf, inBufLen, outBuf);
    }

    public synchronized final void release() {
        nativeReleaseAudioEncoder(handle);
    }
}
