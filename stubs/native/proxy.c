/*
 * Stand-in for libproxy.so, the native VPN proxy behind com.pelvitec.proxy.ProxyEngine (a user-space
 * TCP/IP stack on the tun fd). It carries no traffic: it runs the engine's life cycle through the
 * Java callbacks the real library calls (open/close the tun, status changes) and answers the system
 * questions from this machine. No packet passes through it, so the blocking setters have nothing to
 * act on and there is never a blocked packet to count.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>

#define PE_STATE_STOPPED   2
#define PE_STATE_RUNNING   4
#define PE_STATE_FAILED    6
#define PE_STATE_REWORKING 7
#define PE_ERR_NONE        0
#define PE_ERR_OPEN_TUN    3

static int tun_fd = -1;

static void notify_status(JNIEnv *env, jclass cls, int state, int reason) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "statusNotifyForNative", "(II)V");
    (*env)->CallStaticVoidMethod(env, cls, m, state, reason);
}

static int open_tun(JNIEnv *env, jclass cls) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "openVPNTunForNative", "()I");
    return (*env)->CallStaticIntMethod(env, cls, m);
}

static void close_tun(JNIEnv *env, jclass cls, int fd) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "closeVPNTunForNative", "(I)V");
    (*env)->CallStaticVoidMethod(env, cls, m, fd);
}

/* true when an interface that is up has a global (not loopback, not link-local) address */
static jboolean has_address(int family) {
    struct ifaddrs *list, *a;
    jboolean found = JNI_FALSE;
    if (getifaddrs(&list) != 0) {
        return JNI_FALSE;
    }
    for (a = list; a && !found; a = a->ifa_next) {
        if (!a->ifa_addr || a->ifa_addr->sa_family != family || !(a->ifa_flags & IFF_UP)
                || (a->ifa_flags & IFF_LOOPBACK)) {
            continue;
        }
        if (family == AF_INET6) {
            struct in6_addr *v6 = &((struct sockaddr_in6 *) a->ifa_addr)->sin6_addr;
            found = !IN6_IS_ADDR_LINKLOCAL(v6) && !IN6_IS_ADDR_LOOPBACK(v6);
        } else {
            unsigned char *v4 = (unsigned char *) &((struct sockaddr_in *) a->ifa_addr)->sin_addr;
            found = v4[0] != 127 && !(v4[0] == 169 && v4[1] == 254);
        }
    }
    freeifaddrs(list);
    return found;
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_init(JNIEnv *env, jclass cls, jint logLevel) {
    notify_status(env, cls, PE_STATE_STOPPED, PE_ERR_NONE);
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_start(JNIEnv *env, jclass cls, jintArray firewall,
        jintArray snooze, jintArray ipv6, jboolean elemHide) {
    /* no packet passes the stand-in, so the blocked uids and element hiding have nothing to act on */
    tun_fd = open_tun(env, cls);
    if (tun_fd < 0) {
        notify_status(env, cls, PE_STATE_FAILED, PE_ERR_OPEN_TUN);
    } else {
        notify_status(env, cls, PE_STATE_RUNNING, PE_ERR_NONE);
    }
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_stop(JNIEnv *env, jclass cls) {
    if (tun_fd >= 0) {
        close_tun(env, cls, tun_fd);
        tun_fd = -1;
    }
    notify_status(env, cls, PE_STATE_STOPPED, PE_ERR_NONE);
}

/* the network changed: the tun is built again for it, the old one closed after the new opened */
JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_rework(JNIEnv *env, jclass cls) {
    int old_fd = tun_fd;
    if (old_fd < 0) {
        return;
    }
    notify_status(env, cls, PE_STATE_REWORKING, PE_ERR_NONE);
    tun_fd = open_tun(env, cls);
    close_tun(env, cls, old_fd);
    if (tun_fd < 0) {
        notify_status(env, cls, PE_STATE_FAILED, PE_ERR_OPEN_TUN);
    } else {
        notify_status(env, cls, PE_STATE_RUNNING, PE_ERR_NONE);
    }
}

JNIEXPORT jint JNICALL Java_com_pelvitec_proxy_ProxyEngine_save_1pid(JNIEnv *env, jclass cls) {
    return getpid();
}

JNIEXPORT jint JNICALL Java_com_pelvitec_proxy_ProxyEngine_remove_1pid(JNIEnv *env, jclass cls, jint reason) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_set_1oc_1home(JNIEnv *env, jclass cls, jstring home) {
}

JNIEXPORT jboolean JNICALL Java_com_pelvitec_proxy_ProxyEngine_has_1ipv6(JNIEnv *env, jclass cls) {
    return has_address(AF_INET6);
}

JNIEXPORT jboolean JNICALL Java_com_pelvitec_proxy_ProxyEngine_has_1ipv4(JNIEnv *env, jclass cls) {
    return has_address(AF_INET);
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_enable_1elem_1hide(JNIEnv *env, jclass cls, jboolean val) {
}

JNIEXPORT jobjectArray JNICALL Java_com_pelvitec_proxy_ProxyEngine_get_1pktblock_1info(JNIEnv *env, jclass cls) {
    jclass count = (*env)->FindClass(env, "com/pelvitec/proxy/BlockedAppCount");
    return count ? (*env)->NewObjectArray(env, 0, count, NULL) : NULL;
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_set_1pktblock_1apps(JNIEnv *env, jclass cls,
        jintArray firewall, jintArray snooze, jintArray ipv6) {
}

JNIEXPORT void JNICALL Java_com_pelvitec_proxy_ProxyEngine_set_1client_1version(JNIEnv *env, jclass cls, jint v) {
}

/* net.dnsN is the Nth name server of this machine's resolver; other properties are not set here */
JNIEXPORT jstring JNICALL Java_com_pelvitec_proxy_ProxyEngine_get_1system_1prop(JNIEnv *env, jclass cls, jstring key) {
    char line[512], server[256];
    const char *k;
    int n = 0, wanted = 0;
    jstring value = NULL;
    FILE *f;
    if (!key) {
        return NULL;
    }
    k = (*env)->GetStringUTFChars(env, key, NULL);
    if (sscanf(k, "net.dns%d", &wanted) != 1) {
        wanted = 0;
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    if (wanted <= 0 || !(f = fopen("/etc/resolv.conf", "r"))) {
        return NULL;
    }
    while (!value && fgets(line, sizeof line, f)) {
        if (sscanf(line, " nameserver %255s", server) == 1 && ++n == wanted) {
            value = (*env)->NewStringUTF(env, server);
        }
    }
    fclose(f);
    return value;
}
