/* Stand-in for the native audio engine libaudioengine (com.welrelia.main): a 16-bit PCM WAV named by the system property welrelia.mic.wav is the microphone. */
/*
 * Each engine runs one session on its own thread (attached to the VM), paced in real time:
 * it reads the "microphone" frame by frame from the start of the WAV (silence past its end or
 * with no file), writes what it hears to the recording path it is given (a mono 16-bit WAV,
 * whatever the extension), computes the level in dB (20*log10 of the RMS in sample units, 0 for
 * silence), mute (level not above the mute dB that TSAEConfig.setDeviceMuteDB set for the current
 * input, 40 by default; the app keeps mute dBs relative to full scale, so they cross the JNI
 * boundary less FULL_SCALE_DB) and the pitch (normalised autocorrelation over 2048 samples), and calls
 * back the Java methods of the object that started it. Nothing is played: the beat and note
 * files are not decoded (a beat that is a WAV gives PitchEngine its length).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum { AE, PE, PCE, SE, SK, MF, REC, CFG, KINDS };

typedef struct {
    FILE *f;
    long left; /* bytes of sample data still to read */
    int rate, channels;
} Wav;

typedef struct Session {
    int kind;
    JavaVM *vm;
    jobject obj;
    jmethodID m1, m2, m3;
    char mic[1024], out[1024];
    float max; /* seconds; 0 runs until stopped */
    int frame; /* samples per frame at 44.1 kHz; 0 = 1024 */
    float interval;
    int checkMic; /* TSAEConfig: the input the check was started for */
    volatile int running;
    int detached;
    pthread_t thread;
} Session;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Session *slots[KINDS];
static volatile int isMic;
static volatile float muteDB[2] = {40, 40};
/* 20*log10(32768): a level in sample units less this is the level relative to full scale (<= 0) */
#define FULL_SCALE_DB 90.31f
/* AudioEngine's strength on the scale the breath screens draw (their charts' top is 50): the level above -50 dBFS */
#define STRENGTH(db) fmaxf((db) - FULL_SCALE_DB + 50, 0)
static volatile int outLatency;
static float aeStepTime = 0.03f, recInterval = 0.1f;

#define CHECK_TIME 3.0f
#define WINDOW 2048

static int wav_open(const char *path, Wav *w) {
    unsigned char h[8];
    int fmt = 0, bits = 0;
    memset(w, 0, sizeof *w);
    if (!path || !*path || !(w->f = fopen(path, "rb"))) return 0;
    if (fread(h, 1, 4, w->f) != 4 || memcmp(h, "RIFF", 4) || fseek(w->f, 4, SEEK_CUR)
        || fread(h, 1, 4, w->f) != 4 || memcmp(h, "WAVE", 4)) goto bad;
    while (fread(h, 1, 8, w->f) == 8) { /* little-endian host, as x86 and Arm Linux are */
        long size = h[4] | h[5] << 8 | h[6] << 16 | (long) h[7] << 24;
        if (!memcmp(h, "fmt ", 4)) {
            unsigned char b[16];
            if (size < 16 || fread(b, 1, 16, w->f) != 16) goto bad;
            fmt = b[0] | b[1] << 8;
            w->channels = b[2] | b[3] << 8;
            w->rate = b[4] | b[5] << 8 | b[6] << 16 | b[7] << 24;
            bits = b[14] | b[15] << 8;
            fseek(w->f, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(h, "data", 4)) {
            if (fmt != 1 || bits != 16 || w->channels < 1 || w->rate < 1) goto bad;
            w->left = size;
            return 1;
        } else {
            fseek(w->f, size + (size & 1), SEEK_CUR);
        }
    }
bad:
    fclose(w->f);
    w->f = NULL;
    return 0;
}

/* n mono samples; zeros once the file is used up */
static void wav_read(Wav *w, float *out, int n) {
    short s[16];
    for (int i = 0; i < n; i++) {
        out[i] = 0;
        if (!w->f || w->left < 2L * w->channels) continue;
        int c = w->channels > 16 ? 16 : w->channels;
        if (fread(s, 2, c, w->f) != (size_t) c) { w->left = 0; continue; }
        if (w->channels > c) fseek(w->f, 2L * (w->channels - c), SEEK_CUR);
        w->left -= 2L * w->channels;
        for (int k = 0; k < c; k++) out[i] += s[k];
        out[i] /= c;
    }
}

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

static void wav_header(FILE *f, int rate, uint32_t bytes) {
    unsigned char h[44] = "RIFF....WAVEfmt \x10\0\0\0\x01\0\x01\0........\x02\0\x10\0data";
    put32(h + 4, 36 + bytes);
    put32(h + 24, rate);
    put32(h + 28, rate * 2);
    put32(h + 40, bytes);
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, 44, f);
}

static float level_db(const float *x, int n) {
    double sum = 0;
    for (int i = 0; i < n; i++) sum += (double) x[i] * x[i];
    double rms = sqrt(sum / n);
    return rms < 1 ? 0 : (float) (20 * log10(rms));
}

/* main frequency in Hz of the window (60..1500 Hz), 0 when none stands out */
static float pitch_hz(const float *x, int n, int rate) {
    int minLag = rate / 1500, maxLag = rate / 60;
    if (maxLag > n / 2) maxLag = n / 2;
    float r[WINDOW];
    float best = 0;
    for (int lag = minLag; lag <= maxLag + 1; lag++) {
        double xy = 0, xx = 0, yy = 0;
        for (int i = 0; i + lag < n; i++) {
            xy += x[i] * x[i + lag];
            xx += x[i] * x[i];
            yy += x[i + lag] * x[i + lag];
        }
        r[lag] = xx * yy > 0 ? (float) (xy / sqrt(xx * yy)) : 0;
        if (lag <= maxLag && r[lag] > best) best = r[lag];
    }
    if (best < 0.5f) return 0;
    /* the first peak near the best one, so a period's multiples are not taken for it */
    for (int lag = minLag + 1; lag <= maxLag; lag++) {
        if (r[lag] >= 0.9f * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
            float a = r[lag - 1], b = r[lag], c = r[lag + 1], d = a - 2 * b + c;
            float shift = d != 0 ? 0.5f * (a - c) / d : 0;
            return rate / (lag + shift);
        }
    }
    return 0;
}

/* a Java callback that threw is reported and the engine goes on, as a device's would */
static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static double now_sec(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void *run(void *arg) {
    Session *s = arg;
    JNIEnv *env;
    (*s->vm)->AttachCurrentThreadAsDaemon(s->vm, (void **) &env, NULL);
    Wav mic;
    wav_open(s->mic, &mic);
    int rate = mic.f ? mic.rate : 44100;
    int n = (int) ((s->frame > 0 ? s->frame : 1024) * rate / 44100.0f + 0.5f);
    if (n < 1) n = 1;
    float *hist = calloc(WINDOW + n, sizeof(float)), *x = hist + WINDOW;
    short *pcm = malloc(n * sizeof(short));
    FILE *rec = *s->out ? fopen(s->out, "wb") : NULL;
    uint32_t recBytes = 0;
    if (rec) wav_header(rec, rate, 0);

    /* AudioEngine's run of voice, TSRecorder's next report, TSAEConfig's loudest frame */
    float voiceStart = 0, lastVoice = 0, sumDb = 0, sumDb2 = 0, next = 0, loudest = 0;
    int groups = 0, natural = 0;
    double start = now_sec();
    for (long i = 0; s->running; i++) {
        wav_read(&mic, x, n);
        if (rec) {
            for (int k = 0; k < n; k++) pcm[k] = (short) x[k];
            recBytes += fwrite(pcm, 2, n, rec) * 2;
        }
        float t = (float) ((i + 1) * (double) n / rate);
        float db = level_db(x, n);
        int mute = db <= muteDB[isMic ? 1 : 0];
        float fre = 0;
        if (s->kind == PE || s->kind == PCE || s->kind == MF) fre = mute ? 0 : pitch_hz(x + n - WINDOW, WINDOW, rate);
        switch (s->kind) {
        case AE: {
            float strength = STRENGTH(db);
            if (!mute) {
                if (groups == 0) voiceStart = t - (float) n / rate;
                groups++;
                lastVoice = t;
                sumDb += db;
                sumDb2 += db * db;
                /* in the order the breath screens read them: level, strength, time */
                (*env)->CallVoidMethod(env, s->obj, s->m1, db, strength, t);
                check(env);
            }
            (*env)->CallVoidMethod(env, s->obj, s->m2, t, s->max, groups ? voiceStart : 0.0f);
            if (groups && t - lastVoice >= 0.3f) natural = 1; /* the voice has ended */
            break;
        }
        case PE:
            (*env)->CallVoidMethod(env, s->obj, s->m1, t, s->max, fre, mute);
            break;
        case PCE:
        case MF:
            (*env)->CallVoidMethod(env, s->obj, s->m1, t, fre, mute);
            break;
        case SE: {
            float peak = 0;
            for (int k = 0; k < n; k++) if (fabsf(x[k]) > peak) peak = fabsf(x[k]);
            (*env)->CallVoidMethod(env, s->obj, s->m1, t, db, peak / 32768, mute ? 0 : (int) (db + 0.5f));
            break;
        }
        case SK:
            (*env)->CallVoidMethod(env, s->obj, s->m1, db);
            break;
        case REC:
            if (t >= next) {
                (*env)->CallVoidMethod(env, s->obj, s->m1, t, s->max, db * 100 / 96.33f);
                next = t + s->interval;
            }
            break;
        case CFG:
            if (db > loudest) loudest = db;
            (*env)->CallVoidMethod(env, s->obj, s->m1, t, s->max);
            break;
        }
        check(env);
        /* AudioEngine's max counts from the voice's start, as the breath screens count the held time */
        if (s->max > 0 && t - (s->kind == AE ? voiceStart : 0) >= s->max) natural = 1;
        if (natural) break;
        memmove(hist, hist + n, WINDOW * sizeof(float));
        double wait = start + t - now_sec();
        if (wait > 0) {
            struct timespec ts = {(time_t) wait, (long) ((wait - (long) wait) * 1e9)};
            nanosleep(&ts, NULL);
        }
    }
    if (rec) {
        wav_header(rec, rate, recBytes);
        fclose(rec);
    }
    if (mic.f) fclose(mic.f);
    s->running = 0;
    if (natural && s->kind == AE) {
        float mean = groups ? sumDb / groups : 0, var = groups ? sumDb2 / groups - mean * mean : 0;
        float stability = groups ? 1 - sqrtf(var > 0 ? var : 0) / 10 : 0;
        (*env)->CallVoidMethod(env, s->obj, s->m3, groups ? lastVoice - voiceStart : 0.0f,
                               stability < 0 ? 0.0f : stability, STRENGTH(mean), groups);
    } else if (natural && s->kind == PE) {
        (*env)->CallVoidMethod(env, s->obj, s->m2);
    } else if (natural && s->kind == CFG) {
        (*env)->CallVoidMethod(env, s->obj, s->m2, loudest - FULL_SCALE_DB, s->checkMic);
    } else if (natural && s->kind == REC) {
        (*env)->CallVoidMethod(env, s->obj, s->m2);
    }
    check(env);
    free(hist);
    free(pcm);
    (*env)->DeleteGlobalRef(env, s->obj);
    (*s->vm)->DetachCurrentThread(s->vm);
    if (s->detached) free(s);
    return NULL;
}

/* Ends the kind's session; from its own thread (a callback that stops its engine) the thread
 * just finishes the frame and exits. */
static void stop_kind(int kind) {
    pthread_mutex_lock(&lock);
    Session *s = slots[kind];
    slots[kind] = NULL;
    pthread_mutex_unlock(&lock);
    if (!s) return;
    s->running = 0;
    if (pthread_equal(pthread_self(), s->thread)) {
        s->detached = 1;
        pthread_detach(s->thread);
    } else {
        pthread_join(s->thread, NULL);
        free(s);
    }
}

static void copy_string(JNIEnv *env, jstring js, char *out) {
    *out = 0;
    if (!js) return;
    const char *c = (*env)->GetStringUTFChars(env, js, NULL);
    snprintf(out, 1024, "%s", c);
    (*env)->ReleaseStringUTFChars(env, js, c);
}

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    return m;
}

static Session *new_session(JNIEnv *env, jobject obj, int kind, jstring out, float max) {
    stop_kind(kind);
    Session *s = calloc(1, sizeof *s);
    s->kind = kind;
    (*env)->GetJavaVM(env, &s->vm);
    s->obj = (*env)->NewGlobalRef(env, obj);
    s->max = max;
    copy_string(env, out, s->out);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "welrelia.mic.wav");
    copy_string(env, (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key), s->mic);
    return s;
}

static void start_session(Session *s) {
    s->running = 1;
    pthread_mutex_lock(&lock);
    slots[s->kind] = s;
    pthread_create(&s->thread, NULL, run, s);
    pthread_mutex_unlock(&lock);
}

#define JNI(cls, name) JNIEXPORT void JNICALL Java_com_welrelia_main_##cls##_##name

/* AudioEngine: voice level, strength and stability of one held sound (the breath checks) */
JNI(AudioEngine, initTfsManager)(JNIEnv *env, jobject obj, jint rate, jfloat step, jboolean round) {
    if (step > 0) aeStepTime = step;
}
JNI(AudioEngine, start)(JNIEnv *env, jobject obj, jstring file, jint maxSeconds, jfloat bpm) {
    Session *s = new_session(env, obj, AE, file, (float) maxSeconds);
    s->frame = (int) (aeStepTime * 44100 + 0.5f);
    s->m1 = method(env, obj, "frameGroupCallback", "(FFF)V");
    s->m2 = method(env, obj, "engineTimerCallback", "(FFF)V");
    s->m3 = method(env, obj, "frameResultCallback", "(FFFI)V");
    start_session(s);
}
JNI(AudioEngine, stop)(JNIEnv *env, jobject obj) { stop_kind(AE); }
JNI(AudioEngine, deallocTfsManager)(JNIEnv *env, jobject obj) { stop_kind(AE); }

/* PitchEngine: pitch per frame while the beat lasts (its length if it is a WAV, else the mic's) */
JNI(PitchEngine, initInternalEngineJNI)(JNIEnv *env, jobject obj) {}
JNI(PitchEngine, startPitchEngineJNI)(JNIEnv *env, jobject obj, jstring beat, jstring target) {
    Session *s = new_session(env, obj, PE, target, 0);
    char path[1024];
    Wav w;
    copy_string(env, beat, path);
    if (wav_open(path, &w) || wav_open(s->mic, &w)) {
        s->max = (float) w.left / (2.0f * w.channels * w.rate);
        fclose(w.f);
    }
    s->m1 = method(env, obj, "jniDataCallback", "(FFFI)V");
    s->m2 = method(env, obj, "didDoneAudioBeat", "()V");
    start_session(s);
}
JNI(PitchEngine, stopEngineJNI)(JNIEnv *env, jobject obj) { stop_kind(PE); }
JNI(PitchEngine, destoryEngineJNI)(JNIEnv *env, jobject obj) { stop_kind(PE); }

/* PitchCheckEngine: pitch per frame until the Java side stops it at its total duration */
JNI(PitchCheckEngine, initialPitchCheckJni)(JNIEnv *env, jobject obj) {}
JNI(PitchCheckEngine, addPlayNoteObj)(JNIEnv *env, jobject obj, jfloat at, jstring folder, jlong offset, jlong length) {
    /* the note would be played at `at`; nothing is played here */
}
JNI(PitchCheckEngine, startWithPathJni)(JNIEnv *env, jobject obj, jstring folder, jlong offset, jlong length, jstring merge) {
    Session *s = new_session(env, obj, PCE, merge, 0);
    s->m1 = method(env, obj, "jniDataCallback", "(FFI)V");
    start_session(s);
}
JNI(PitchCheckEngine, stopJni)(JNIEnv *env, jobject obj) { stop_kind(PCE); }
JNI(PitchCheckEngine, destoryEngineJni)(JNIEnv *env, jobject obj) { stop_kind(PCE); }

/* StabilityEngine: level (energy), peak amplitude and volume (0 when mute) per frame */
JNI(StabilityEngine, initialStabilityJni)(JNIEnv *env, jobject obj) {}
JNI(StabilityEngine, startWithPathJni)(JNIEnv *env, jobject obj, jstring path) {
    Session *s = new_session(env, obj, SE, path, 0);
    s->m1 = method(env, obj, "jniDataCallback", "(FFFI)V");
    start_session(s);
}
JNI(StabilityEngine, stopJni)(JNIEnv *env, jobject obj) { stop_kind(SE); }
JNI(StabilityEngine, destoryEngineJni)(JNIEnv *env, jobject obj) { stop_kind(SE); }

/* SkillEngine: the level per frame while recording to the target */
JNI(SkillEngine, initialSkillEngine)(JNIEnv *env, jobject obj) {}
JNI(SkillEngine, startWithTarget)(JNIEnv *env, jobject obj, jstring target) {
    Session *s = new_session(env, obj, SK, target, 0);
    s->m1 = method(env, obj, "skillApplyGenData", "(F)V");
    start_session(s);
}
JNI(SkillEngine, stop)(JNIEnv *env, jobject obj) { stop_kind(SK); }
JNI(SkillEngine, destoryEngine)(JNIEnv *env, jobject obj) { stop_kind(SK); }

/* TSMainFreEngine: the main frequency per frame (voice range check) */
JNI(TSMainFreEngine, initialMainFreJni)(JNIEnv *env, jobject obj) {}
JNI(TSMainFreEngine, startJni)(JNIEnv *env, jobject obj) {
    Session *s = new_session(env, obj, MF, NULL, 0);
    s->m1 = method(env, obj, "jniDataCallback", "(FFI)V");
    start_session(s);
}
JNI(TSMainFreEngine, stopJni)(JNIEnv *env, jobject obj) { stop_kind(MF); }
JNI(TSMainFreEngine, destoryEngineJni)(JNIEnv *env, jobject obj) { stop_kind(MF); }

/* TSRecorder: records up to the maximum time, reporting time and level every interval */
JNI(TSRecorder, initialRecorderJni)(JNIEnv *env, jobject obj, jfloat interval) {
    if (interval > 0) recInterval = interval;
}
JNI(TSRecorder, recorderWithPathJni)(JNIEnv *env, jobject obj, jstring path, jfloat max) {
    Session *s = new_session(env, obj, REC, path, max);
    s->interval = recInterval;
    s->m1 = method(env, obj, "jni4RecordTime", "(FFF)V");
    s->m2 = method(env, obj, "jni4RecordComplete", "()V");
    start_session(s);
}
JNI(TSRecorder, stopJni)(JNIEnv *env, jobject obj) { stop_kind(REC); }
JNI(TSRecorder, destoryEngineJni)(JNIEnv *env, jobject obj) { stop_kind(REC); }

/* TSAEConfig: the mute check hears the room for CHECK_TIME seconds and reports its loudest frame
 * as the mute dB (relative to full scale); the engines take it as their threshold once it is set
 * back. */
JNI(TSAEConfig, initialCheckEngine)(JNIEnv *env, jobject obj) {}
JNI(TSAEConfig, startCheckMuteDB)(JNIEnv *env, jobject obj, jboolean mic) {
    Session *s = new_session(env, obj, CFG, NULL, CHECK_TIME);
    s->checkMic = mic;
    s->m1 = method(env, obj, "jniCheckTimerCallBack", "(FF)V");
    s->m2 = method(env, obj, "jniCheckMuteResult", "(FI)V");
    start_session(s);
}
JNI(TSAEConfig, stopCheckMuteDB)(JNIEnv *env, jobject obj) { stop_kind(CFG); }
JNI(TSAEConfig, destoryCheckEngine)(JNIEnv *env, jobject obj) { stop_kind(CFG); }
JNIEXPORT void JNICALL Java_com_welrelia_main_TSAEConfig_setAudioEngineIsMic(JNIEnv *env, jclass c, jboolean mic) { isMic = mic; }
JNIEXPORT void JNICALL Java_com_welrelia_main_TSAEConfig_setOutLatency4Engine(JNIEnv *env, jclass c, jint latency) {
    outLatency = latency; /* kept; with nothing played there is no output to line up */
}
JNIEXPORT void JNICALL Java_com_welrelia_main_TSAEConfig_setDeviceMuteDB(JNIEnv *env, jclass c, jfloat db, jboolean mic) {
    muteDB[mic ? 1 : 0] = db + FULL_SCALE_DB;
}
