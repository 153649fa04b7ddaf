/*
 * Wraps one native audio decoder behind a long handle: create opens it, decode runs input bytes
 * through it into outBuf, and release frees it.
 */
package com.tutk.libmediaconvert;

public class AudioDecoder extends AudioConvert {
    private long handle;

    public synchronized final boolean create(AudioCodec audioCodec,
                                             int sampleRate,
                                             int channelFmt,
                                             int sampleFmt) {
        // A zero handle means the native side could not create the decoder, so create returns
        // false.
        handle = nativeCreateAudioDecoder(audioCodec.getValue(), sampleRate, channelFmt, sampleFmt);
        return handle != 0;
    }

    public synchronized final int decode(byte[] inBuf,
                                         int inBufLen,
                                         byte[] outBuf) {
        return nativeDecodeAudio(handle, inBuf, inBufLen, outBuf);
    }

    public synchronized final void release() {
        nativeReleaseAudioDecoder(handle);
    }
}
