/*
 * Stand-in for the native library mydnssd-so (libmydnssd-so.so), the mDNS finder behind
 * com.beltenor.mdns.EquipmentFindJni, which no one can have. It has the native methods the class
 * declares and calls back the Java methods the class names; the mDNS work itself is handed on to
 * JmDNS through the Java class standin.mydnssd.JmDNSFinder (stubs/java).
 *
 * Built by the Maven build with gcc and the JDK's JNI headers:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libmydnssd-so.so mydnssd.c
 */
#include <jni.h>
#include <stddef.h>

/* The DNS-SD type the finder browses. */
#define IGRS_TYPE "_igrs._tcp.local."

#define STRING "Ljava/lang/String;"
#define DEVICE_SIG "(" STRING STRING STRING STRING STRING ")V"

/* The JmDNSFinder at work, the service it reports to and the service's two report methods. */
static jobject finder;
static jobject service;
static jmethodID online;
static jmethodID offline;

/* Drops a pending Java exception; returns 1 when there was one. */
static int failed(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

static void report(JNIEnv *env, jmethodID method, jstring name, jstring ip, jstring port, jstring type,
		jstring info)
{
	if (service != NULL && method != NULL) {
		(*env)->CallVoidMethod(env, service, method, name, ip, port, type, info);
		failed(env);
	}
}

/* JmDNSFinder.found: a device of the browsed type was resolved. */
static void found(JNIEnv *env, jobject self, jstring name, jstring ip, jstring port, jstring type,
		jstring info)
{
	report(env, online, name, ip, port, type, info);
}

/* JmDNSFinder.lost: a device of the browsed type left. */
static void lost(JNIEnv *env, jobject self, jstring name, jstring ip, jstring port, jstring type,
		jstring info)
{
	report(env, offline, name, ip, port, type, info);
}

static JNINativeMethod finderNatives[] = {
	{ "found", DEVICE_SIG, (void *) found },
	{ "lost", DEVICE_SIG, (void *) lost },
};

/* Calls a method of the finder that takes and returns nothing. */
static void finderCall(JNIEnv *env, const char *name)
{
	jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, finder), name, "()V");
	if (method != NULL) {
		(*env)->CallVoidMethod(env, finder, method);
	}
	failed(env);
}

JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsSetPidPath(JNIEnv *env, jobject thiz,
		jstring pidPath, jstring delPath)
{
	return 0;
}

/* Starts mDNS; nonzero when it runs. */
JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsStart(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->FindClass(env, "standin/mydnssd/JmDNSFinder");
	if (failed(env) || cls == NULL) {
		return 0;
	}
	jint bound = (*env)->RegisterNatives(env, cls, finderNatives, 2);
	if (failed(env) || bound != 0) {
		return 0;
	}
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	jobject created = init == NULL ? NULL : (*env)->NewObject(env, cls, init);
	if (failed(env) || created == NULL) {
		return 0;
	}
	if (finder != NULL) {
		finderCall(env, "close");
		(*env)->DeleteGlobalRef(env, finder);
	}
	finder = (*env)->NewGlobalRef(env, created);
	return 1;
}

/* Browses the IGRS type; each device found or lost is reported to the methods callok and callno. */
JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsBrowseDevice(JNIEnv *env, jobject thiz,
		jstring callok, jstring callno)
{
	if (finder == NULL) {
		return -1;
	}
	jclass cls = (*env)->GetObjectClass(env, thiz);
	const char *ok = (*env)->GetStringUTFChars(env, callok, NULL);
	const char *no = (*env)->GetStringUTFChars(env, callno, NULL);
	jmethodID up = (*env)->GetMethodID(env, cls, ok, DEVICE_SIG);
	jmethodID down = up == NULL ? NULL : (*env)->GetMethodID(env, cls, no, DEVICE_SIG);
	(*env)->ReleaseStringUTFChars(env, callok, ok);
	(*env)->ReleaseStringUTFChars(env, callno, no);
	if (failed(env) || down == NULL) {
		return -1;
	}
	if (service != NULL) {
		(*env)->DeleteGlobalRef(env, service);
	}
	service = (*env)->NewGlobalRef(env, thiz);
	online = up;
	offline = down;

	jmethodID browse = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, finder), "browse",
			"(" STRING ")V");
	if (failed(env) || browse == NULL) {
		return -1;
	}
	(*env)->CallVoidMethod(env, finder, browse, (*env)->NewStringUTF(env, IGRS_TYPE));
	return failed(env) ? -1 : 0;
}

/* Announces this device; the name it got is reported to the method named by message. */
JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsRegisterDevice(JNIEnv *env, jobject thiz,
		jstring servicename, jstring type, jstring nick, jstring port, jstring registype, jstring message)
{
	if (finder == NULL) {
		return -1;
	}
	jmethodID reg = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, finder), "register",
			"(" STRING STRING STRING STRING STRING ")" STRING);
	if (failed(env) || reg == NULL) {
		return -1;
	}
	jobject name = (*env)->CallObjectMethod(env, finder, reg, servicename, type, nick, port, registype);
	if (failed(env)) {
		return -1;
	}
	const char *back = (*env)->GetStringUTFChars(env, message, NULL);
	jmethodID told = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), back, "(" STRING ")V");
	(*env)->ReleaseStringUTFChars(env, message, back);
	if (failed(env) || told == NULL) {
		return -1;
	}
	(*env)->CallVoidMethod(env, thiz, told, name);
	return failed(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsUnRegisterDevice(JNIEnv *env, jobject thiz)
{
	if (finder == NULL) {
		return -1;
	}
	finderCall(env, "unregister");
	return 0;
}

/* Positive while mDNS runs. */
JNIEXPORT jint JNICALL Java_com_beltenor_mdns_EquipmentFindJni_igrsIsRunning(JNIEnv *env, jobject thiz)
{
	return finder != NULL ? 1 : 0;
}
