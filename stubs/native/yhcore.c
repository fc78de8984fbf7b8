/*
 * Stand-in for the native library "yhcore" behind com.yh.sdk.intl.jni.YHCoreJNI. It holds no keys:
 * getAppId and getAppKey (the only ones called) return an empty string. Requests whose x-yh-appid
 * is the native id (time service, SDK log and analytics upload) therefore carry an empty app id
 * and "Authorization: YH null", since there is no key to sign them with.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAppId(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAppKey(JNIEnv *env, jclass clazz) { return empty(env); }
