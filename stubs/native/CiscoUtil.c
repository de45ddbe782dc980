/*
 * libCiscoUtil: stand-in for the maker's CiscoUtil native library (Windows/Linux JNI helpers),
 * which is not available. Linux does the real work where it can:
 *  - com.cisco.lang.Runtime: dumpThreads0 sends SIGQUIT to this JVM, which prints its thread
 *    dump to stdout (the Linux form of Ctrl-Break); nGetCurrentProcessId is getpid().
 *  - com.cisco.io.DnotifyEventListenerThread: directory change notification with inotify; the
 *    "fd" of a watched directory is its inotify watch descriptor.
 *  - com.cisco.io.FileSystem.getLastModifiedUser0: the user name of the file's owner.
 *  - com.cisco.util.EnvironmentProperties: this process's environment (an empty value removes the
 *    variable, as the Windows putenv does).
 *  - com.cisco.util.NativeLockAccessor: named read/write locks shared by all processes of this
 *    machine, as flock() locks on /tmp/CiscoUtil-locks/<lockName>.lock (many readers or one
 *    writer per name; each jobjId and lock type holds its own open file).
 * Windows network shares get a plain stand-in: the host is this machine.
 *  - com.cisco.util.system.CheckFolderValid.getFolderValid: 0 if the path exists, else 67.
 *  - com.cisco.util.system.WinRemoteConnection.getIps: the host's addresses, comma separated;
 *    auth_status: 0 if the host is an address of this machine, else 67 (the network name cannot
 *    be found). User and password are not checked.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <netdb.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <pwd.h>
#include <signal.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/inotify.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

extern char **environ;

/* ---------- strings in the platform encoding ---------- */

/* malloc'd bytes of s in the default charset (String.getBytes()), or NULL */
static char *toBytes(JNIEnv *env, jstring s)
{
    jclass cls;
    jmethodID mid;
    jbyteArray arr;
    jsize len;
    char *buf;

    if (s == NULL) return NULL;
    cls = (*env)->GetObjectClass(env, s);
    mid = (*env)->GetMethodID(env, cls, "getBytes", "()[B");
    arr = (jbyteArray)(*env)->CallObjectMethod(env, s, mid);
    if (arr == NULL || (*env)->ExceptionCheck(env)) return NULL;
    len = (*env)->GetArrayLength(env, arr);
    buf = malloc(len + 1);
    if (buf == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, arr, 0, len, (jbyte *)buf);
    buf[len] = 0;
    (*env)->DeleteLocalRef(env, arr);
    return buf;
}

/* new String(bytes) in the default charset */
static jstring fromBytes(JNIEnv *env, const char *s)
{
    jclass cls;
    jmethodID mid;
    jbyteArray arr;
    jsize len = (jsize)strlen(s);
    jstring str;

    arr = (*env)->NewByteArray(env, len);
    if (arr == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *)s);
    cls = (*env)->FindClass(env, "java/lang/String");
    mid = (*env)->GetMethodID(env, cls, "<init>", "([B)V");
    str = (jstring)(*env)->NewObject(env, cls, mid, arr);
    (*env)->DeleteLocalRef(env, arr);
    return str;
}

/* ---------- com.cisco.lang.Runtime ---------- */

JNIEXPORT jint JNICALL Java_com_cisco_lang_Runtime_dumpThreads0(JNIEnv *env, jclass cls)
{
    struct sigaction sa;

    /* without the JVM's handler (-Xrs) SIGQUIT would end the process */
    if (sigaction(SIGQUIT, NULL, &sa) != 0) return errno;
    if (sa.sa_handler == SIG_DFL || sa.sa_handler == SIG_IGN) return ENOTSUP;
    if (kill(getpid(), SIGQUIT) != 0) return errno;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cisco_lang_Runtime_nGetCurrentProcessId(JNIEnv *env, jclass cls)
{
    return (jint)getpid();
}

/* ---------- com.cisco.io.DnotifyEventListenerThread ---------- */

#define WATCH_MASK (IN_CREATE | IN_DELETE | IN_MODIFY | IN_ATTRIB | IN_CLOSE_WRITE | \
                    IN_MOVED_FROM | IN_MOVED_TO | IN_DELETE_SELF | IN_MOVE_SELF)

static pthread_mutex_t notifyMutex = PTHREAD_MUTEX_INITIALIZER;
static int notifyFd = -1;
static volatile int lastEventWd = -1;
/* watch descriptors of the last read, one entry per directory, handed out by nextEvent0 */
static int pendingWd[256];
static int pendingCount = 0;
static int pendingNext = 0;

static int initNotify(void)
{
    pthread_mutex_lock(&notifyMutex);
    if (notifyFd < 0) notifyFd = inotify_init1(IN_CLOEXEC);
    pthread_mutex_unlock(&notifyMutex);
    return notifyFd;
}

JNIEXPORT jboolean JNICALL Java_com_cisco_io_DnotifyEventListenerThread_supportsMonitoring0(JNIEnv *env, jclass cls)
{
    return initNotify() >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_cisco_io_DnotifyEventListenerThread_init0(JNIEnv *env, jobject obj)
{
    return initNotify();
}

JNIEXPORT jint JNICALL Java_com_cisco_io_DnotifyEventListenerThread_addMonitor0(JNIEnv *env, jobject obj, jstring dirPath)
{
    char *path;
    int wd;

    if (initNotify() < 0) return -1;
    path = toBytes(env, dirPath);
    if (path == NULL) return -1;
    wd = inotify_add_watch(notifyFd, path, WATCH_MASK);
    free(path);
    return wd;
}

/* Blocks until a watched directory changes and returns its watch descriptor. */
JNIEXPORT jint JNICALL Java_com_cisco_io_DnotifyEventListenerThread_nextEvent0(JNIEnv *env, jobject obj)
{
    char buf[8192] __attribute__((aligned(__alignof__(struct inotify_event))));
    ssize_t n;
    char *p;
    int i, wd;

    if (pendingNext >= pendingCount) {
        if (initNotify() < 0) { sleep(1); return -1; }
        do {
            n = read(notifyFd, buf, sizeof(buf));
        } while (n < 0 && errno == EINTR);
        if (n <= 0) { sleep(1); return -1; }
        pendingCount = pendingNext = 0;
        for (p = buf; p < buf + n; p += sizeof(struct inotify_event) + ((struct inotify_event *)p)->len) {
            wd = ((struct inotify_event *)p)->wd;
            for (i = 0; i < pendingCount && pendingWd[i] != wd; i++) ;
            if (i == pendingCount && pendingCount < 256) pendingWd[pendingCount++] = wd;
        }
    }
    lastEventWd = pendingWd[pendingNext++];
    return lastEventWd;
}

JNIEXPORT jint JNICALL Java_com_cisco_io_DnotifyEventListenerThread_getLastEventFd0(JNIEnv *env, jobject obj)
{
    return lastEventWd;
}

/* ---------- com.cisco.io.FileSystem ---------- */

JNIEXPORT jstring JNICALL Java_com_cisco_io_FileSystem_getLastModifiedUser0(JNIEnv *env, jclass cls, jstring path, jboolean isDirectory)
{
    char *p = toBytes(env, path);
    struct stat st;
    struct passwd pw, *res = NULL;
    char buf[4096], uid[32];
    int rc;

    if (p == NULL) return NULL;
    rc = stat(p, &st);
    free(p);
    if (rc != 0) return NULL;
    if (getpwuid_r(st.st_uid, &pw, buf, sizeof(buf), &res) == 0 && res != NULL)
        return fromBytes(env, res->pw_name);
    snprintf(uid, sizeof(uid), "%lu", (unsigned long)st.st_uid);
    return fromBytes(env, uid);
}

/* ---------- com.cisco.util.EnvironmentProperties ---------- */

JNIEXPORT jint JNICALL Java_com_cisco_util_EnvironmentProperties_environSize(JNIEnv *env, jclass cls)
{
    int n = 0;
    while (environ[n] != NULL) n++;
    return n;
}

/* fills env[i] = { name, value } for as many variables as both hold */
JNIEXPORT void JNICALL Java_com_cisco_util_EnvironmentProperties_environ(JNIEnv *env, jclass cls, jobjectArray rows)
{
    jsize len = (*env)->GetArrayLength(env, rows);
    jsize i;

    for (i = 0; i < len && environ[i] != NULL; i++) {
        jobjectArray row = (jobjectArray)(*env)->GetObjectArrayElement(env, rows, i);
        char *entry = strdup(environ[i]);
        char *eq;
        jstring name, value;

        if (row == NULL || entry == NULL) { free(entry); continue; }
        eq = strchr(entry, '=');
        if (eq != NULL) *eq = 0;
        name = fromBytes(env, entry);
        value = fromBytes(env, eq != NULL ? eq + 1 : "");
        free(entry);
        if (name == NULL || value == NULL) return;
        (*env)->SetObjectArrayElement(env, row, 0, name);
        (*env)->SetObjectArrayElement(env, row, 1, value);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, value);
        (*env)->DeleteLocalRef(env, row);
    }
}

JNIEXPORT jstring JNICALL Java_com_cisco_util_EnvironmentProperties_getenv(JNIEnv *env, jclass cls, jstring name)
{
    char *n = toBytes(env, name);
    char *v;
    jstring result = NULL;

    if (n == NULL) return NULL;
    v = getenv(n);
    if (v != NULL) result = fromBytes(env, v);
    free(n);
    return result;
}

JNIEXPORT void JNICALL Java_com_cisco_util_EnvironmentProperties_putenv(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    char *n = toBytes(env, name);
    char *v = toBytes(env, value);

    if (n != NULL && *n != 0 && strchr(n, '=') == NULL) {
        if (v == NULL || *v == 0) unsetenv(n);
        else setenv(n, v, 1);
    }
    free(n);
    free(v);
}

/* ---------- com.cisco.util.NativeLockAccessor ---------- */

/* result codes, as NativeLockAccessor: primary * CODEC + secondary */
#define CODEC 1000000LL
#define NL_TRUE 100LL
#define NL_FALSE 101LL
#define NLE_INVALID_LOCK_NAME 2LL
#define NLE_OTHERS 1LL
#define LOCK_DIR "/tmp/CiscoUtil-locks"
#define MAX_LOCK_NAME 250   /* <name>.lock must fit a file name */

typedef struct LockEntry {
    char *jobjId;
    char *lockName;
    char type;              /* 'r' or 'w' */
    int fd;                 /* open lock file, flock()ed while count > 0 */
    int count;
    struct LockEntry *next;
} LockEntry;

static pthread_mutex_t lockMutex = PTHREAD_MUTEX_INITIALIZER;
static LockEntry *lockEntries = NULL;

static void nativeLog(JNIEnv *env, jobject self, jboolean enableLog, const char *fmt, ...)
{
    char msg[1024];
    va_list ap;
    jclass cls;
    jmethodID mid;
    jstring s;

    if (!enableLog) return;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof(msg), fmt, ap);
    va_end(ap);
    cls = (*env)->GetObjectClass(env, self);
    mid = (*env)->GetMethodID(env, cls, "nativeLog", "(Ljava/lang/String;)V");
    if (mid == NULL) { (*env)->ExceptionClear(env); return; }
    s = (*env)->NewStringUTF(env, msg);
    if (s == NULL) return;
    (*env)->CallVoidMethod(env, self, mid, s);
    (*env)->DeleteLocalRef(env, s);
}

/* the entry of (jobjId, lockName, type); created with its lock file opened when create is set */
static LockEntry *findEntry(const char *jobjId, const char *lockName, char type, int create, int *err)
{
    LockEntry *e;
    char path[sizeof(LOCK_DIR) + MAX_LOCK_NAME + 8];
    int fd;

    for (e = lockEntries; e != NULL; e = e->next)
        if (e->type == type && strcmp(e->jobjId, jobjId) == 0 && strcmp(e->lockName, lockName) == 0)
            return e;
    if (!create) return NULL;
    if (mkdir(LOCK_DIR, 01777) == 0) chmod(LOCK_DIR, 01777);
    snprintf(path, sizeof(path), "%s/%s.lock", LOCK_DIR, lockName);
    fd = open(path, O_RDWR | O_CREAT | O_CLOEXEC, 0666);
    if (fd < 0) { *err = errno; return NULL; }
    fchmod(fd, 0666);
    e = calloc(1, sizeof(LockEntry));
    if (e == NULL) { close(fd); *err = ENOMEM; return NULL; }
    e->jobjId = strdup(jobjId);
    e->lockName = strdup(lockName);
    e->type = type;
    e->fd = fd;
    e->next = lockEntries;
    lockEntries = e;
    return e;
}

/* timeout < 0: wait as long as it takes */
static jlong acquireLock(JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName,
                         jboolean enableLog, char type, jlong timeout)
{
    const char *id = (*env)->GetStringUTFChars(env, jobjId, NULL);
    const char *req = (*env)->GetStringUTFChars(env, requesterId, NULL);
    const char *name = (*env)->GetStringUTFChars(env, lockName, NULL);
    const char *what = (type == 'r') ? "read" : "write";
    LockEntry *e;
    int err = 0, rc, fd = -1;
    jlong result;

    nativeLog(env, self, enableLog, "acquire %s lock %s for %s (%s), timeout %lld", what, name, req, id, (long long)timeout);
    if (strlen(name) > MAX_LOCK_NAME) {
        result = NLE_INVALID_LOCK_NAME * CODEC;
        goto done;
    }
    pthread_mutex_lock(&lockMutex);
    e = findEntry(id, name, type, 1, &err);
    if (e != NULL && e->count > 0) e->count++;
    else if (e != NULL) fd = e->fd;
    pthread_mutex_unlock(&lockMutex);
    if (e == NULL) {
        result = NLE_OTHERS * CODEC + err;
        goto done;
    }
    if (fd < 0) {               /* already held by this jobjId: counted again */
        result = NL_TRUE * CODEC;
        goto done;
    }
    if (timeout < 0) {
        do {
            rc = flock(fd, type == 'r' ? LOCK_SH : LOCK_EX);
        } while (rc != 0 && errno == EINTR);
    } else {
        struct timespec now, end, pause = { 0, 5000000 };
        clock_gettime(CLOCK_MONOTONIC, &end);
        end.tv_sec += timeout / 1000;
        end.tv_nsec += (timeout % 1000) * 1000000;
        if (end.tv_nsec >= 1000000000) { end.tv_sec++; end.tv_nsec -= 1000000000; }
        for (;;) {
            rc = flock(fd, (type == 'r' ? LOCK_SH : LOCK_EX) | LOCK_NB);
            if (rc == 0 || (errno != EWOULDBLOCK && errno != EINTR)) break;
            clock_gettime(CLOCK_MONOTONIC, &now);
            if (now.tv_sec > end.tv_sec || (now.tv_sec == end.tv_sec && now.tv_nsec >= end.tv_nsec)) break;
            nanosleep(&pause, NULL);
        }
    }
    if (rc == 0) {
        pthread_mutex_lock(&lockMutex);
        e->count = 1;
        pthread_mutex_unlock(&lockMutex);
        result = NL_TRUE * CODEC;
    } else if (errno == EWOULDBLOCK || errno == EINTR) {
        result = NL_FALSE * CODEC;
    } else {
        result = NLE_OTHERS * CODEC + errno;
    }
done:
    nativeLog(env, self, enableLog, "acquire %s lock %s for %s (%s): %lld", what, name, req, id, (long long)result);
    (*env)->ReleaseStringUTFChars(env, jobjId, id);
    (*env)->ReleaseStringUTFChars(env, requesterId, req);
    (*env)->ReleaseStringUTFChars(env, lockName, name);
    return result;
}

static jlong releaseLock(JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName,
                         jboolean enableLog, char type)
{
    const char *id = (*env)->GetStringUTFChars(env, jobjId, NULL);
    const char *req = (*env)->GetStringUTFChars(env, requesterId, NULL);
    const char *name = (*env)->GetStringUTFChars(env, lockName, NULL);
    LockEntry *e;
    jlong result;

    if (strlen(name) > MAX_LOCK_NAME) {
        result = NLE_INVALID_LOCK_NAME * CODEC;
    } else {
        pthread_mutex_lock(&lockMutex);
        e = findEntry(id, name, type, 0, NULL);
        if (e == NULL || e->count == 0) {
            result = NL_FALSE * CODEC;      /* not held */
        } else if (--e->count > 0 || flock(e->fd, LOCK_UN) == 0) {
            result = NL_TRUE * CODEC;
        } else {
            result = NLE_OTHERS * CODEC + errno;
        }
        pthread_mutex_unlock(&lockMutex);
    }
    nativeLog(env, self, enableLog, "release %s lock %s for %s (%s): %lld",
              type == 'r' ? "read" : "write", name, req, id, (long long)result);
    (*env)->ReleaseStringUTFChars(env, jobjId, id);
    (*env)->ReleaseStringUTFChars(env, requesterId, req);
    (*env)->ReleaseStringUTFChars(env, lockName, name);
    return result;
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_acquireReadLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog)
{
    return acquireLock(env, self, jobjId, requesterId, lockName, enableLog, 'r', -1);
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_acquireReadLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZJ
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog, jlong timeout)
{
    return acquireLock(env, self, jobjId, requesterId, lockName, enableLog, 'r', timeout);
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_acquireWriteLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog)
{
    return acquireLock(env, self, jobjId, requesterId, lockName, enableLog, 'w', -1);
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_acquireWriteLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZJ
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog, jlong timeout)
{
    return acquireLock(env, self, jobjId, requesterId, lockName, enableLog, 'w', timeout);
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_releaseReadLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Z
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog)
{
    return releaseLock(env, self, jobjId, requesterId, lockName, enableLog, 'r');
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_releaseReadLock__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZJ
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog, jlong timeout)
{
    return releaseLock(env, self, jobjId, requesterId, lockName, enableLog, 'r');
}

JNIEXPORT jlong JNICALL Java_com_cisco_util_NativeLockAccessor_releaseWriteLock
    (JNIEnv *env, jobject self, jstring jobjId, jstring requesterId, jstring lockName, jboolean enableLog)
{
    return releaseLock(env, self, jobjId, requesterId, lockName, enableLog, 'w');
}

/* drops every lock that jobjId holds */
JNIEXPORT jboolean JNICALL Java_com_cisco_util_NativeLockAccessor_destruct(JNIEnv *env, jobject self, jstring jobjId, jboolean enableLog)
{
    const char *id = (*env)->GetStringUTFChars(env, jobjId, NULL);
    LockEntry **pp, *e;
    int n = 0;

    pthread_mutex_lock(&lockMutex);
    for (pp = &lockEntries; (e = *pp) != NULL; ) {
        if (strcmp(e->jobjId, id) == 0) {
            *pp = e->next;
            close(e->fd);
            free(e->jobjId);
            free(e->lockName);
            free(e);
            n++;
        } else {
            pp = &e->next;
        }
    }
    pthread_mutex_unlock(&lockMutex);
    nativeLog(env, self, enableLog, "destruct %s: %d lock(s) dropped", id, n);
    (*env)->ReleaseStringUTFChars(env, jobjId, id);
    return JNI_TRUE;
}

/* ---------- com.cisco.util.system: network shares on this machine ---------- */

/* Windows ERROR_BAD_NET_NAME: the network name cannot be found */
#define ERROR_BAD_NET_NAME 67

JNIEXPORT jint JNICALL Java_com_cisco_util_system_CheckFolderValid_getFolderValid
    (JNIEnv *env, jclass cls, jstring host, jstring path, jstring user, jstring passwd)
{
    char *p = toBytes(env, path);
    struct stat st;
    int rc;

    if (p == NULL) return ERROR_BAD_NET_NAME;
    rc = stat(p, &st);
    free(p);
    return rc == 0 ? 0 : ERROR_BAD_NET_NAME;
}

static const void *addrOf(const struct sockaddr *sa)
{
    if (sa->sa_family == AF_INET) return &((const struct sockaddr_in *)sa)->sin_addr;
    return &((const struct sockaddr_in6 *)sa)->sin6_addr;
}

JNIEXPORT jstring JNICALL Java_com_cisco_util_system_WinRemoteConnection_getIps(JNIEnv *env, jclass cls, jstring hostName)
{
    char *host = toBytes(env, hostName);
    struct addrinfo hints, *res, *ai;
    char ips[4096] = "", ip[INET6_ADDRSTRLEN];
    jstring result;

    if (host == NULL) return NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, NULL, &hints, &res) != 0) { free(host); return NULL; }
    free(host);
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        if (inet_ntop(ai->ai_family, addrOf(ai->ai_addr), ip, sizeof(ip)) == NULL) continue;
        if (strstr(ips, ip) != NULL) continue;
        if (strlen(ips) + strlen(ip) + 2 > sizeof(ips)) break;
        if (ips[0]) strcat(ips, ",");
        strcat(ips, ip);
    }
    freeaddrinfo(res);
    result = fromBytes(env, ips);
    return result;
}

/* true if the address is a loopback or interface address of this machine */
static int isLocalAddress(const struct sockaddr *sa)
{
    struct ifaddrs *ifs, *i;
    int local = 0;

    if (sa->sa_family == AF_INET && (ntohl(((const struct sockaddr_in *)sa)->sin_addr.s_addr) >> 24) == 127)
        return 1;
    if (sa->sa_family == AF_INET6 && IN6_IS_ADDR_LOOPBACK(&((const struct sockaddr_in6 *)sa)->sin6_addr))
        return 1;
    if (getifaddrs(&ifs) != 0) return 0;
    for (i = ifs; i != NULL && !local; i = i->ifa_next) {
        if (i->ifa_addr == NULL || i->ifa_addr->sa_family != sa->sa_family) continue;
        if (sa->sa_family == AF_INET)
            local = memcmp(addrOf(i->ifa_addr), addrOf(sa), sizeof(struct in_addr)) == 0;
        else if (sa->sa_family == AF_INET6)
            local = memcmp(addrOf(i->ifa_addr), addrOf(sa), sizeof(struct in6_addr)) == 0;
    }
    freeifaddrs(ifs);
    return local;
}

JNIEXPORT jint JNICALL Java_com_cisco_util_system_WinRemoteConnection_auth_1status
    (JNIEnv *env, jobject obj, jstring hostName, jstring user, jstring passwd, jboolean backout)
{
    char *host = toBytes(env, hostName);
    struct addrinfo hints, *res, *ai;
    int local = 0;

    if (host == NULL) return ERROR_BAD_NET_NAME;
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, NULL, &hints, &res) == 0) {
        for (ai = res; ai != NULL && !local; ai = ai->ai_next) local = isLocalAddress(ai->ai_addr);
        freeaddrinfo(res);
    }
    free(host);
    return local ? 0 : ERROR_BAD_NET_NAME;
}
