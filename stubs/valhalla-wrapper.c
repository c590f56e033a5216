/*
 * Stand-in for Valhalla's native routing library `valhalla-wrapper` (a routing engine built for
 * Android devices, not served for this JVM). It keeps the JNI surface that
 * com.jalvorix.valhalla.ValhallaKotlin declares: an actor opens the tile extract named by its
 * config, and a route is answered in Valhalla's trip shape, one leg per pair of consecutive
 * locations, with great-circle lengths in kilometres and times at a fixed speed per costing.
 * It does not read the graph's tiles.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  char *tile_extract;
} actor;

typedef struct {
  char *data;
  size_t length;
  size_t capacity;
} buffer;

static void append(buffer *out, const char *text) {
  size_t length = strlen(text);
  if (out->length + length + 1 > out->capacity) {
    out->capacity = (out->length + length + 1) * 2;
    out->data = realloc(out->data, out->capacity);
  }
  memcpy(out->data + out->length, text, length + 1);
  out->length += length;
}

static const char *skip_space(const char *p) {
  while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') p++;
  return p;
}

/* Returns the end of the JSON string that starts at p (the opening quote), or NULL. */
static const char *skip_string(const char *p) {
  for (p++; *p && *p != '"'; p++) {
    if (*p == '\\' && !*++p) return NULL;
  }
  return *p == '"' ? p + 1 : NULL;
}

/* Returns the end of the JSON value that starts at p, or NULL when it is malformed. */
static const char *skip_value(const char *p) {
  p = skip_space(p);
  if (*p == '"') return skip_string(p);
  if (*p == '{' || *p == '[') {
    char close = *p == '{' ? '}' : ']';
    p = skip_space(p + 1);
    if (*p == close) return p + 1;
    for (;;) {
      if (close == '}') {
        if (*p != '"' || !(p = skip_string(p))) return NULL;
        p = skip_space(p);
        if (*p++ != ':') return NULL;
      }
      if (!(p = skip_value(p))) return NULL;
      p = skip_space(p);
      if (*p == close) return p + 1;
      if (*p++ != ',') return NULL;
      p = skip_space(p);
    }
  }
  const char *start = p;
  while (*p && strchr("+-.0123456789eEtruefalsn", *p)) p++;
  return p == start ? NULL : p;
}

/* Returns the value of key in the object at p, or NULL. */
static const char *member(const char *p, const char *key) {
  if (!p || *(p = skip_space(p)) != '{') return NULL;
  p++;
  size_t length = strlen(key);
  for (p = skip_space(p); *p == '"'; p = skip_space(p)) {
    const char *name = p + 1, *end = skip_string(p);
    if (!end) return NULL;
    p = skip_space(end);
    if (*p++ != ':') return NULL;
    p = skip_space(p);
    if ((size_t) (end - 1 - name) == length && !strncmp(name, key, length)) return p;
    if (!(p = skip_value(p))) return NULL;
    p = skip_space(p);
    if (*p == ',') p++;
  }
  return NULL;
}

/* Copies the JSON string at p with its escapes decoded (\u only below 0x800), or returns NULL. */
static char *string_at(const char *p) {
  const char *end;
  if (!p || *p != '"' || !(end = skip_string(p))) return NULL;
  char *value = malloc(end - p), *out = value;
  for (p++; p < end - 1; p++) {
    if (*p != '\\') {
      *out++ = *p;
      continue;
    }
    static const char escapes[] = "\"\"\\\\//b\bf\fn\nr\rt\t";
    unsigned code, i = 0;
    for (p++; escapes[i] && escapes[i] != *p; i += 2) {}
    if (escapes[i]) {
      *out++ = escapes[i + 1];
    } else if (*p == 'u' && sscanf(p + 1, "%4x", &code) == 1 && code < 0x800) {
      if (code >= 0x80) *out++ = (char) (0xC0 | code >> 6);
      *out++ = (char) (code < 0x80 ? code : 0x80 | (code & 0x3F));
      p += 4;
    } else {
      free(value);
      return NULL;
    }
  }
  *out = 0;
  return value;
}

static int number_at(const char *p, double *value) {
  char *end;
  if (!p) return 0;
  *value = strtod(p, &end);
  return end != p && isfinite(*value);
}

static char *read_file(const char *path) {
  FILE *file = fopen(path, "rb");
  if (!file) return NULL;
  buffer text = {0};
  char chunk[4096];
  size_t count;
  while ((count = fread(chunk, 1, sizeof chunk - 1, file)) > 0) {
    chunk[count] = 0;
    append(&text, chunk);
  }
  fclose(file);
  return text.data ? text.data : calloc(1, 1);
}

static double kilometers(double lat1, double lon1, double lat2, double lon2) {
  double radians = M_PI / 180.0;
  double a = pow(sin((lat2 - lat1) * radians / 2.0), 2.0)
      + cos(lat1 * radians) * cos(lat2 * radians) * pow(sin((lon2 - lon1) * radians / 2.0), 2.0);
  return 6371.0 * 2.0 * atan2(sqrt(a), sqrt(1.0 - a));
}

JNIEXPORT jlong JNICALL Java_com_jalvorix_valhalla_ValhallaKotlin_createActor(
    JNIEnv *env, jobject self, jstring config, jobject listener) {
  const char *path = (*env)->GetStringUTFChars(env, config, NULL);
  char *text = read_file(path);
  (*env)->ReleaseStringUTFChars(env, config, path);
  if (!text) return 0;
  char *extract = string_at(member(member(text, "mjolnir"), "tile_extract"));
  free(text);
  FILE *tiles = extract ? fopen(extract, "rb") : NULL;
  if (!tiles) {
    free(extract);
    return 0;
  }
  fclose(tiles);
  actor *handle = malloc(sizeof(actor));
  handle->tile_extract = extract;
  return (jlong) (intptr_t) handle;
}

JNIEXPORT void JNICALL Java_com_jalvorix_valhalla_ValhallaKotlin_deleteActor(
    JNIEnv *env, jobject self, jlong ptr) {
  actor *handle = (actor *) (intptr_t) ptr;
  if (!handle) return;
  free(handle->tile_extract);
  free(handle);
}

static char *route(const char *request) {
  const char *locations = member(request, "locations");
  char *costing = string_at(member(request, "costing"));
  char *units = string_at(member(request, "units"));
  char *language = string_at(member(request, "language"));
  double speed = costing && !strcmp(costing, "auto") ? 50.0
      : costing && !strcmp(costing, "pedestrian") ? 5.1 : 0.0;
  buffer trip = {0}, legs = {0};
  char number[256];
  double lat = 0, lon = 0, previous_lat = 0, previous_lon = 0, length = 0;
  int count = 0, valid = locations && *locations == '[' && speed > 0.0;
  append(&trip, "{\"trip\":{\"locations\":[");
  append(&legs, "[");
  for (const char *p = valid ? skip_space(locations + 1) : "]"; valid && *p != ']'; count++) {
    valid = number_at(member(p, "lat"), &lat) && number_at(member(p, "lon"), &lon)
        && fabs(lat) <= 90.0 && fabs(lon) <= 180.0 && (p = skip_value(p)) != NULL;
    if (!valid) break;
    snprintf(number, sizeof number, "%s{\"type\":\"break\",\"lat\":%.6f,\"lon\":%.6f,"
        "\"original_index\":%d}", count ? "," : "", lat, lon, count);
    append(&trip, number);
    if (count) {
      double leg = kilometers(previous_lat, previous_lon, lat, lon);
      length += leg;
      snprintf(number, sizeof number, "%s{\"summary\":{\"length\":%.3f,\"time\":%.3f}}",
          count > 1 ? "," : "", leg, leg / speed * 3600.0);
      append(&legs, number);
    }
    previous_lat = lat;
    previous_lon = lon;
    p = skip_space(p);
    if (*p == ',') p = skip_space(p + 1);
  }
  if (valid && count >= 2) {
    snprintf(number, sizeof number, "],\"summary\":{\"length\":%.3f,\"time\":%.3f},\"units\":\"",
        length, length / speed * 3600.0);
    append(&trip, "],\"legs\":");
    append(&trip, legs.data);
    append(&trip, number);
    append(&trip, units ? units : "kilometers");
    append(&trip, "\",\"language\":\"");
    append(&trip, language ? language : "en-US");
    append(&trip, "\",\"status\":0,\"status_message\":\"Found route between points\"}}");
  } else {
    trip.length = 0;
    append(&trip, "{\"error\":\"a route needs a known costing and two or more valid locations\"}");
  }
  free(legs.data);
  free(costing);
  free(units);
  free(language);
  return trip.data;
}

JNIEXPORT jbyteArray JNICALL Java_com_jalvorix_valhalla_ValhallaKotlin_route(
    JNIEnv *env, jobject self, jlong ptr, jbyteArray request) {
  jsize size = (*env)->GetArrayLength(env, request);
  char *text = malloc(size + 1);
  (*env)->GetByteArrayRegion(env, request, 0, size, (jbyte *) text);
  text[size] = 0;
  char *answer = route(text);
  free(text);
  jsize length = (jsize) strlen(answer);
  jbyteArray result = (*env)->NewByteArray(env, length);
  (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) answer);
  free(answer);
  return result;
}
