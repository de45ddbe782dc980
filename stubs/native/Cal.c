/*
 * libCal: stand-in for the maker's Cal library (the password encryption behind
 * com.cisco.util.password.CCMPasswordUtil), which is not available. getPassword returns a
 * one-way digest instead: SHA-256 of the user ID, a zero byte and the password (UTF-8), taken
 * with the JDK's MessageDigest, so the same input always gives the same bytes.
 */
#include <jni.h>

static jbyteArray utf8(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray)(*env)->CallObjectMethod(env, s, mid, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray JNICALL Java_com_cisco_util_password_CCMPasswordUtil_getPassword
    (JNIEnv *env, jobject self, jstring userID, jstring plainTxtPassword)
{
    jclass mdClass;
    jobject md;
    jmethodID getInstance, updateBytes, updateByte, digest;
    jbyteArray user, password;

    if (userID == NULL || plainTxtPassword == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"),
                         userID == NULL ? "userID" : "plainTxtPassword");
        return NULL;
    }
    mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    if (mdClass == NULL) return NULL;
    getInstance = (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    updateBytes = (*env)->GetMethodID(env, mdClass, "update", "([B)V");
    updateByte = (*env)->GetMethodID(env, mdClass, "update", "(B)V");
    digest = (*env)->GetMethodID(env, mdClass, "digest", "()[B");
    md = (*env)->CallStaticObjectMethod(env, mdClass, getInstance, (*env)->NewStringUTF(env, "SHA-256"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    user = utf8(env, userID);
    if ((*env)->ExceptionCheck(env)) return NULL;
    password = utf8(env, plainTxtPassword);
    if ((*env)->ExceptionCheck(env)) return NULL;
    (*env)->CallVoidMethod(env, md, updateBytes, user);
    (*env)->CallVoidMethod(env, md, updateByte, (jbyte)0);
    (*env)->CallVoidMethod(env, md, updateBytes, password);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jbyteArray)(*env)->CallObjectMethod(env, md, digest);
}
