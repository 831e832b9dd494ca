/*
 * ffmpeg_jni.c - JNI binding of com.mirabex.ffmpeg.AACDecoder over libavcodec
 * (FFmpeg's AAC decoder, fed whole ADTS frames; it parses each ADTS header itself).
 *
 * Contract, as used by com.mirabex.aacplayer.AACPlayer (one decoder at a time: state is static):
 *   init()                  opens the decoder.
 *   getInputBufferSize()    size of the Java byte buffer, IN_SIZE.
 *   prepare(buf, count)     first 'count' bytes of the ADTS stream; decodes them to learn the
 *                           output rate/channels (SBR/PS included); their PCM is kept and
 *                           returned by the next decode().
 *   decode(buf, count)      'count' new bytes at buf[0], appended to the bytes kept from the last
 *                           call; decodes every whole frame and returns 16-bit interleaved PCM
 *                           with getChannelsCount() channels. Never returns an empty array:
 *                           one silent sample frame.
 *   getLeftBytesAfterLastDecode()        bytes kept (a partial frame), always < IN_SIZE, so
 *   isNeedRefillBufferAfterLastDecode()  is always true: Java reads IN_SIZE - left new bytes.
 * Sync: a header is trusted when the next frame's header follows it with the same fixed part
 * (av_parser trusts any 0xFFF and hands junk to the decoder when a stream is joined mid-frame).
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        src/main/c/ffmpeg_jni.c -o target/native/libffmpeg_jni.so -lavcodec -lavutil
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/version.h>

#define IN_SIZE 4096 /* > 2 max-size stereo ADTS frames (2 * 1545 bytes) */

#if LIBAVUTIL_VERSION_INT < AV_VERSION_INT(57, 24, 100)
#define NB_CH(x) ((x)->channels)
#else
#define NB_CH(x) ((x)->ch_layout.nb_channels)
#endif

static AVCodecContext *ctx;
static AVPacket *pkt;
static AVFrame *frame;
static uint8_t inbuf[IN_SIZE + AV_INPUT_BUFFER_PADDING_SIZE];
static int fill;                 /* bytes in inbuf; after a decode, the left (kept) bytes */
static uint8_t sync_hdr[4];      /* fixed header of the stream we are locked on */
static int synced;
static short *pcm;               /* decoded samples not yet handed to Java */
static int pcm_len, pcm_cap;
static int rate, channels;       /* output format, fixed by prepare() */

static void release_all(void)
{
    avcodec_free_context(&ctx);
    av_packet_free(&pkt);
    av_frame_free(&frame);
    free(pcm);
    pcm = NULL;
    pcm_len = pcm_cap = rate = channels = fill = synced = 0;
}

/* length of the ADTS frame starting at b (7 bytes readable), 0 if no plausible header */
static int adts_len(const uint8_t *b)
{
    int len = ((b[3] & 3) << 11) | (b[4] << 3) | (b[5] >> 5);
    if (b[0] != 0xFF || (b[1] & 0xF6) != 0xF0 || ((b[2] >> 2) & 15) > 12)
        return 0; /* no sync, layer != 0, or reserved sampling index */
    return len >= 7 && len <= IN_SIZE - 7 ? len : 0;
}

static int same_stream(const uint8_t *a, const uint8_t *b) /* fixed headers equal */
{
    return a[1] == b[1] && a[2] == b[2] && (a[3] & 0xF0) == (b[3] & 0xF0);
}

static int sample_at(const AVFrame *f, int ch, int i) /* one sample as 16-bit */
{
    int n = NB_CH(f), pl = av_sample_fmt_is_planar(f->format);
    const uint8_t *p = f->extended_data[pl ? ch : 0];
    int k = pl ? i : i * n + ch;
    float v;
    switch (f->format) {
    case AV_SAMPLE_FMT_S16: case AV_SAMPLE_FMT_S16P: return ((const int16_t *)p)[k];
    case AV_SAMPLE_FMT_S32: case AV_SAMPLE_FMT_S32P: return ((const int32_t *)p)[k] >> 16;
    case AV_SAMPLE_FMT_FLT: case AV_SAMPLE_FMT_FLTP: v = ((const float *)p)[k]; break;
    case AV_SAMPLE_FMT_DBL: case AV_SAMPLE_FMT_DBLP: v = (float)((const double *)p)[k]; break;
    default: return 0;
    }
    v *= 32768.0f;
    if (v >= 32767.0f) return 32767;
    if (v <= -32768.0f) return -32768;
    return (int)(v + (v >= 0 ? 0.5f : -0.5f));
}

static void append_frame(const AVFrame *f)
{
    int fch = NB_CH(f), need, i, c;
    if (fch <= 0 || channels <= 0 || f->nb_samples <= 0)
        return;
    need = pcm_len + f->nb_samples * channels;
    if (need > pcm_cap) {
        short *p = realloc(pcm, (size_t)need * 2 * sizeof(short));
        if (!p)
            return;
        pcm = p;
        pcm_cap = need * 2;
    }
    /* map to the channel count reported to Java: extra channels dropped, mono duplicated */
    for (i = 0; i < f->nb_samples; i++)
        for (c = 0; c < channels; c++)
            pcm[pcm_len++] = (short)sample_at(f, c < fch ? c : fch - 1, i);
}

static void decode_frame(uint8_t *data, int size)
{
    pkt->data = data;
    pkt->size = size;
    if (avcodec_send_packet(ctx, pkt) < 0)
        return; /* a bad frame is skipped */
    while (avcodec_receive_frame(ctx, frame) == 0) {
        if (channels == 0) { /* first decoded frame fixes the output format */
            rate = frame->sample_rate;
            channels = NB_CH(frame);
        }
        append_frame(frame);
        av_frame_unref(frame);
    }
}

/* decode every whole frame in inbuf[0..fill), keep the rest at the front */
static void decode_buffer(void)
{
    int p = 0;
    while (p + 7 <= fill) {
        uint8_t *b = inbuf + p;
        int len = adts_len(b);
        if (len && !(synced && same_stream(b, sync_hdr))) { /* (re)sync: check next header */
            if (p + len + 7 > fill)
                break; /* wait for more bytes; len + 7 <= IN_SIZE, so they fit */
            if (!adts_len(b + len) || !same_stream(b, b + len)) {
                len = 0;
            } else {
                memcpy(sync_hdr, b, 4);
                synced = 1;
            }
        }
        if (!len) {
            synced = 0;
            p++;
            continue;
        }
        if (p + len > fill)
            break;
        decode_frame(b, len);
        p += len;
    }
    fill -= p;
    memmove(inbuf, inbuf + p, fill);
    memset(inbuf + fill, 0, AV_INPUT_BUFFER_PADDING_SIZE);
}

static void add_input(JNIEnv *env, jbyteArray data, jint size)
{
    jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
    int n = size < len ? size : len;
    if (n > IN_SIZE - fill)
        n = IN_SIZE - fill;
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)inbuf + fill);
        fill += n;
    }
}

JNIEXPORT jboolean JNICALL Java_com_mirabex_ffmpeg_AACDecoder_init(JNIEnv *env, jobject obj)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_AAC);
    release_all();
    if (!codec || !(ctx = avcodec_alloc_context3(codec)) || avcodec_open2(ctx, codec, NULL) < 0
        || !(pkt = av_packet_alloc()) || !(frame = av_frame_alloc())) {
        release_all();
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_mirabex_ffmpeg_AACDecoder_getInputBufferSize(JNIEnv *env, jobject obj)
{
    return IN_SIZE;
}

JNIEXPORT void JNICALL Java_com_mirabex_ffmpeg_AACDecoder_prepare(JNIEnv *env, jobject obj,
                                                                  jbyteArray data, jint size)
{
    static const int rates[13] = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
                                  22050, 16000, 12000, 11025, 8000, 7350};
    if (!ctx)
        return;
    pcm_len = rate = channels = fill = synced = 0;
    add_input(env, data, size);
    decode_buffer();
    if (channels == 0) { /* no frame decoded: take the ADTS header, else a guess */
        int cfg = ((sync_hdr[2] & 1) << 2) | (sync_hdr[3] >> 6);
        rate = synced ? rates[(sync_hdr[2] >> 2) & 15] : 44100;
        channels = synced && cfg == 1 ? 1 : 2;
    }
}

JNIEXPORT jshortArray JNICALL Java_com_mirabex_ffmpeg_AACDecoder_decode(JNIEnv *env, jobject obj,
                                                                       jbyteArray data, jint size)
{
    jshortArray out;
    if (ctx) {
        add_input(env, data, size);
        decode_buffer();
    }
    if (pcm_len == 0) { /* nothing decoded: one silent sample frame, never an empty block */
        short zero[8] = {0};
        int c = channels > 0 && channels <= 8 ? channels : 1;
        out = (*env)->NewShortArray(env, c);
        if (out)
            (*env)->SetShortArrayRegion(env, out, 0, c, zero);
        return out;
    }
    out = (*env)->NewShortArray(env, pcm_len);
    if (out)
        (*env)->SetShortArrayRegion(env, out, 0, pcm_len, pcm);
    pcm_len = 0;
    return out;
}

JNIEXPORT jboolean JNICALL Java_com_mirabex_ffmpeg_AACDecoder_isNeedRefillBufferAfterLastDecode(JNIEnv *env, jobject obj)
{
    return JNI_TRUE; /* fill < IN_SIZE after every decode, so there is always room */
}

JNIEXPORT jint JNICALL Java_com_mirabex_ffmpeg_AACDecoder_getLeftBytesAfterLastDecode(JNIEnv *env, jobject obj)
{
    return fill;
}

JNIEXPORT jint JNICALL Java_com_mirabex_ffmpeg_AACDecoder_getSamplerate(JNIEnv *env, jobject obj)
{
    return rate;
}

JNIEXPORT jint JNICALL Java_com_mirabex_ffmpeg_AACDecoder_getChannelsCount(JNIEnv *env, jobject obj)
{
    return channels;
}

JNIEXPORT void JNICALL Java_com_mirabex_ffmpeg_AACDecoder_release(JNIEnv *env, jobject obj)
{
    release_all();
}
