/*
 * Stand-in for the native game engine (libdoodle-everything.so), which is not part of this
 * repository. It defines every native method that the Java code declares, does nothing a game
 * would, and prints one line per call, its name and arguments (a byte array as its length), to
 * stderr and, when the environment variable ENGINE_LOG names a file, appends it there.
 * It returns neutral values, except that isSplashScreenActive returns what splashIsActive was
 * last given.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jboolean splash_active = JNI_FALSE;

static void append_string(JNIEnv *env, char *line, size_t size, jstring s)
{
    size_t len = strlen(line);
    if (s == NULL) {
        snprintf(line + len, size - len, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(line + len, size - len, "\"%s\"", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* kinds: b boolean, i int, l long, f float, s String, a byte[], o other object */
static void call(JNIEnv *env, const char *name, const char *kinds, ...)
{
    char line[8192];
    va_list ap;
    va_start(ap, kinds);
    snprintf(line, sizeof line, "%s(", name);
    for (const char *k = kinds; *k; k++) {
        size_t len = strlen(line);
        if (k != kinds)
            len += snprintf(line + len, sizeof line - len, ", ");
        switch (*k) {
        case 'b': snprintf(line + len, sizeof line - len, "%s", va_arg(ap, int) ? "true" : "false"); break;
        case 'i': snprintf(line + len, sizeof line - len, "%d", va_arg(ap, int)); break;
        case 'l': snprintf(line + len, sizeof line - len, "%lld", (long long) va_arg(ap, jlong)); break;
        case 'f': snprintf(line + len, sizeof line - len, "%g", va_arg(ap, double)); break;
        case 's': append_string(env, line, sizeof line, va_arg(ap, jstring)); break;
        case 'a': {
            jbyteArray a = va_arg(ap, jbyteArray);
            snprintf(line + len, sizeof line - len, "byte[%d]", a ? (int) (*env)->GetArrayLength(env, a) : 0);
            break;
        }
        default: snprintf(line + len, sizeof line - len, "%s", va_arg(ap, jobject) ? "object" : "null"); break;
        }
    }
    va_end(ap);
    size_t len = strlen(line);
    snprintf(line + len, sizeof line - len, ")\n");

    fputs(line, stderr);
    fflush(stderr);
    const char *log = getenv("ENGINE_LOG");
    if (log != NULL && *log) {
        FILE *f = fopen(log, "a");
        if (f != NULL) {
            fputs(line, f);
            fclose(f);
        }
    }
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCconnect(JNIEnv *env, jclass cls)
{
    call(env, "InputController.nativeCconnect", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCdisconnect(JNIEnv *env, jclass cls)
{
    call(env, "InputController.nativeCdisconnect", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCdown(JNIEnv *env, jclass cls, jint controllerId, jint buttonId)
{
    call(env, "InputController.nativeCdown", "ii", controllerId, buttonId);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCup(JNIEnv *env, jclass cls, jint controllerId, jint buttonId)
{
    call(env, "InputController.nativeCup", "ii", controllerId, buttonId);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCstickLeft(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    call(env, "InputController.nativeCstickLeft", "ff", (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCstickRight(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    call(env, "InputController.nativeCstickRight", "ff", (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCtriggerLeft(JNIEnv *env, jclass cls, jfloat v)
{
    call(env, "InputController.nativeCtriggerLeft", "f", (double)v);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeCtriggerRight(JNIEnv *env, jclass cls, jfloat v)
{
    call(env, "InputController.nativeCtriggerRight", "f", (double)v);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Controller_InputController_nativeSetSupportJoypad(JNIEnv *env, jclass cls, jboolean isSupport)
{
    call(env, "InputController.nativeSetSupportJoypad", "b", isSupport);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_openImage(JNIEnv *env, jclass cls, jobject _manger, jstring _path)
{
    call(env, "UniversalImage.openImage", "os", _manger, _path);
}

JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_initFreeImage(JNIEnv *env, jclass cls)
{
    call(env, "UniversalImage.initFreeImage", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_Utils_UniversalImage_deinitFreeImage(JNIEnv *env, jclass cls)
{
    call(env, "UniversalImage.deinitFreeImage", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameActivity_splashIsActive(JNIEnv *env, jclass cls, jboolean isActive)
{
    call(env, "GameActivity.splashIsActive", "b", isActive);
    splash_active = isActive;
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_retrievePriceListCallback(JNIEnv *env, jclass cls, jstring prices, jlong opaque)
{
    call(env, "GameService.retrievePriceListCallback", "sl", prices, opaque);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_retrievePurchasesCallback(JNIEnv *env, jclass cls, jstring items, jlong opaque)
{
    call(env, "GameService.retrievePurchasesCallback", "sl", items, opaque);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_buyInAppCallback(JNIEnv *env, jclass cls, jlong opaque, jstring receiptString, jboolean success, jstring errorMsg, jstring inAppId)
{
    call(env, "GameService.buyInAppCallback", "lsbss", opaque, receiptString, success, errorMsg, inAppId);
}

JNIEXPORT jboolean JNICALL Java_com_dalbelio_doodleeverything_GameService_isSplashScreenActive(JNIEnv *env, jclass cls)
{
    call(env, "GameService.isSplashScreenActive", "");
    return splash_active;
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_pixtelInitCallback(JNIEnv *env, jclass cls, jstring json)
{
    call(env, "GameService.pixtelInitCallback", "s", json);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_consumeInAppCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean success, jstring errorMsg)
{
    call(env, "GameService.consumeInAppCallback", "lbs", opaque, success, errorMsg);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_loadResourceCallback(JNIEnv *env, jclass cls, jlong opaque, jbyteArray data, jint length)
{
    call(env, "GameService.loadResourceCallback", "lai", opaque, data, length);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_buyManaCallbackExternalInAppSystem(JNIEnv *env, jclass cls, jlong opaque, jboolean isBuy)
{
    call(env, "GameService.buyManaCallbackExternalInAppSystem", "lb", opaque, isBuy);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_connectToSocialNetworkCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value)
{
    call(env, "GameService.connectToSocialNetworkCallback", "lb", opaque, value);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_connectToGooglePlusCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value, jstring id)
{
    call(env, "GameService.connectToGooglePlusCallback", "lbs", opaque, value, id);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_shareToGooglePlusCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value)
{
    call(env, "GameService.shareToGooglePlusCallback", "lb", opaque, value);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_connectTwitterCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value, jstring id)
{
    call(env, "GameService.connectTwitterCallback", "lbs", opaque, value, id);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_shareTwitterCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value)
{
    call(env, "GameService.shareTwitterCallback", "lb", opaque, value);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_checkFollowTwitterCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value, jstring msg)
{
    call(env, "GameService.checkFollowTwitterCallback", "lbs", opaque, value, msg);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_connectFacebookCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value, jstring id, jstring accessToken, jstring mail)
{
    call(env, "GameService.connectFacebookCallback", "lbsss", opaque, value, id, accessToken, mail);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_shareFacebookCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value)
{
    call(env, "GameService.shareFacebookCallback", "lb", opaque, value);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_checkLikeFacebookCallback(JNIEnv *env, jclass cls, jlong opaque, jboolean value, jstring msg)
{
    call(env, "GameService.checkLikeFacebookCallback", "lbs", opaque, value, msg);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_checkLicensingCallback(JNIEnv *env, jclass cls, jboolean valid)
{
    call(env, "GameService.checkLicensingCallback", "b", valid);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_forceCheckBonusCallback(JNIEnv *env, jclass cls, jstring ad)
{
    call(env, "GameService.forceCheckBonusCallback", "s", ad);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_videoPlaybackClosedCallback(JNIEnv *env, jclass cls)
{
    call(env, "GameService.videoPlaybackClosedCallback", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_videoPlaybackEndedCallback(JNIEnv *env, jclass cls)
{
    call(env, "GameService.videoPlaybackEndedCallback", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_videoPlaybackStartedCallback(JNIEnv *env, jclass cls)
{
    call(env, "GameService.videoPlaybackStartedCallback", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_updateMusicSettingCallback(JNIEnv *env, jclass cls)
{
    call(env, "GameService.updateMusicSettingCallback", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_endShowAdCallback(JNIEnv *env, jclass cls, jstring data)
{
    call(env, "GameService.endShowAdCallback", "s", data);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_turnMusicOffCallback(JNIEnv *env, jclass cls)
{
    call(env, "GameService.turnMusicOffCallback", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_lootsieUpdatePoint(JNIEnv *env, jclass cls, jint points)
{
    call(env, "GameService.lootsieUpdatePoint", "i", points);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_lootsieConnect(JNIEnv *env, jclass cls, jboolean enabled)
{
    call(env, "GameService.lootsieConnect", "b", enabled);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_lootsieShowLayout(JNIEnv *env, jclass cls)
{
    call(env, "GameService.lootsieShowLayout", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_setTag(JNIEnv *env, jclass cls, jstring data)
{
    call(env, "GameService.setTag", "s", data);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_removeTag(JNIEnv *env, jclass cls, jstring data)
{
    call(env, "GameService.removeTag", "s", data);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_eventSendToCpp(JNIEnv *env, jclass cls, jstring trigger, jstring parameters)
{
    call(env, "GameService.eventSendToCpp", "ss", trigger, parameters);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_eventAttachListener(JNIEnv *env, jclass cls, jstring trigger)
{
    call(env, "GameService.eventAttachListener", "s", trigger);
}

JNIEXPORT void JNICALL Java_com_dalbelio_doodleeverything_GameService_eventDetachListener(JNIEnv *env, jclass cls, jstring trigger)
{
    call(env, "GameService.eventDetachListener", "s", trigger);
}

JNIEXPORT jboolean JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_backPressed(JNIEnv *env, jclass cls)
{
    call(env, "OFAndroidApp.backPressed", "");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_changeUser(JNIEnv *env, jclass cls, jstring path)
{
    call(env, "OFAndroidApp.changeUser", "s", path);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_surfaceCreated(JNIEnv *env, jclass cls, jboolean context_recreated)
{
    call(env, "OFAndroidApp.surfaceCreated", "b", context_recreated);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_surfaceChanged(JNIEnv *env, jclass cls, jint w, jint h)
{
    call(env, "OFAndroidApp.surfaceChanged", "ii", w, h);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_render(JNIEnv *env, jclass cls)
{
    call(env, "OFAndroidApp.render", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_destroy(JNIEnv *env, jclass cls)
{
    call(env, "OFAndroidApp.destroy", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_pause(JNIEnv *env, jclass cls)
{
    call(env, "OFAndroidApp.pause", "");
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_resume(JNIEnv *env, jclass cls, jboolean bNewEvent)
{
    call(env, "OFAndroidApp.resume", "b", bNewEvent);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_init(JNIEnv *env, jclass cls, jobject context, jstring path)
{
    call(env, "OFAndroidApp.init", "os", context, path);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_touchMoved(JNIEnv *env, jclass cls, jint index, jfloat x, jfloat y)
{
    call(env, "OFAndroidApp.touchMoved", "iff", index, (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_touchDown(JNIEnv *env, jclass cls, jint index, jfloat x, jfloat y)
{
    call(env, "OFAndroidApp.touchDown", "iff", index, (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_touchUp(JNIEnv *env, jclass cls, jint index, jfloat x, jfloat y)
{
    call(env, "OFAndroidApp.touchUp", "iff", index, (double)x, (double)y);
}

JNIEXPORT void JNICALL Java_com_dalbelio_openframeworks_OFAndroidApp_playerCompleted(JNIEnv *env, jclass cls, jlong nativePlayer)
{
    call(env, "OFAndroidApp.playerCompleted", "l", nativePlayer);
}
