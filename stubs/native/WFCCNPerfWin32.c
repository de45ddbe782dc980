/*
 * libWFCCNPerfWin32: stand-in for the maker's WFCCNPerfWin32 library, the Windows performance
 * counter provider behind com.cisco.perf.win32.PerfWin32Provider. Windows performance counters
 * don't exist here, so this keeps a table of counter values inside the process: object-level
 * counters by counter id, instance counters by instance and counter id. Every positive object
 * and counter id is defined; odd counter ids are 32-bit counters (PERF_SIZE_DWORD), even ones
 * 64-bit (PERF_SIZE_LARGE). An instance is named by its object and name (or its id when it has
 * no name); adding it again gives the same instance, which lives until each add is closed.
 * Counters of a closed instance are undefined.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PERF_SIZE_DWORD 0
#define PERF_SIZE_LARGE 256

typedef struct Counter {
    jlong inst;                 /* 0 for object-level counters */
    jint id;
    jlong value;
    struct Counter *next;
} Counter;

typedef struct Instance {
    jlong handle;               /* idata: never reused, so a closed instance stays closed */
    jint objId;
    char *name;                 /* NULL for an instance known by id */
    jint instId;
    int refs;
    struct Instance *next;
} Instance;

typedef struct Table {
    pthread_mutex_t mutex;
    Counter *counters;
    Instance *instances;
    jlong lastHandle;
} Table;

static Table table = { PTHREAD_MUTEX_INITIALIZER, NULL, NULL, 0 };

static Instance *findInstance(Table *t, jlong idata)
{
    Instance *i;
    for (i = t->instances; i != NULL; i = i->next)
        if (i->handle == idata) return i;
    return NULL;
}

/* the counter's value cell, created at 0; NULL if the instance isn't open */
static jlong *cell(Table *t, jint ctrId, jlong idata)
{
    Counter *c;
    if (idata != 0 && findInstance(t, idata) == NULL) return NULL;
    for (c = t->counters; c != NULL; c = c->next)
        if (c->id == ctrId && c->inst == idata) return &c->value;
    c = calloc(1, sizeof(Counter));
    if (c == NULL) return NULL;
    c->inst = idata;
    c->id = ctrId;
    c->next = t->counters;
    t->counters = c;
    return &c->value;
}

#define TABLE(data) ((Table *)(intptr_t)(data))

JNIEXPORT jlong JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_setActive0(JNIEnv *env, jobject self)
{
    return (jlong)(intptr_t)&table;
}

JNIEXPORT jboolean JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_isValidObjId0(JNIEnv *env, jobject self, jlong data, jint objId)
{
    return (data != 0 && objId > 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_isValidCtrId0__JI(JNIEnv *env, jobject self, jlong data, jint ctrId)
{
    return (data != 0 && ctrId > 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_isValidCtrId0__JIJ(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    jboolean valid;
    if (data == 0 || ctrId <= 0) return JNI_FALSE;
    pthread_mutex_lock(&TABLE(data)->mutex);
    valid = findInstance(TABLE(data), idata) != NULL ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&TABLE(data)->mutex);
    return valid;
}

JNIEXPORT jint JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_getCtrType0(JNIEnv *env, jobject self, jlong data, jint ctrId)
{
    return (ctrId % 2 != 0) ? PERF_SIZE_DWORD : PERF_SIZE_LARGE;
}

JNIEXPORT jlong JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_addInstance0(JNIEnv *env, jobject self, jlong data, jint objId, jstring instName, jint instId)
{
    Table *t = TABLE(data);
    const char *name = NULL;
    Instance *i;

    if (data == 0 || objId <= 0) return -1;
    if (instName != NULL && (name = (*env)->GetStringUTFChars(env, instName, NULL)) == NULL) return -1;
    pthread_mutex_lock(&t->mutex);
    for (i = t->instances; i != NULL; i = i->next)
        if (i->objId == objId && (name != NULL ? (i->name != NULL && strcmp(i->name, name) == 0)
                                               : (i->name == NULL && i->instId == instId)))
            break;
    if (i != NULL) {
        i->refs++;
    } else if ((i = calloc(1, sizeof(Instance))) != NULL) {
        i->handle = ++t->lastHandle;
        i->objId = objId;
        i->name = name != NULL ? strdup(name) : NULL;
        i->instId = instId;
        i->refs = 1;
        i->next = t->instances;
        t->instances = i;
    }
    pthread_mutex_unlock(&t->mutex);
    if (name != NULL) (*env)->ReleaseStringUTFChars(env, instName, name);
    return i != NULL ? i->handle : -1;
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_close0(JNIEnv *env, jobject self, jlong data, jint obj, jlong inst)
{
    Table *t = TABLE(data);
    Instance **ip, *i;
    Counter **cp, *c;

    if (data == 0) return;
    pthread_mutex_lock(&t->mutex);
    for (ip = &t->instances; (i = *ip) != NULL; ip = &i->next) {
        if (i->handle != inst) continue;
        if (--i->refs == 0) {
            *ip = i->next;
            for (cp = &t->counters; (c = *cp) != NULL; ) {
                if (c->inst == inst) { *cp = c->next; free(c); }
                else cp = &c->next;
            }
            free(i->name);
            free(i);
        }
        break;
    }
    pthread_mutex_unlock(&t->mutex);
}

/* applies op to the counter: 0 read, 1 inc, -1 dec, 2 set; 32-bit counters wrap at 32 bits */
static jlong update(jlong data, jint ctrId, jlong idata, int op, jlong val, int dword)
{
    Table *t = TABLE(data);
    jlong *v, result = 0;

    if (data == 0) return 0;
    pthread_mutex_lock(&t->mutex);
    v = cell(t, ctrId, idata);
    if (v != NULL) {
        if (op == 1) *v += 1;
        else if (op == -1) *v -= 1;
        else if (op == 2) *v = val;
        if (dword) *v = (jint)*v;
        result = *v;
    }
    pthread_mutex_unlock(&t->mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_intValue0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    return (jint)update(data, ctrId, idata, 0, 0, 1);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_incInt0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    update(data, ctrId, idata, 1, 0, 1);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_decInt0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    update(data, ctrId, idata, -1, 0, 1);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_setInt0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata, jint val)
{
    update(data, ctrId, idata, 2, val, 1);
}

JNIEXPORT jlong JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_longValue0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    return update(data, ctrId, idata, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_incLong0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    update(data, ctrId, idata, 1, 0, 0);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_decLong0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata)
{
    update(data, ctrId, idata, -1, 0, 0);
}

JNIEXPORT void JNICALL Java_com_cisco_perf_win32_PerfWin32Provider_setLong0(JNIEnv *env, jobject self, jlong data, jint ctrId, jlong idata, jlong val)
{
    update(data, ctrId, idata, 2, val, 0);
}
