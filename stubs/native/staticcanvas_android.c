/*
 * Stand-in for libstaticcanvas_android.so, the native StaticCanvas renderer behind
 * com.renvinia.staticcanvas.render.StaticCanvasNativeBindings (not part of this tree).
 * Same library name and the 12 JNI functions with the declared signatures. It lays out and draws
 * nothing: a render is a width x height ARGB_8888 Bitmap filled with the scene's background
 * colour (bgColor "#RRGGBB"/"#AARRGGBB" of the first top-level cell that has one, else black
 * when the scene is dark and white otherwise); renderers and scenes are counters; the out arrays
 * get flags[0] = node count, flags[1] = text node count, stats[4] = render ms, and the strategy
 * JSON lists every node. Fonts and image assets are accepted and dropped; font fds are closed.
 * Built by Maven (pom.xml, exec-maven-plugin) into target/native/.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

typedef struct { int used; jint colour; char *strategy; int nodes, texts; } Scene;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong renderers;
static Scene *scenes;
static jlong sceneCount;

typedef struct { char *buf; size_t len, cap; } Str;

static void put(Str *s, const char *text, size_t n) {
  if (s->len + n + 1 > s->cap) {
    s->cap = (s->len + n + 1) * 2;
    s->buf = realloc(s->buf, s->cap);
  }
  memcpy(s->buf + s->len, text, n);
  s->len += n;
  s->buf[s->len] = 0;
}

static void puts_(Str *s, const char *text) { put(s, text, strlen(text)); }

static void putJson(Str *s, const char *text) {
  char esc[8];
  put(s, "\"", 1);
  for (const unsigned char *p = (const unsigned char *)text; *p; p++) {
    if (*p == '"' || *p == '\\') { esc[0] = '\\'; esc[1] = *p; put(s, esc, 2); }
    else if (*p < 0x20) { snprintf(esc, sizeof esc, "\\u%04x", *p); put(s, esc, 6); }
    else put(s, (const char *)p, 1);
  }
  put(s, "\"", 1);
}

/* Copies element i of a String[] into a malloc'd C string ("" for null). */
static char *element(JNIEnv *env, jobjectArray array, jint i) {
  jstring value = (jstring)(*env)->GetObjectArrayElement(env, array, i);
  const char *utf = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
  char *copy = strdup(utf ? utf : "");
  if (utf) (*env)->ReleaseStringUTFChars(env, value, utf);
  if (value) (*env)->DeleteLocalRef(env, value);
  return copy;
}

static int parseColour(const char *text, jint *out) {
  size_t n = strlen(text);
  char *end;
  if (text[0] != '#' || (n != 7 && n != 9)) return 0;
  unsigned long value = strtoul(text + 1, &end, 16);
  if (*end) return 0;
  *out = (jint)(n == 7 ? (0xFF000000UL | value) : value);
  return 1;
}

/* Reads the flattened scene: background colour, node and text counts, strategy JSON. */
static void scan(JNIEnv *env, jboolean dark, jintArray parents, jintArray orders, jobjectArray types,
                 jobjectArray paths, jobjectArray ids, jintArray fieldNodes, jobjectArray fieldNames,
                 jobjectArray fieldValues, Scene *out) {
  jint nodes = (*env)->GetArrayLength(env, parents), fields = (*env)->GetArrayLength(env, fieldNodes);
  jint *parent = (*env)->GetIntArrayElements(env, parents, NULL);
  jint *order = (*env)->GetIntArrayElements(env, orders, NULL);
  jint *owner = (*env)->GetIntArrayElements(env, fieldNodes, NULL);
  int found = 0;
  out->colour = dark ? (jint)0xFF000000 : (jint)0xFFFFFFFF;
  out->nodes = nodes;
  out->texts = 0;
  for (jint i = 0; i < fields; i++) {
    char *name = element(env, fieldNames, i);
    if (!strcmp(name, "text")) out->texts++;
    if (!found && !strcmp(name, "bgColor") && owner[i] >= 0 && owner[i] < nodes && parent[owner[i]] == -1) {
      char *value = element(env, fieldValues, i);
      found = parseColour(value, &out->colour);
      free(value);
    }
    free(name);
  }
  Str json = {0};
  puts_(&json, "{\"nodes\":[");
  for (jint i = 0; i < nodes; i++) {
    char *type = element(env, types, i), *path = element(env, paths, i), *id = element(env, ids, i), num[160];
    jint children = 0, first = -1;
    for (jint j = i + 1; j < nodes; j++) if (parent[j] == i) { if (first < 0) first = j; children++; }
    if (i) puts_(&json, ",");
    puts_(&json, "{\"nodeKey\":"); putJson(&json, path);
    puts_(&json, ",\"nodeId\":"); putJson(&json, id);
    puts_(&json, ",\"sourcePath\":"); putJson(&json, path);
    puts_(&json, ",\"type\":"); putJson(&json, type);
    snprintf(num, sizeof num, ",\"parentIndex\":%d,\"firstChild\":%d,\"childCount\":%d,\"order\":%d,"
             "\"visible\":true,\"warnings\":[],\"ignoredFields\":[]}", parent[i], first, children, order[i]);
    puts_(&json, num);
    free(type); free(path); free(id);
  }
  puts_(&json, "]}");
  out->strategy = json.buf;
  (*env)->ReleaseIntArrayElements(env, parents, parent, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, orders, order, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, fieldNodes, owner, JNI_ABORT);
}

static double nowMs(void) {
  struct timespec t;
  clock_gettime(CLOCK_MONOTONIC, &t);
  return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

/* Bitmap.createBitmap(w, h, ARGB_8888).eraseColor(colour), plus the out parameters. */
static jobject draw(JNIEnv *env, const Scene *scene, jint width, jint height, jdoubleArray stats,
                    jintArray flags, jobjectArray strategy, double started) {
  jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
  jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
  if (!bitmapClass || !configClass) return NULL;
  jfieldID argb = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
  jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
                                               "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
  jmethodID erase = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
  if (!argb || !create || !erase) return NULL;
  jobject config = (*env)->GetStaticObjectField(env, configClass, argb);
  jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, create, width, height, config);
  if ((*env)->ExceptionCheck(env)) return NULL;
  (*env)->CallVoidMethod(env, bitmap, erase, scene->colour);
  if ((*env)->ExceptionCheck(env)) return NULL;
  jint counts[2] = {scene->nodes, scene->texts};
  if ((*env)->GetArrayLength(env, flags) >= 2) (*env)->SetIntArrayRegion(env, flags, 0, 2, counts);
  jdouble total = nowMs() - started;
  if ((*env)->GetArrayLength(env, stats) >= 5) (*env)->SetDoubleArrayRegion(env, stats, 4, 1, &total);
  if ((*env)->GetArrayLength(env, strategy) >= 1) {
    jstring json = (*env)->NewStringUTF(env, scene->strategy);
    (*env)->SetObjectArrayElement(env, strategy, 0, json);
  }
  return bitmap;
}

#define FN(name) JNICALL Java_com_renvinia_staticcanvas_render_StaticCanvasNativeBindings_##name
#define SCENE_ARGS jint version, jfloat width, jfloat height, jfloat corner, jboolean dark, jfloat ratio, \
  jintArray parents, jintArray orders, jobjectArray types, jobjectArray paths, jobjectArray ids, \
  jintArray fieldNodes, jobjectArray fieldNames, jobjectArray fieldValues, jintArray spanNodes, \
  jobjectArray spanTexts, jobjectArray spanColors, jobjectArray spanTextColors, jobjectArray spanBgColors, \
  jobjectArray spanFontSizes, jobjectArray spanTypefaces, jobjectArray spanBaselineOffsets
#define SCAN(out) scan(env, dark, parents, orders, types, paths, ids, fieldNodes, fieldNames, fieldValues, out)

JNIEXPORT jlong FN(nativeCreateRenderer)(JNIEnv *env, jclass c, jint poolSize) {
  pthread_mutex_lock(&lock);
  jlong handle = ++renderers;
  pthread_mutex_unlock(&lock);
  return handle;
}

JNIEXPORT void FN(nativeDestroyRenderer)(JNIEnv *env, jclass c, jlong renderer) {}

JNIEXPORT void FN(nativeRegisterFont)(JNIEnv *env, jclass c, jlong renderer, jstring family, jint weight, jbyteArray data) {}

JNIEXPORT void FN(nativeRegisterFontFd)(JNIEnv *env, jclass c, jlong renderer, jstring family, jint weight, jint fd,
                                        jlong offset, jlong length) {
  close(fd);
}

JNIEXPORT void FN(nativeSetDefaultTypeface)(JNIEnv *env, jclass c, jlong renderer, jstring typeface) {}

JNIEXPORT void FN(nativeRegisterFallbackFontChain)(JNIEnv *env, jclass c, jlong renderer, jobjectArray fonts) {}

JNIEXPORT void FN(nativeRegisterImageAsset)(JNIEnv *env, jclass c, jlong renderer, jstring id, jint width, jint height,
                                            jint stride, jbyteArray pixels) {}

JNIEXPORT jlong FN(nativeCreateSceneHandle)(JNIEnv *env, jclass c, jlong renderer, SCENE_ARGS) {
  Scene scene = {.used = 1};
  SCAN(&scene);
  pthread_mutex_lock(&lock);
  scenes = realloc(scenes, (size_t)(sceneCount + 1) * sizeof(Scene));
  scenes[sceneCount] = scene;
  jlong handle = ++sceneCount;
  pthread_mutex_unlock(&lock);
  return handle;
}

JNIEXPORT void FN(nativeUpdateSceneHandle)(JNIEnv *env, jclass c, jlong renderer, jlong handle, SCENE_ARGS,
                                           jintArray dirtyNodes, jintArray dirtyMasks) {
  Scene scene = {.used = 1};
  SCAN(&scene);
  pthread_mutex_lock(&lock);
  if (handle > 0 && handle <= sceneCount && scenes[handle - 1].used) {
    free(scenes[handle - 1].strategy);
    scenes[handle - 1] = scene;
  } else {
    free(scene.strategy);
  }
  pthread_mutex_unlock(&lock);
}

JNIEXPORT void FN(nativeDestroySceneHandle)(JNIEnv *env, jclass c, jlong renderer, jlong handle) {
  pthread_mutex_lock(&lock);
  if (handle > 0 && handle <= sceneCount && scenes[handle - 1].used) {
    free(scenes[handle - 1].strategy);
    scenes[handle - 1].used = 0;
  }
  pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject FN(nativeRenderPreparedBitmap)(JNIEnv *env, jclass c, jlong renderer, SCENE_ARGS, jstring cacheKey,
                                                 jint widthPx, jint heightPx, jdoubleArray stats, jintArray flags,
                                                 jobjectArray strategy) {
  double started = nowMs();
  Scene scene = {.used = 1};
  SCAN(&scene);
  jobject bitmap = draw(env, &scene, widthPx, heightPx, stats, flags, strategy, started);
  free(scene.strategy);
  return bitmap;
}

JNIEXPORT jobject FN(nativeRenderSceneHandleBitmap)(JNIEnv *env, jclass c, jlong renderer, jlong handle, jint widthPx,
                                                    jint heightPx, jdoubleArray stats, jintArray flags,
                                                    jobjectArray strategy) {
  double started = nowMs();
  Scene scene = {.used = 0};
  pthread_mutex_lock(&lock);
  if (handle > 0 && handle <= sceneCount && scenes[handle - 1].used) {
    scene = scenes[handle - 1];
    scene.strategy = strdup(scene.strategy);
  }
  pthread_mutex_unlock(&lock);
  if (!scene.used) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "unknown scene handle");
    return NULL;
  }
  jobject bitmap = draw(env, &scene, widthPx, heightPx, stats, flags, strategy, started);
  free(scene.strategy);
  return bitmap;
}
