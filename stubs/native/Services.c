/*
 * libServices: stand-in for the maker's Services library, the Windows service control manager
 * behind com.cisco.util.service.WindowsServiceManager. Each service's state is kept in a small
 * file, $TMPDIR/WindowsServices/<name in lower case> (default /tmp), so that separate runs see it.
 * The host name is taken to be this machine. Start/stop record the state (a service is known
 * from its first start or stop on) and return true; ServiceStatus returns the Windows codes
 * SERVICE_STOPPED (1) or SERVICE_RUNNING (4), 2 for a service never started or stopped (not
 * installed), and -1 for a name that can't be a service name.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SERVICE_STOPPED 1
#define SERVICE_RUNNING 4
#define NOT_INSTALLED 2     /* ERROR_FILE_NOT_FOUND */
#define MAX_NAME 256

/* the state file of the service name, or 0 if the name can't be a service name */
static int statePath(JNIEnv *env, jstring serviceName, char *path, size_t size, char *dir, size_t dsize)
{
    const char *tmp = getenv("TMPDIR");
    const char *name;
    char lower[MAX_NAME + 1];
    size_t i, len;

    if (serviceName == NULL) return 0;
    name = (*env)->GetStringUTFChars(env, serviceName, NULL);
    if (name == NULL) return 0;
    len = strlen(name);
    for (i = 0; i < len && len <= MAX_NAME; i++) {
        if (name[i] == '/' || name[i] == '\\') break;
        lower[i] = (char)tolower((unsigned char)name[i]);
    }
    lower[i] = 0;
    (*env)->ReleaseStringUTFChars(env, serviceName, name);
    if (len == 0 || len > MAX_NAME || i != len || strcmp(lower, ".") == 0 || strcmp(lower, "..") == 0)
        return 0;
    if (tmp == NULL || *tmp == 0) tmp = "/tmp";
    snprintf(dir, dsize, "%s/WindowsServices", tmp);
    snprintf(path, size, "%s/%s", dir, lower);
    return 1;
}

static jboolean setState(JNIEnv *env, jstring serviceName, int state)
{
    char path[4096], dir[4096], tmpPath[4200];
    FILE *f;

    if (!statePath(env, serviceName, path, sizeof(path), dir, sizeof(dir))) return JNI_FALSE;
    if (mkdir(dir, 01777) == 0) chmod(dir, 01777);
    snprintf(tmpPath, sizeof(tmpPath), "%s.%d", path, (int)getpid());
    f = fopen(tmpPath, "w");
    if (f == NULL) return JNI_FALSE;
    fprintf(f, "%d\n", state);
    if (fclose(f) != 0 || rename(tmpPath, path) != 0) {
        unlink(tmpPath);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_cisco_util_service_WindowsServiceManager_StartService(JNIEnv *env, jclass cls, jstring serviceName)
{
    return setState(env, serviceName, SERVICE_RUNNING);
}

JNIEXPORT jboolean JNICALL Java_com_cisco_util_service_WindowsServiceManager_StopService(JNIEnv *env, jclass cls, jstring serviceName)
{
    return setState(env, serviceName, SERVICE_STOPPED);
}

JNIEXPORT jboolean JNICALL Java_com_cisco_util_service_WindowsServiceManager_hostStartService(JNIEnv *env, jclass cls, jstring hostName, jstring serviceName)
{
    return setState(env, serviceName, SERVICE_RUNNING);
}

JNIEXPORT jboolean JNICALL Java_com_cisco_util_service_WindowsServiceManager_hostStopService(JNIEnv *env, jclass cls, jstring hostName, jstring serviceName)
{
    return setState(env, serviceName, SERVICE_STOPPED);
}

JNIEXPORT jint JNICALL Java_com_cisco_util_service_WindowsServiceManager_ServiceStatus(JNIEnv *env, jclass cls, jstring serviceName)
{
    char path[4096], dir[4096];
    FILE *f;
    int state = -1;

    if (!statePath(env, serviceName, path, sizeof(path), dir, sizeof(dir))) return -1;
    f = fopen(path, "r");
    if (f == NULL) return NOT_INSTALLED;
    if (fscanf(f, "%d", &state) != 1) state = -1;
    fclose(f);
    return state;
}
