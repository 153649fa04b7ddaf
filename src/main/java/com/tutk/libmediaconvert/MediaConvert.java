/*
 * Loads the MediaConvert native library when the class initializes and declares the static JNI
 * entry points that AudioDecoder, AudioEncoder and VideoDecoder call. Each codec follows a create,
 * process, release order: a create call returns a long handle, and that handle is passed to every
 * later decode, encode or release call.
 */
package com.tutk.libmediaconvert;

import android.util.Log;

class MediaConvert {
    static {
        try {
            // A missing library is only logged, so the class still loads and the failure shows up
            // as an UnsatisfiedLinkError when a native method is first called.
            System.loadLibrary("MediaConvert");
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("MediaConvert", e.getMessage());
        }
    }

    static native long nativeCreateAudioDecoder(int codecId,
                                                int sampleRate,
                                                int channelFmt,
                                                int sampleFmt);

    static native long nativeCreateAudioEncoder(int codecId,
                                                int sampleRate,
                                                int channelFmt,
                                                int sampleFmt);

    static native int  nativeDecodeAudio       (long handle,
                                                byte[] inBuf,
                                                int inBufLen,
                                                byte[] outBuf);

    static native int  nativeEncodeAudio       (long handle,
                                                byte[] inBuf,
                                                int inBufLen,
                                                byte[] outBuf);

    static native void nativeReleaseAudioDecoder(long handle);

    static native void nativeReleaseAudioEncoder(long handle);

    static native void nativeReleaseVideoDecoder(long handle);

    static native long nativeCreateVideoDecoder (int codecId);

    /**
     * outInfo and videoFmt come straight from VideoDecoder.decode, which treats a return above
     * zero as success.
     */
    static native int  nativeDecodeVideo       (long handle,
                                                byte[] inBuf,
                                                int inBufLen,
                                                byte[] outBuf,
                                                int[] outInfo,
                                                int videoFmt);
}
