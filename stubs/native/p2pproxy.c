/*
 * Stand-in for the native P2P relay client behind com.beltenor.p2pproxy (libp2pproxy.so), which no
 * one can have. It has the native methods of JP2PProxy and JP2PConnection that the code calls, and
 * calls back the connection listener as the library does; the signalling and relay work itself is
 * handed on to the Java class standin.p2p.RelayClient (stubs/java).
 *
 * Built by the Maven build with gcc and the JDK's JNI headers:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libp2pproxy.so p2pproxy.c
 */
#include <jni.h>
#include <stddef.h>

#define STRING "Ljava/lang/String;"
#define PROXY "Lcom/beltenor/p2pproxy/JP2PProxy;"
#define CONNECTION "Lcom/beltenor/p2pproxy/JP2PConnection;"
#define LISTENER "Lcom/beltenor/p2pproxy/JP2PConnectionListener;"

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

/* The handle the object holds in its private field adapter. */
static jlong adapter(JNIEnv *env, jobject thiz)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "adapter", "J");
	return field == NULL ? 0 : (*env)->GetLongField(env, thiz, field);
}

/* A static method of RelayClient, or NULL with the class in *cls. */
static jmethodID client(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "standin/p2p/RelayClient");
	jmethodID method = *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
	return failed(env) ? NULL : method;
}

/* Calls RelayClient.name(handle, thiz), which returns nothing. */
static void pass(JNIEnv *env, jobject thiz, const char *name, const char *sig)
{
	jclass cls;
	jmethodID method = client(env, &cls, name, sig);
	if (method != NULL) {
		(*env)->CallStaticVoidMethod(env, cls, method, adapter(env, thiz), thiz);
		failed(env);
	}
}

/* RelayClient.name(handle): an int, 0 when it fails. */
static jint number(JNIEnv *env, jobject thiz, const char *name)
{
	jclass cls;
	jmethodID method = client(env, &cls, name, "(J)I");
	if (method == NULL) {
		return 0;
	}
	jint value = (*env)->CallStaticIntMethod(env, cls, method, adapter(env, thiz));
	return failed(env) ? 0 : value;
}

/* Calls the connection's listener: onConnect, or onDisconnect with the reason. */
static void tell(JNIEnv *env, jobject conn, int connected, jint reason)
{
	jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, conn), "listener", LISTENER);
	jobject listener = field == NULL ? NULL : (*env)->GetObjectField(env, conn, field);
	if (failed(env) || listener == NULL) {
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, listener);
	if (connected) {
		jmethodID method = (*env)->GetMethodID(env, cls, "onConnect", "(" CONNECTION ")V");
		if (method != NULL) {
			(*env)->CallVoidMethod(env, listener, method, conn);
		}
	} else {
		jmethodID method = (*env)->GetMethodID(env, cls, "onDisconnect", "(" CONNECTION "I)V");
		if (method != NULL) {
			(*env)->CallVoidMethod(env, listener, method, conn, reason);
		}
	}
	failed(env);
}

/* RelayClient.opened: the relay for the connection is up. */
static void opened(JNIEnv *env, jclass cls, jobject conn)
{
	tell(env, conn, 1, 0);
}

/* RelayClient.closed: the relay for the connection could not be made, or ended. */
static void closed(JNIEnv *env, jclass cls, jobject conn, jint reason)
{
	tell(env, conn, 0, reason);
}

static JNINativeMethod clientNatives[] = {
	{ "opened", "(" CONNECTION ")V", (void *) opened },
	{ "closed", "(" CONNECTION "I)V", (void *) closed },
};

JNIEXPORT jlong JNICALL Java_com_beltenor_p2pproxy_JP2PProxy_createNativeInstance(JNIEnv *env, jobject thiz)
{
	jclass cls;
	jmethodID create = client(env, &cls, "create", "()J");
	if (create == NULL || (*env)->RegisterNatives(env, cls, clientNatives, 2) != 0) {
		failed(env);
		return 0;
	}
	jlong handle = (*env)->CallStaticLongMethod(env, cls, create);
	return failed(env) ? 0 : handle;
}

/* Reads the signalling server and the user from the settings' fields. */
JNIEXPORT void JNICALL Java_com_beltenor_p2pproxy_JP2PProxy_setSettings(JNIEnv *env, jobject thiz, jobject settings)
{
	jclass cls;
	jmethodID set = client(env, &cls, "settings", "(J" STRING STRING STRING STRING "I)V");
	if (set == NULL || settings == NULL) {
		return;
	}
	jclass type = (*env)->GetObjectClass(env, settings);
	const char *names[] = { "jid", "pass", "resource", "server" };
	jobject values[4];
	for (int i = 0; i < 4; i++) {
		jfieldID field = (*env)->GetFieldID(env, type, names[i], STRING);
		if (failed(env) || field == NULL) {
			return;
		}
		values[i] = (*env)->GetObjectField(env, settings, field);
	}
	jfieldID port = (*env)->GetFieldID(env, type, "port", "I");
	if (failed(env) || port == NULL) {
		return;
	}
	(*env)->CallStaticVoidMethod(env, cls, set, adapter(env, thiz), values[0], values[1], values[2], values[3],
			(*env)->GetIntField(env, settings, port));
	failed(env);
}

JNIEXPORT void JNICALL Java_com_beltenor_p2pproxy_JP2PProxy_connect(JNIEnv *env, jobject thiz)
{
	pass(env, thiz, "connect", "(J" PROXY ")V");
}

JNIEXPORT jint JNICALL Java_com_beltenor_p2pproxy_JP2PProxy_getState(JNIEnv *env, jobject thiz)
{
	return number(env, thiz, "state");
}

/* Builds the JP2PConnection through its private constructor, holding the channel's handle. */
JNIEXPORT jobject JNICALL Java_com_beltenor_p2pproxy_JP2PProxy_createConnection(JNIEnv *env, jobject thiz,
		jstring peerJid, jstring targetIp, jint targetPort, jint type)
{
	jclass cls;
	jmethodID channel = client(env, &cls, "channel", "(J" STRING STRING "II)J");
	jclass connection = (*env)->FindClass(env, "com/beltenor/p2pproxy/JP2PConnection");
	if (failed(env) || channel == NULL || connection == NULL) {
		return NULL;
	}
	jlong handle = (*env)->CallStaticLongMethod(env, cls, channel, adapter(env, thiz), peerJid, targetIp,
			targetPort, type);
	jmethodID init = (*env)->GetMethodID(env, connection, "<init>", "()V");
	jfieldID field = (*env)->GetFieldID(env, connection, "adapter", "J");
	if (failed(env) || handle == 0 || init == NULL || field == NULL) {
		return NULL;
	}
	jobject conn = (*env)->NewObject(env, connection, init);
	if (failed(env) || conn == NULL) {
		return NULL;
	}
	(*env)->SetLongField(env, conn, field, handle);
	return conn;
}

/* Asks the relay for the channel; the listener hears the outcome later. */
JNIEXPORT void JNICALL Java_com_beltenor_p2pproxy_JP2PConnection_connect(JNIEnv *env, jobject thiz)
{
	pass(env, thiz, "open", "(J" CONNECTION ")V");
}

JNIEXPORT jstring JNICALL Java_com_beltenor_p2pproxy_JP2PConnection_relayIp(JNIEnv *env, jobject thiz)
{
	jclass cls;
	jmethodID ip = client(env, &cls, "relayIp", "(J)" STRING);
	if (ip == NULL) {
		return NULL;
	}
	jobject value = (*env)->CallStaticObjectMethod(env, cls, ip, adapter(env, thiz));
	return failed(env) ? NULL : (jstring) value;
}

JNIEXPORT jint JNICALL Java_com_beltenor_p2pproxy_JP2PConnection_relayPort(JNIEnv *env, jobject thiz)
{
	return number(env, thiz, "relayPort");
}
