/*
 * libuogamebox: the app's native signing code, loaded by bridge/JniObject.
 * getSignString signs the request values (sorted and joined by "&" in HttpTask) with the app's key;
 * getCodeString turns UUID + time + UNID into the login code. Both are keyed 64-bit FNV-1a hashes
 * written as hex: the same input gives the same output, a different input a different one.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char SIGN_KEY[] = "uogamebox-sign";
static const char CODE_KEY[] = "uogamebox-code";

static unsigned long long fnv1a(unsigned long long h, const char *s, size_t n) {
    for (size_t i = 0; i < n; i++) {
        h ^= (unsigned char) s[i];
        h *= 1099511628211ULL;
    }
    return h;
}

/* Hashes key + input twice, from two offsets, into 32 hex digits (or the first `digits`). */
static jstring keyed_hash(JNIEnv *env, jstring src, const char *key, int digits, int upper) {
    const char *s = src ? (*env)->GetStringUTFChars(env, src, NULL) : "";
    size_t n = strlen(s);
    unsigned long long a = fnv1a(fnv1a(14695981039346656037ULL, key, strlen(key)), s, n);
    unsigned long long b = fnv1a(fnv1a(a ^ 0x9E3779B97F4A7C15ULL, s, n), key, strlen(key));
    if (src) (*env)->ReleaseStringUTFChars(env, src, s);
    char out[33];
    snprintf(out, sizeof out, upper ? "%016llX%016llX" : "%016llx%016llx", a, b);
    out[digits] = '\0';
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_sylevik_zcgame_wzzc_bridge_JniObject_getSignString(JNIEnv *env, jclass cls, jstring src) {
    return keyed_hash(env, src, SIGN_KEY, 32, 0);
}

JNIEXPORT jstring JNICALL
Java_com_sylevik_zcgame_wzzc_bridge_JniObject_getCodeString(JNIEnv *env, jclass cls, jstring src) {
    return keyed_hash(env, src, CODE_KEY, 16, 1);
}
