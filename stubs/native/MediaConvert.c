/*
 * Stand-in for the native library "MediaConvert" that com.tutk.libmediaconvert.MediaConvert loads
 * (the camera SDK's own codec library can't be had). It implements every native that class
 * declares and hands the codec work to libavcodec; a coder that libavcodec lacks gives handle 0.
 *
 * Audio, codec ids of AudioConvert.AudioCodec:
 *   134 AAC raw frames, 135 AAC with ADTS headers, 136 AAC LATM (decoding only),
 *   137 G.711 u-law, 138 G.711 a-law, 140 raw PCM (16-bit little-endian), 141 Speex, 142 MP3,
 *   143 G.726 at 4 bits a sample. 139 ADPCM (its framing is unknown) and others: handle 0.
 *   The PCM side is 16-bit little-endian interleaved: sampleFmt must be SAMPLE_FMT_16 (1),
 *   channelFmt 0 = mono, 1 = stereo. Encode and decode return the bytes written to outBuf
 *   (0 while a coder waits for more input), or -1 on an error or an outBuf too small.
 * Video, codec ids of VideoDecoder.VideoCodec: 76 MPEG-4, 77 H.263, 78 H.264, 79 MJPEG, 80 HEVC.
 *   videoFmt: 0 = RGBA 8888 (bytes R,G,B,A: what Bitmap.Config.ARGB_8888's copyPixelsFromBuffer
 *   reads), 1 = RGB 565 (Bitmap.Config.RGB_565), 2 = YUV 4:2:0 planar (I420); others fail.
 *   Decode writes the picture to outBuf, rows without padding, and width and height to
 *   outInfo[0] and outInfo[1]; it returns the picture's bytes, 0 when no picture is out yet,
 *   -1 on an error, an unknown videoFmt or an outBuf too small.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <libavcodec/avcodec.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>
#include "com_tutk_libmediaconvert_MediaConvert.h"

typedef struct {
    AVCodecContext *ctx;
    AVFrame *frame;
    AVPacket *pkt;
    int adts;            /* encoder: an ADTS header before each AAC frame */
    int16_t *pend;       /* encoder: PCM waiting for a whole frame */
    int npend, cap;      /* samples per channel */
    int64_t pts;
    struct SwsContext *sws;
} Coder;

static const int aac_rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                                16000, 12000, 11025, 8000, 7350};

static int aac_rate_index(int rate) {
    for (int i = 0; i < 13; i++)
        if (aac_rates[i] == rate) return i;
    return 15;
}

static enum AVCodecID audio_codec(int id) {
    switch (id) {
    case 134: case 135: return AV_CODEC_ID_AAC;
    case 136: return AV_CODEC_ID_AAC_LATM;
    case 137: return AV_CODEC_ID_PCM_MULAW;
    case 138: return AV_CODEC_ID_PCM_ALAW;
    case 140: return AV_CODEC_ID_PCM_S16LE;
    case 141: return AV_CODEC_ID_SPEEX;
    case 142: return AV_CODEC_ID_MP3;
    case 143: return AV_CODEC_ID_ADPCM_G726;
    default:  return AV_CODEC_ID_NONE;
    }
}

static enum AVCodecID video_codec(int id) {
    switch (id) {
    case 76: return AV_CODEC_ID_MPEG4;
    case 77: return AV_CODEC_ID_H263;
    case 78: return AV_CODEC_ID_H264;
    case 79: return AV_CODEC_ID_MJPEG;
    case 80: return AV_CODEC_ID_HEVC;
    default: return AV_CODEC_ID_NONE;
    }
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(AV_LOG_ERROR);    /* libavcodec's notes stay out of the app's output */
    return JNI_VERSION_1_6;
}

static void free_coder(Coder *c) {
    if (!c) return;
    avcodec_free_context(&c->ctx);
    av_frame_free(&c->frame);
    av_packet_free(&c->pkt);
    sws_freeContext(c->sws);
    free(c->pend);
    free(c);
}

/* Opens the coder; 0 when libavcodec lacks it or refuses the settings. */
static jlong open_coder(Coder *c, const AVCodec *codec) {
    c->frame = av_frame_alloc();
    c->pkt = av_packet_alloc();
    if (!codec || !c->frame || !c->pkt || avcodec_open2(c->ctx, codec, NULL) < 0) {
        free_coder(c);
        return 0;
    }
    return (jlong)(intptr_t)c;
}

static Coder *new_audio(jint codecId, jint sampleRate, jint channelFmt, jint sampleFmt,
                        const AVCodec *codec) {
    if (!codec || sampleFmt != 1 || (channelFmt != 0 && channelFmt != 1)) return NULL;
    Coder *c = calloc(1, sizeof(Coder));
    c->ctx = avcodec_alloc_context3(codec);
    c->ctx->sample_rate = sampleRate;
    av_channel_layout_default(&c->ctx->ch_layout, channelFmt + 1);
    c->adts = codecId == 135;
    return c;
}

/* A sample of any libavcodec sample format, as a float in [-1, 1). */
static float get_sample(const AVFrame *f, int i, int ch) {
    int n = f->ch_layout.nb_channels, planar = av_sample_fmt_is_planar(f->format);
    const uint8_t *p = f->extended_data[planar ? ch : 0];
    int k = planar ? i : i * n + ch;
    switch (av_get_packed_sample_fmt(f->format)) {
    case AV_SAMPLE_FMT_U8:  return (p[k] - 128) / 128.0f;
    case AV_SAMPLE_FMT_S16: return ((const int16_t *)p)[k] / 32768.0f;
    case AV_SAMPLE_FMT_S32: return ((const int32_t *)p)[k] / 2147483648.0f;
    case AV_SAMPLE_FMT_FLT: return ((const float *)p)[k];
    case AV_SAMPLE_FMT_DBL: return (float)((const double *)p)[k];
    default: return 0;
    }
}

static void put_sample(AVFrame *f, int i, int ch, float v) {
    int n = f->ch_layout.nb_channels, planar = av_sample_fmt_is_planar(f->format);
    uint8_t *p = f->extended_data[planar ? ch : 0];
    int k = planar ? i : i * n + ch;
    switch (av_get_packed_sample_fmt(f->format)) {
    case AV_SAMPLE_FMT_U8:  p[k] = (uint8_t)av_clip(lrintf(v * 128) + 128, 0, 255); break;
    case AV_SAMPLE_FMT_S16: ((int16_t *)p)[k] = (int16_t)av_clip(lrintf(v * 32768), -32768, 32767); break;
    case AV_SAMPLE_FMT_S32: ((int32_t *)p)[k] = (int32_t)av_clipd(v * 2147483648.0, -2147483648.0, 2147483647.0); break;
    case AV_SAMPLE_FMT_FLT: ((float *)p)[k] = v; break;
    case AV_SAMPLE_FMT_DBL: ((double *)p)[k] = v; break;
    default: break;
    }
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioDecoder
        (JNIEnv *env, jclass cls, jint codecId, jint sampleRate, jint channelFmt, jint sampleFmt) {
    const AVCodec *codec = avcodec_find_decoder(audio_codec(codecId));
    Coder *c = new_audio(codecId, sampleRate, channelFmt, sampleFmt, codec);
    if (!c) return 0;
    if (codecId == 134) {   /* raw AAC frames: the AudioSpecificConfig (AAC LC) from rate and channels */
        int r = aac_rate_index(sampleRate), ch = channelFmt + 1;
        c->ctx->extradata = av_mallocz(2 + AV_INPUT_BUFFER_PADDING_SIZE);
        c->ctx->extradata[0] = (uint8_t)(2 << 3 | r >> 1);
        c->ctx->extradata[1] = (uint8_t)((r & 1) << 7 | ch << 3);
        c->ctx->extradata_size = 2;
    }
    if (codecId == 143) c->ctx->bits_per_coded_sample = 4;
    return open_coder(c, codec);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateAudioEncoder
        (JNIEnv *env, jclass cls, jint codecId, jint sampleRate, jint channelFmt, jint sampleFmt) {
    const AVCodec *codec = avcodec_find_encoder(audio_codec(codecId));
    Coder *c = new_audio(codecId, sampleRate, channelFmt, sampleFmt, codec);
    if (!c) return 0;
    c->ctx->sample_fmt = codec->sample_fmts ? codec->sample_fmts[0] : AV_SAMPLE_FMT_S16;
    for (const enum AVSampleFormat *f = codec->sample_fmts; f && *f != AV_SAMPLE_FMT_NONE; f++)
        if (*f == AV_SAMPLE_FMT_S16) c->ctx->sample_fmt = *f;
    if (codecId == 143) c->ctx->bit_rate = 4 * sampleRate;
    c->ctx->time_base = (AVRational){1, sampleRate};
    return open_coder(c, codec);
}

/* Hands every packet that the encoder has ready to out; -1 when out is too small. */
static int drain_packets(Coder *c, uint8_t *out, int outLen, int done) {
    while (avcodec_receive_packet(c->ctx, c->pkt) == 0) {
        int hdr = c->adts ? 7 : 0, len = c->pkt->size + hdr;
        if (done + len > outLen) {
            av_packet_unref(c->pkt);
            return -1;
        }
        if (hdr) {
            int r = aac_rate_index(c->ctx->sample_rate), ch = c->ctx->ch_layout.nb_channels;
            uint8_t h[7] = {0xFF, 0xF1, (uint8_t)(1 << 6 | r << 2 | ch >> 2),
                            (uint8_t)((ch & 3) << 6 | len >> 11), (uint8_t)(len >> 3),
                            (uint8_t)((len & 7) << 5 | 0x1F), 0xFC};
            memcpy(out + done, h, 7);
        }
        memcpy(out + done + hdr, c->pkt->data, c->pkt->size);
        done += len;
        av_packet_unref(c->pkt);
    }
    return done;
}

JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeEncodeAudio
        (JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inBufLen, jbyteArray outBuf) {
    Coder *c = (Coder *)(intptr_t)handle;
    if (!c || !inBuf || !outBuf) return -1;
    int nch = c->ctx->ch_layout.nb_channels;
    int len = av_clip(inBufLen, 0, (*env)->GetArrayLength(env, inBuf));
    int n = len / (2 * nch);
    if (c->npend + n > c->cap) {
        c->cap = c->npend + n;
        c->pend = realloc(c->pend, (size_t)c->cap * nch * sizeof(int16_t));
    }
    jbyte *in = (*env)->GetByteArrayElements(env, inBuf, NULL);
    for (int k = 0; k < n * nch; k++)
        c->pend[c->npend * nch + k] = (int16_t)((uint8_t)in[2 * k] | (uint8_t)in[2 * k + 1] << 8);
    (*env)->ReleaseByteArrayElements(env, inBuf, in, JNI_ABORT);
    c->npend += n;

    int outLen = (*env)->GetArrayLength(env, outBuf), done = 0, used = 0;
    int fs = c->ctx->frame_size > 0 ? c->ctx->frame_size : c->npend;
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    while (done >= 0 && fs > 0 && c->npend - used >= fs) {
        AVFrame *f = c->frame;
        av_frame_unref(f);
        f->nb_samples = fs;
        f->format = c->ctx->sample_fmt;
        av_channel_layout_copy(&f->ch_layout, &c->ctx->ch_layout);
        if (av_frame_get_buffer(f, 0) < 0) { done = -1; break; }
        for (int i = 0; i < fs; i++)
            for (int ch = 0; ch < nch; ch++)
                put_sample(f, i, ch, c->pend[(used + i) * nch + ch] / 32768.0f);
        f->pts = c->pts;
        c->pts += fs;
        used += fs;
        done = avcodec_send_frame(c->ctx, f) < 0 ? -1 : drain_packets(c, (uint8_t *)out, outLen, done);
    }
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    c->npend -= used;
    memmove(c->pend, c->pend + used * nch, (size_t)c->npend * nch * sizeof(int16_t));
    return done;
}

JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeAudio
        (JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inBufLen, jbyteArray outBuf) {
    Coder *c = (Coder *)(intptr_t)handle;
    if (!c || !inBuf || !outBuf) return -1;
    int len = av_clip(inBufLen, 0, (*env)->GetArrayLength(env, inBuf));
    if (av_new_packet(c->pkt, len) < 0) return -1;
    (*env)->GetByteArrayRegion(env, inBuf, 0, len, (jbyte *)c->pkt->data);
    int ret = avcodec_send_packet(c->ctx, c->pkt);
    av_packet_unref(c->pkt);
    if (ret < 0) return -1;

    int outLen = (*env)->GetArrayLength(env, outBuf), done = 0;
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    while (done >= 0 && avcodec_receive_frame(c->ctx, c->frame) == 0) {
        AVFrame *f = c->frame;
        int nch = f->ch_layout.nb_channels;
        if (done + f->nb_samples * nch * 2 > outLen) done = -1;
        for (int i = 0; done >= 0 && i < f->nb_samples; i++)
            for (int ch = 0; ch < nch; ch++, done += 2) {
                int16_t s = (int16_t)av_clip(lrintf(get_sample(f, i, ch) * 32768), -32768, 32767);
                out[done] = (jbyte)(s & 0xFF);
                out[done + 1] = (jbyte)(s >> 8);
            }
        av_frame_unref(f);
    }
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    return done;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioDecoder
        (JNIEnv *env, jclass cls, jlong handle) {
    free_coder((Coder *)(intptr_t)handle);
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseAudioEncoder
        (JNIEnv *env, jclass cls, jlong handle) {
    free_coder((Coder *)(intptr_t)handle);
}

JNIEXPORT jlong JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeCreateVideoDecoder
        (JNIEnv *env, jclass cls, jint codecId) {
    const AVCodec *codec = avcodec_find_decoder(video_codec(codecId));
    if (!codec) return 0;
    Coder *c = calloc(1, sizeof(Coder));
    c->ctx = avcodec_alloc_context3(codec);
    c->ctx->thread_count = 1;                      /* a picture out for each frame in */
    c->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    return open_coder(c, codec);
}

JNIEXPORT jint JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeDecodeVideo
        (JNIEnv *env, jclass cls, jlong handle, jbyteArray inBuf, jint inBufLen,
         jbyteArray outBuf, jintArray outInfo, jint videoFmt) {
    static const enum AVPixelFormat fmts[] = {AV_PIX_FMT_RGBA, AV_PIX_FMT_RGB565LE, AV_PIX_FMT_YUV420P};
    Coder *c = (Coder *)(intptr_t)handle;
    if (!c || !inBuf || !outBuf || !outInfo || videoFmt < 0 || videoFmt > 2) return -1;
    int len = av_clip(inBufLen, 0, (*env)->GetArrayLength(env, inBuf));
    if (av_new_packet(c->pkt, len) < 0) return -1;
    (*env)->GetByteArrayRegion(env, inBuf, 0, len, (jbyte *)c->pkt->data);
    int ret = avcodec_send_packet(c->ctx, c->pkt);
    av_packet_unref(c->pkt);
    if (ret < 0 && ret != AVERROR(EAGAIN)) return -1;
    ret = avcodec_receive_frame(c->ctx, c->frame);
    if (ret < 0) return ret == AVERROR(EAGAIN) ? 0 : -1;

    AVFrame *f = c->frame;
    int w = f->width, h = f->height;
    int size = av_image_get_buffer_size(fmts[videoFmt], w, h, 1);
    c->sws = sws_getCachedContext(c->sws, w, h, f->format, w, h, fmts[videoFmt],
                                  SWS_BILINEAR, NULL, NULL, NULL);
    if (size <= 0 || size > (*env)->GetArrayLength(env, outBuf) || !c->sws) {
        av_frame_unref(f);
        return -1;
    }
    uint8_t *dst[4];
    int dstStride[4];
    jbyte *out = (*env)->GetByteArrayElements(env, outBuf, NULL);
    av_image_fill_arrays(dst, dstStride, (uint8_t *)out, fmts[videoFmt], w, h, 1);
    sws_scale(c->sws, (const uint8_t *const *)f->data, f->linesize, 0, h, dst, dstStride);
    (*env)->ReleaseByteArrayElements(env, outBuf, out, 0);
    av_frame_unref(f);
    jint info[2] = {w, h};
    (*env)->SetIntArrayRegion(env, outInfo, 0, 2, info);
    return size;
}

JNIEXPORT void JNICALL Java_com_tutk_libmediaconvert_MediaConvert_nativeReleaseVideoDecoder
        (JNIEnv *env, jclass cls, jlong handle) {
    free_coder((Coder *)(intptr_t)handle);
}
