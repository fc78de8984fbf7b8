/*
 * Stand-in for the native library "yhcore" behind com.yh.sdk.intl.jni.YHCoreJNI. It holds no keys:
 * every getter returns an empty string, so the SDK uses the app id and key the game configures.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAppId(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAppKey(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAliKeyId(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAliKey(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAwsKeyId(JNIEnv *env, jclass clazz) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_yh_sdk_intl_jni_YHCoreJNI_getAwsKey(JNIEnv *env, jclass clazz) { return empty(env); }
