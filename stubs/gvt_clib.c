/*
 * Stand-in for the game's native library gvt_clib, which is the whole game engine and renderer
 * and is not rebuilt here. It has every native method of BtlPachi, gvtGLRenderer and SndNvIf and
 * plays the engine's part towards the Java code: it keeps what it is given, opens dat.bin on the
 * first pass, starts the BGM when the game starts, plays an effect on a tap, asks to quit on Back
 * and hands its queued sound commands to SndNvIf. It draws nothing.
 * nv07 and nv08 return a neutral placeholder that names the id.
 * Every call is written to a log that the tests read through GvtClib.calls().
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(cls, name) Java_jp_gr_java_1conf_gigavitts_BtlPachi_##cls##_##name
#define CODES "jp/gr/java_conf/gigavitts/BtlPachi/MessageCodes"

static char callLog[65536];
static size_t logLen;

static jint cmdQueue[255];
static int cmdCount;

static jint lastStatus, lastTouch, lastTouch1;

static void logCall(const char *fmt, ...)
{
	char line[512];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	if (n < 0) return;
	if ((size_t)n >= sizeof line) n = sizeof line - 1;
	if (logLen + n + 1 >= sizeof callLog) logLen = 0;
	memcpy(callLog + logLen, line, n);
	logLen += n;
	callLog[logLen++] = ' ';
	callLog[logLen] = 0;
}

/* Queues one sound command; a command that does not fit is dropped whole. */
static void queueCommand(const jint *words, int n)
{
	if (cmdCount + n > (int)(sizeof cmdQueue / sizeof cmdQueue[0])) return;
	memcpy(cmdQueue + cmdCount, words, n * sizeof(jint));
	cmdCount += n;
}

static void logString(JNIEnv *env, const char *name, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	logCall("%s(%s)", name, c ? c : "null");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* ---- BtlPachi ---- */

JNIEXPORT void JNICALL FN(BtlPachi, nv00)(JNIEnv *env, jclass cls, jstring langFlag, jint largeScreen,
		jint versionCode, jstring versionName, jlong deviceHash, jint sdkVersion)
{
	const char *lang = langFlag ? (*env)->GetStringUTFChars(env, langFlag, NULL) : NULL;
	const char *ver = versionName ? (*env)->GetStringUTFChars(env, versionName, NULL) : NULL;
	logCall("nv00(%s,%d,%d,%s,%lld,%d)", lang ? lang : "null", largeScreen, versionCode,
			ver ? ver : "null", (long long)deviceHash, sdkVersion);
	if (lang) (*env)->ReleaseStringUTFChars(env, langFlag, lang);
	if (ver) (*env)->ReleaseStringUTFChars(env, versionName, ver);
}

/* First-pass start: 0 when the engine's data opens, else 1. */
JNIEXPORT jint JNICALL FN(BtlPachi, nv01)(JNIEnv *env, jclass cls, jstring filesDir, jstring a, jstring b)
{
	char path[4096];
	const char *dir = (*env)->GetStringUTFChars(env, filesDir, NULL);
	snprintf(path, sizeof path, "%sdat.bin", dir);
	(*env)->ReleaseStringUTFChars(env, filesDir, dir);

	FILE *f = fopen(path, "rb");
	jint sts = f ? 0 : 1;
	if (f) fclose(f);
	logCall("nv01(%s)=%d", path, sts);
	return sts;
}

JNIEXPORT void JNICALL FN(BtlPachi, nv02)(JNIEnv *env, jclass cls) { logCall("nv02()"); }
JNIEXPORT void JNICALL FN(BtlPachi, nv03)(JNIEnv *env, jclass cls) { logCall("nv03()"); }
JNIEXPORT void JNICALL FN(BtlPachi, nv04)(JNIEnv *env, jclass cls) { logCall("nv04()"); }
JNIEXPORT void JNICALL FN(BtlPachi, nv05)(JNIEnv *env, jclass cls) { logCall("nv05()"); }

static jstring placeholder(JNIEnv *env, const char *name, jint id)
{
	char text[32];
	snprintf(text, sizeof text, "%s:%d", name, id);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL FN(BtlPachi, nv07)(JNIEnv *env, jclass cls, jint id) { return placeholder(env, "nv07", id); }
JNIEXPORT jstring JNICALL FN(BtlPachi, nv08)(JNIEnv *env, jclass cls, jint id) { return placeholder(env, "nv08", id); }

JNIEXPORT void JNICALL FN(BtlPachi, nv09)(JNIEnv *env, jclass cls, jfloat density, jint width, jint height)
{
	logCall("nv09(%g,%d,%d)", density, width, height);
}

JNIEXPORT void JNICALL FN(BtlPachi, nv10)(JNIEnv *env, jclass cls, jint eventCode)
{
	logCall("nv10(%d)", eventCode);
}

/* ---- gvtGLRenderer ---- */

/* The game starts with nothing pressed: BGM sound 1 on track 0, looping (101: track, sound, loop). */
JNIEXPORT void JNICALL FN(gvtGLRenderer, nv10)(JNIEnv *env, jobject self, jstring filesDir, jint unpackState)
{
	static const jint playBgm[] = { 101, 0, 1, 1 };
	logString(env, "nv10", filesDir);
	lastStatus = lastTouch = lastTouch1 = 0;
	queueCommand(playBgm, 4);
}

JNIEXPORT void JNICALL FN(gvtGLRenderer, nv11)(JNIEnv *env, jobject self, jint w, jint h)
{
	logCall("nv11(%d,%d)", w, h);
}

JNIEXPORT void JNICALL FN(gvtGLRenderer, nv12)(JNIEnv *env, jobject self, jint frameState, jint status,
		jint touch, jint x0, jint y0, jint touch1, jint x1, jint y1, jint speed)
{
	/* 201: tag, effect, left and right volume in thousandths, state */
	static const jint playSe[] = { 201, 1, 1, 1000, 1000, 0 };

	logCall("nv12(%d,%d,%d,%d,%d,%d,%d,%d,%d)", frameState, status, touch, x0, y0, touch1, x1, y1, speed);

	if ((status & 4) && !(lastStatus & 4)) {
		jclass codes = (*env)->FindClass(env, CODES);
		jint quit = (*env)->GetStaticIntField(env, codes, (*env)->GetStaticFieldID(env, codes, "CONFIRM_QUIT", "I"));
		jclass cls = (*env)->GetObjectClass(env, self);
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "vn06", "(III)V"), quit, 0, 0);
	}
	if ((touch == 1 && lastTouch == 0) || (touch1 == 1 && lastTouch1 == 0)) {
		queueCommand(playSe, 6);
	}
	lastStatus = status;
	lastTouch = touch;
	lastTouch1 = touch1;
}

/* ---- SndNvIf ---- */

JNIEXPORT jint JNICALL FN(SndNvIf, NvInitCmdLst)(JNIEnv *env, jclass cls)
{
	cmdCount = 0;
	return 0;
}

/* Message 0 with parameter 0 is a reset; other messages are kept in the log. */
JNIEXPORT jint JNICALL FN(SndNvIf, NvSendMsg)(JNIEnv *env, jclass cls, jint code, jint param)
{
	logCall("NvSendMsg(%d,%d)", code, param);
	if (code == 0 && param == 0) cmdCount = 0;
	return 0;
}

/* buf[0] is 1 plus the number of queued words, which follow it; the queue is then empty. */
JNIEXPORT void JNICALL FN(SndNvIf, NvGetCmdListNum)(JNIEnv *env, jclass cls, jintArray buf)
{
	jint len = 1 + cmdCount;
	(*env)->SetIntArrayRegion(env, buf, 0, 1, &len);
	(*env)->SetIntArrayRegion(env, buf, 1, cmdCount, cmdQueue);
	cmdCount = 0;
}

/* ---- for the tests: the calls made since the last read ---- */

JNIEXPORT jstring JNICALL FN(GvtClib, calls)(JNIEnv *env, jclass cls)
{
	jstring s = (*env)->NewStringUTF(env, callLog);
	logLen = 0;
	callLog[0] = 0;
	return s;
}
