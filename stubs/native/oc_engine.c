/*
 * Stand-in for liboc_engine.so, the native traffic engine behind
 * com.pelvitec.asimov.ocengine.OCEngine. It is not an engine: it exports every native method
 * OCEngine declares, completes start-up through the Java callbacks the real engine calls
 * (nativeEngineStartComplete, onAdbEngineReady), keeps what the setters are given so the getters
 * return it (ad-blocked and SSL-intercept apps, domain SSL settings, profiling apps, active
 * filter lists), keeps the ad-blocked apps in ads_app.cfg in the OC home, where the proxy reads
 * them, counts the filter lists active in easylist.cfg at start and on notifyAllEasylistUpdate,
 * runs one housekeeping timer through OCEngine.wakeUpAfterDelay / onWakeUp, and
 * appends the reports it is handed (system, service and net logs) to crcs_reports.log in the OC
 * home directory instead of uploading them. Everything else is a no-op.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <ifaddrs.h>
#include <netinet/in.h>
#include <sys/socket.h>
#ifdef __ANDROID__
#include <sys/system_properties.h>
#endif

#define FN(name) Java_com_pelvitec_asimov_ocengine_OCEngine_##name
#define HOUSEKEEPING_INTERVAL_MS (5 * 60 * 1000)
#define CPU_USAGE_INTERVAL_S 60

typedef struct {
    char **items;
    int *values;
    int count;
} list_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *oc_home = NULL;
static list_t ad_blocked_apps, ssl_intercept_apps, domain_ssl, active_filters;
static list_t packages;        /* the package table: name and uid */
static jobject *apps = NULL;   /* global refs of profilingNprivacy.App, per list (policy) and name */
static int *app_uids = NULL;   /* the list (policy) each app belongs to */
static char **app_names = NULL;
static int app_count = 0;

/* ---------------------------------------------------------------- helpers */

static int list_find(list_t *l, const char *s) {
    int i;
    for (i = 0; i < l->count; i++) {
        if (strcmp(l->items[i], s) == 0) return i;
    }
    return -1;
}

static void list_put(list_t *l, const char *s, int value) {
    int i = list_find(l, s);
    if (i < 0) {
        l->items = realloc(l->items, sizeof(char *) * (l->count + 1));
        l->values = realloc(l->values, sizeof(int) * (l->count + 1));
        i = l->count++;
        l->items[i] = strdup(s);
    }
    l->values[i] = value;
}

static void list_remove(list_t *l, const char *s) {
    int i = list_find(l, s);
    if (i < 0) return;
    free(l->items[i]);
    l->items[i] = l->items[l->count - 1];
    l->values[i] = l->values[l->count - 1];
    l->count--;
}

static void list_clear(list_t *l) {
    int i;
    for (i = 0; i < l->count; i++) free(l->items[i]);
    l->count = 0;
}

static jobjectArray list_to_array(JNIEnv *env, list_t *l) {
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result;
    int i;
    pthread_mutex_lock(&lock);
    result = (*env)->NewObjectArray(env, l->count, string_class, NULL);
    for (i = 0; i < l->count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, l->items[i]));
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* Sets the list to the strings of a Java Object[] (null clears it). */
static void list_reset(JNIEnv *env, list_t *l, jobjectArray array) {
    int i, n = array ? (*env)->GetArrayLength(env, array) : 0;
    pthread_mutex_lock(&lock);
    list_clear(l);
    for (i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, array, i);
        if (s != NULL) {
            const char *c = (*env)->GetStringUTFChars(env, s, NULL);
            list_put(l, c, 1);
            (*env)->ReleaseStringUTFChars(env, s, c);
        }
    }
    pthread_mutex_unlock(&lock);
}

/* Adds (on) or removes the string. */
static void list_switch(JNIEnv *env, list_t *l, jstring s, jboolean on) {
    const char *c;
    if (s == NULL) return;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    pthread_mutex_lock(&lock);
    if (on) list_put(l, c, 1); else list_remove(l, c);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* A file of the OC home, opened in the mode given; NULL without a home. Called with the lock held. */
static FILE *home_file(const char *name, const char *mode) {
    char path[4096];
    if (oc_home == NULL) return NULL;
    snprintf(path, sizeof(path), "%s/%s", oc_home, name);
    return fopen(path, mode);
}

/* ads_app.cfg: one "package;uid" line per ad-blocked app, uid 0 where the package table has none */
static void save_ad_blocked_apps(void) {
    FILE *f;
    int i, j;
    pthread_mutex_lock(&lock);
    f = home_file("ads_app.cfg", "w");
    if (f != NULL) {
        for (i = 0; i < ad_blocked_apps.count; i++) {
            j = list_find(&packages, ad_blocked_apps.items[i]);
            fprintf(f, "%s;%d\n", ad_blocked_apps.items[i], j < 0 ? 0 : packages.values[j]);
        }
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

static void load_ad_blocked_apps(void) {
    char line[1024], *sep;
    FILE *f;
    pthread_mutex_lock(&lock);
    f = home_file("ads_app.cfg", "r");
    if (f != NULL) {
        list_clear(&ad_blocked_apps);
        while (fgets(line, sizeof(line), f) != NULL) {
            sep = strchr(line, ';');
            if (sep != NULL) {
                *sep = 0;
                list_put(&ad_blocked_apps, line, 1);
            }
        }
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

/* The ids of the lists marked active in easylist.cfg, the JSON the Java side writes with Gson. */
static void load_active_filters(void) {
    char *text, *p, *id, *active, *close;
    FILE *f;
    long n;
    pthread_mutex_lock(&lock);
    list_clear(&active_filters);
    f = home_file("easylist.cfg", "r");
    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        n = ftell(f);
        rewind(f);
        text = malloc(n + 1);
        text[fread(text, 1, n, f)] = 0;
        fclose(f);
        for (p = strstr(text, "\"id\":\""); p != NULL; p = strstr(p, "\"id\":\"")) {
            id = p + 6;
            p = strchr(id, '"');
            if (p == NULL) break;
            *p++ = 0;
            active = strstr(p, "\"active\":true");
            close = strchr(p, '}');
            if (active != NULL && (close == NULL || active < close)) list_put(&active_filters, id, 1);
        }
        free(text);
    }
    pthread_mutex_unlock(&lock);
}

static void report(JNIEnv *env, const char *kind, int type, jstring a, jstring b, jstring c) {
    jstring fields[3] = { a, b, c };
    FILE *f;
    int i;
    pthread_mutex_lock(&lock);
    f = home_file("crcs_reports.log", "a");
    if (f != NULL) {
        fprintf(f, "%s|%d", kind, type);
        for (i = 0; i < 3; i++) {
            const char *s = fields[i] ? (*env)->GetStringUTFChars(env, fields[i], NULL) : "";
            fprintf(f, "|%s", s);
            if (fields[i]) (*env)->ReleaseStringUTFChars(env, fields[i], s);
        }
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

static void call_static(JNIEnv *env, jclass clazz, const char *name, const char *sig, jint arg, int with_arg) {
    jmethodID m = (*env)->GetStaticMethodID(env, clazz, name, sig);
    if (m == NULL) return;
    if (with_arg) {
        (*env)->CallStaticIntMethod(env, clazz, m, arg);
    } else {
        (*env)->CallStaticVoidMethod(env, clazz, m);
    }
}

static void arm_housekeeping(JNIEnv *env, jclass clazz) {
    call_static(env, clazz, "wakeUpAfterDelay", "(I)I", HOUSEKEEPING_INTERVAL_MS, 1);
}

/* ---------------------------------------------------------------- set-up and start */

JNIEXPORT void JNICALL FN(set_1oc_1home)(JNIEnv *env, jclass clazz, jstring home) {
    pthread_mutex_lock(&lock);
    free(oc_home);
    oc_home = NULL;
    if (home != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, home, NULL);
        oc_home = strdup(c);
        (*env)->ReleaseStringUTFChars(env, home, c);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(set_1client_1version)(JNIEnv *env, jclass clazz, jint version) {}
JNIEXPORT void JNICALL FN(initNativeConfig)(JNIEnv *env, jclass clazz, jint log_level, jint proxy_log_level) {}

JNIEXPORT jboolean JNICALL FN(startOCEngine)(JNIEnv *env, jclass clazz, jstring device_id, jlong tp_address,
        jstring encoded_id, jstring auth_token, jstring model, jlong first_install_time) {
    load_ad_blocked_apps();
    load_active_filters();
    call_static(env, clazz, "nativeEngineStartComplete", "()V", 0, 0);
    call_static(env, clazz, "onAdbEngineReady", "()V", 0, 0);
    arm_housekeeping(env, clazz);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(onWakeUp)(JNIEnv *env, jclass clazz) {
    arm_housekeeping(env, clazz);
}

static void pid_file(int save) {
    char path[4096];
    pthread_mutex_lock(&lock);
    if (oc_home != NULL) {
        snprintf(path, sizeof(path), "%s/oc_engine.pid", oc_home);
        if (save) {
            FILE *f = fopen(path, "w");
            if (f != NULL) {
                fprintf(f, "%d\n", (int) getpid());
                fclose(f);
            }
        } else {
            unlink(path);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(savePid)(JNIEnv *env, jclass clazz) { pid_file(1); }
JNIEXPORT void JNICALL FN(removePid)(JNIEnv *env, jclass clazz) { pid_file(0); }

/* ---------------------------------------------------------------- lifecycle no-ops */

JNIEXPORT void JNICALL FN(terminateOCEngine)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(restartOCController)(JNIEnv *env, jclass clazz) {}
JNIEXPORT jboolean JNICALL FN(isOC1UP)(JNIEnv *env, jclass clazz) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(userEnableOC)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(userDisableOC)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(notifyOcdUpgraded)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(clientUpgraded)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(terminateAll)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(onInit)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(initAdbEngine)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(SetOCEngineNormalStop)(JNIEnv *env, jclass clazz, jboolean normal) {}
JNIEXPORT void JNICALL FN(SetOCEngineLatestRestartReason)(JNIEnv *env, jclass clazz, jint reason) {}
JNIEXPORT void JNICALL FN(updateDebugDataSettings)(JNIEnv *env, jclass clazz, jint timeout, jint mask, jint size) {}
JNIEXPORT void JNICALL FN(triggerUploadLogcat)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(forceUploadCrcs)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(setBlockForAllData)(JNIEnv *env, jclass clazz, jboolean block) {}
JNIEXPORT void JNICALL FN(setZ7Token)(JNIEnv *env, jclass clazz, jstring token) {}
JNIEXPORT void JNICALL FN(setZ7TpId)(JNIEnv *env, jclass clazz, jlong tp_id, jstring key) {}
JNIEXPORT void JNICALL FN(setOCRootCAStatus)(JNIEnv *env, jclass clazz, jboolean installed) {}
JNIEXPORT jboolean JNICALL FN(isAdvancedProtectionRequired)(JNIEnv *env, jclass clazz) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(changeADBlockMode)(JNIEnv *env, jclass clazz, jint mode) {}
JNIEXPORT jint JNICALL FN(getAdBlockForbiddenReason)(JNIEnv *env, jclass clazz, jstring pkg) { return 0; }
JNIEXPORT jint JNICALL FN(getAppFeatureSupported)(JNIEnv *env, jclass clazz, jstring pkg) { return 0; }
JNIEXPORT jint JNICALL FN(getAppDCBlockConfig)(JNIEnv *env, jclass clazz, jstring pkg) { return 0; }
JNIEXPORT jint JNICALL FN(setAppDCBlockConfig)(JNIEnv *env, jclass clazz, jint uid, jstring pkg) { return 0; }
JNIEXPORT void JNICALL FN(removeOptimizedEasylist)(JNIEnv *env, jclass clazz, jstring name) {}
JNIEXPORT void JNICALL FN(notifyAllEasylistUpdate)(JNIEnv *env, jclass clazz, jint type) { load_active_filters(); }
JNIEXPORT void JNICALL FN(outConnectionDecided)(JNIEnv *env, jclass clazz, jint d, jint o, jboolean a, jboolean r) {}
JNIEXPORT void JNICALL FN(suspiciousCookieDecided)(JNIEnv *env, jclass clazz, jint d, jint o, jboolean a) {}
JNIEXPORT void JNICALL FN(executeWakelockTask)(JNIEnv *env, jclass clazz, jint type, jstring dump) {}
JNIEXPORT jstring JNICALL FN(queryDumpsysCmd)(JNIEnv *env, jclass clazz) { return (*env)->NewStringUTF(env, ""); }

/* ---------------------------------------------------------------- environment events */

JNIEXPORT void JNICALL FN(connectionStateChanged)(JNIEnv *env, jclass clazz, jint a, jint b, jboolean c, jint d, jboolean e, jboolean f) {}
JNIEXPORT void JNICALL FN(connectionStateWifi)(JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c) {}
JNIEXPORT void JNICALL FN(connectionStateMobile)(JNIEnv *env, jclass clazz, jobjectArray ips, jint a, jint b, jint c, jint d) {}
JNIEXPORT void JNICALL FN(connectionStateWimax)(JNIEnv *env, jclass clazz, jstring ssid) {}
JNIEXPORT void JNICALL FN(activeNetworkChanged)(JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c, jstring d,
        jstring e, jint f, jint g, jboolean h) {}
JNIEXPORT jint JNICALL FN(batteryStateChanged)(JNIEnv *env, jclass clazz, jint level, jboolean charging) { return 0; }
JNIEXPORT jint JNICALL FN(screenStateChanged)(JNIEnv *env, jclass clazz, jboolean on) { return 0; }
JNIEXPORT void JNICALL FN(onMediaStateChanged)(JNIEnv *env, jclass clazz, jboolean playing) {}
JNIEXPORT void JNICALL FN(onVPNTunOpened)(JNIEnv *env, jclass clazz, jlong pool, jint fd) {}
JNIEXPORT jint JNICALL FN(onServiceStateChanged)(JNIEnv *env, jclass clazz, jlong r, jlong s, jint k) { return 0; }
JNIEXPORT jint JNICALL FN(onDataActivityStateChanged)(JNIEnv *env, jclass clazz, jlong r, jlong s, jint k) { return 0; }
JNIEXPORT jint JNICALL FN(onDataConnectionStateChanged)(JNIEnv *env, jclass clazz, jlong r, jlong s, jint k, jint d) { return 0; }
JNIEXPORT jint JNICALL FN(gpsStateChanged)(JNIEnv *env, jclass clazz, jstring provider) { return 0; }
JNIEXPORT void JNICALL FN(startMobileNetworksFailover)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(startVPNDisabledFailover)(JNIEnv *env, jclass clazz, jlong tp_id) {}
JNIEXPORT void JNICALL FN(stopVPNDisabledFailover)(JNIEnv *env, jclass clazz) {}
JNIEXPORT void JNICALL FN(subscriptionCacheReceived)(JNIEnv *env, jclass clazz, jint id, jlong d, jlong u) {}
JNIEXPORT void JNICALL FN(notifyQoEConditionsChangeNative)(JNIEnv *env, jclass clazz, jint c, jboolean e, jint p) {}

JNIEXPORT jobjectArray JNICALL FN(subscriptionStatusChanged)(JNIEnv *env, jclass clazz, jint id, jbyte status,
        jint log_type, jboolean recovery) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

JNIEXPORT jintArray JNICALL FN(getRelayTimeoutSettings)(JNIEnv *env, jclass clazz) {
    return (*env)->NewIntArray(env, 0);
}

/* ---------------------------------------------------------------- system */

JNIEXPORT jint JNICALL FN(getCPUUsageInterval)(JNIEnv *env, jclass clazz) { return CPU_USAGE_INTERVAL_S; }

/* clock ticks a second, the unit of the CPU times in /proc */
JNIEXPORT jlong JNICALL FN(get_1cpu_1clock_1hz)(JNIEnv *env, jclass clazz) { return (jlong) sysconf(_SC_CLK_TCK); }

JNIEXPORT jstring JNICALL FN(get_1system_1prop)(JNIEnv *env, jclass clazz, jstring name) {
#ifdef __ANDROID__
    char value[PROP_VALUE_MAX];
    const char *c = (*env)->GetStringUTFChars(env, name, NULL);
    int n = __system_property_get(c, value);
    (*env)->ReleaseStringUTFChars(env, name, c);
    return n > 0 ? (*env)->NewStringUTF(env, value) : NULL;
#else
    return NULL;   /* no Android system properties on this host */
#endif
}

static jboolean have_address(int family) {
    struct ifaddrs *list, *a;
    jboolean found = JNI_FALSE;
    if (getifaddrs(&list) != 0) return JNI_FALSE;
    for (a = list; a != NULL; a = a->ifa_next) {
        if (a->ifa_addr != NULL && a->ifa_addr->sa_family == family) found = JNI_TRUE;
    }
    freeifaddrs(list);
    return found;
}

JNIEXPORT jboolean JNICALL FN(have_1ipv4)(JNIEnv *env, jclass clazz) { return have_address(AF_INET); }
JNIEXPORT jboolean JNICALL FN(have_1ipv6)(JNIEnv *env, jclass clazz) { return have_address(AF_INET6); }

/* ---------------------------------------------------------------- package table */

JNIEXPORT jint JNICALL FN(initPackageManager)(JNIEnv *env, jclass clazz, jobjectArray names, jobjectArray labels,
        jintArray uids, jintArray shared, jlongArray updated, jintArray versions, jobjectArray version_names,
        jbooleanArray cert_flags, jbooleanArray ad_flags, jboolean load_all) {
    int i, n = names ? (*env)->GetArrayLength(env, names) : 0;
    jint *uid_values = (*env)->GetIntArrayElements(env, uids, NULL);
    pthread_mutex_lock(&lock);
    list_clear(&packages);
    for (i = 0; i < n; i++) {
        jstring name = (jstring) (*env)->GetObjectArrayElement(env, names, i);
        const char *c = (*env)->GetStringUTFChars(env, name, NULL);
        list_put(&packages, c, uid_values[i]);
        (*env)->ReleaseStringUTFChars(env, name, c);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseIntArrayElements(env, uids, uid_values, JNI_ABORT);
    return 0;
}

JNIEXPORT void JNICALL FN(updatePackageManager)(JNIEnv *env, jclass clazz, jstring name, jstring label, jint uid,
        jint shared, jlong updated, jint version, jstring version_name, jboolean cert_flag, jboolean ad_flag,
        jint action) {
    const char *c = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&lock);
    if (action == 2) list_remove(&packages, c); else list_put(&packages, c, uid);   /* 2: Action.REMOVED */
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, c);
}

/* ---------------------------------------------------------------- ad blocking and filter lists */

JNIEXPORT jobjectArray JNICALL FN(getAdBlockedApps)(JNIEnv *env, jclass clazz) { return list_to_array(env, &ad_blocked_apps); }

JNIEXPORT jobjectArray JNICALL FN(getAdBlockPreferredApps)(JNIEnv *env, jclass clazz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jobjectArray JNICALL FN(getAdBlockForbiddenApps)(JNIEnv *env, jclass clazz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT void JNICALL FN(resetAdBlockApps)(JNIEnv *env, jclass clazz, jobjectArray apps_array) {
    list_reset(env, &ad_blocked_apps, apps_array);
    save_ad_blocked_apps();
}

JNIEXPORT jint JNICALL FN(setAppAdBlocked)(JNIEnv *env, jclass clazz, jstring pkg, jboolean enabled) {
    list_switch(env, &ad_blocked_apps, pkg, enabled);
    save_ad_blocked_apps();
    return 0;
}

/* a list is counted while its last notification said it is enabled */
JNIEXPORT void JNICALL FN(notifyEasylistUpdate)(JNIEnv *env, jclass clazz, jstring id, jstring name, jstring version,
        jboolean enabled) {
    list_switch(env, &active_filters, id, enabled);
}

JNIEXPORT jint JNICALL FN(getActiveFiltersCount)(JNIEnv *env, jclass clazz) {
    int n;
    pthread_mutex_lock(&lock);
    n = active_filters.count;
    pthread_mutex_unlock(&lock);
    return n;
}

/* ---------------------------------------------------------------- SSL */

JNIEXPORT jobjectArray JNICALL FN(getSslInterceptApps)(JNIEnv *env, jclass clazz) { return list_to_array(env, &ssl_intercept_apps); }

JNIEXPORT void JNICALL FN(resetSslInterceptApps)(JNIEnv *env, jclass clazz, jobjectArray apps_array) {
    list_reset(env, &ssl_intercept_apps, apps_array);
}

JNIEXPORT jint JNICALL FN(setSslInterceptApp)(JNIEnv *env, jclass clazz, jstring pkg, jboolean enabled) {
    list_switch(env, &ssl_intercept_apps, pkg, enabled);
    return 0;
}

JNIEXPORT void JNICALL FN(setDomainSSLInfo)(JNIEnv *env, jclass clazz, jstring domain, jint flag) {
    const char *c;
    if (domain == NULL) return;
    c = (*env)->GetStringUTFChars(env, domain, NULL);
    pthread_mutex_lock(&lock);
    if (flag == 0) list_remove(&domain_ssl, c); else list_put(&domain_ssl, c, flag);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, domain, c);
}

JNIEXPORT jobjectArray JNICALL FN(getDomainSSLInfo)(JNIEnv *env, jclass clazz) {
    jclass info_class = (*env)->FindClass(env, "com/pelvitec/asimov/ocengine/common/DomainSSLInfo");
    jmethodID init = (*env)->GetMethodID(env, info_class, "<init>", "(Ljava/lang/String;I)V");
    jobjectArray result;
    int i;
    pthread_mutex_lock(&lock);
    result = (*env)->NewObjectArray(env, domain_ssl.count, info_class, NULL);
    for (i = 0; i < domain_ssl.count; i++) {
        jobject info = (*env)->NewObject(env, info_class, init, (*env)->NewStringUTF(env, domain_ssl.items[i]),
                domain_ssl.values[i]);
        (*env)->SetObjectArrayElement(env, result, i, info);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* ---------------------------------------------------------------- profiling apps */

static char *app_name(JNIEnv *env, jobject app) {
    jclass app_class = (*env)->GetObjectClass(env, app);
    jstring name = (jstring) (*env)->CallObjectMethod(env, app,
            (*env)->GetMethodID(env, app_class, "getName", "()Ljava/lang/String;"));
    const char *chars = name == NULL ? "" : (*env)->GetStringUTFChars(env, name, NULL);
    char *copy = strdup(chars);
    if (name != NULL) (*env)->ReleaseStringUTFChars(env, name, chars);
    return copy;
}

/* apps are kept per list (the policy the Java side passes as uid) and package name */
JNIEXPORT jint JNICALL FN(setApp)(JNIEnv *env, jclass clazz, jint uid, jobject app) {
    char *name = app_name(env, app);
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < app_count && (app_uids[i] != uid || strcmp(app_names[i], name) != 0); i++) {}
    if (i == app_count) {
        apps = realloc(apps, sizeof(jobject) * (app_count + 1));
        app_uids = realloc(app_uids, sizeof(int) * (app_count + 1));
        app_names = realloc(app_names, sizeof(char *) * (app_count + 1));
        app_count++;
        app_names[i] = name;
    } else {
        (*env)->DeleteGlobalRef(env, apps[i]);
        free(name);
    }
    apps[i] = (*env)->NewGlobalRef(env, app);
    app_uids[i] = uid;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jobject JNICALL FN(getApp)(JNIEnv *env, jclass clazz, jint uid, jstring name) {
    jobject result = NULL;
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < app_count; i++) {
        if (app_uids[i] == uid && strcmp(app_names[i], chars) == 0) result = (*env)->NewLocalRef(env, apps[i]);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    return result;
}

JNIEXPORT jobjectArray JNICALL FN(getApps)(JNIEnv *env, jclass clazz, jint policy) {
    jclass app_class = (*env)->FindClass(env, "com/pelvitec/asimov/ocengine/profilingNprivacy/App");
    jobjectArray result;
    int i, n = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < app_count; i++) if (app_uids[i] == policy) n++;
    result = (*env)->NewObjectArray(env, n, app_class, NULL);
    for (i = 0, n = 0; i < app_count; i++) {
        if (app_uids[i] == policy) (*env)->SetObjectArrayElement(env, result, n++, apps[i]);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT void JNICALL FN(resetApps)(JNIEnv *env, jclass clazz, jint policy) {
    int i, kept = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < app_count; i++) {
        if (app_uids[i] == policy) {
            (*env)->DeleteGlobalRef(env, apps[i]);
            free(app_names[i]);
        } else {
            apps[kept] = apps[i];
            app_uids[kept] = app_uids[i];
            app_names[kept] = app_names[i];
            kept++;
        }
    }
    app_count = kept;
    pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- reports (kept in crcs_reports.log) */

JNIEXPORT void JNICALL FN(reportZ7SystemLog)(JNIEnv *env, jclass clazz, jbyte type, jstring tag, jstring content, jstring ip) {
    report(env, "system", type, tag, content, ip);
}

JNIEXPORT void JNICALL FN(reportZ7ServiceLog)(JNIEnv *env, jclass clazz, jlong proxy_id, jbyte type, jbyte stage,
        jstring host, jstring status) {
    report(env, "service", type, host, status, NULL);
}

JNIEXPORT void JNICALL FN(reportZ7NetLog)(JNIEnv *env, jclass clazz, jlong proxy_id, jint port, jint err, jint sub1,
        jint sub2, jint d1, jint d2, jstring host, jint id, jbyte ct, jbyte fs, jbyte dc, jbyte pt, jbyte close,
        jint connect_time, jint last_status) {
    report(env, "net", err, host, NULL, NULL);
}

JNIEXPORT void JNICALL FN(reportZ7NetLogRadioUp)(JNIEnv *env, jclass clazz, jlong proxy_id) {}

JNIEXPORT void JNICALL FN(reportActiveQoeLog)(JNIEnv *env, jclass clazz, jstring ip, jint speed, jint latency,
        jint lost, jint unreach) {
    report(env, "qoe", speed, ip, NULL, NULL);
}

JNIEXPORT void JNICALL FN(reportAppUninstallPredicting)(JNIEnv *env, jclass clazz, jstring app) {
    report(env, "uninstall_predicting", 0, app, NULL, NULL);
}
