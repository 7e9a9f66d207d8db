/*
 * Stand-in for the native prediction library kptframeworkv2, which cannot be had: the JNI side of
 * com.priroto.adaptxt.core.coreapi (KPTCore and KPTDispatcherNative), only the calls that the
 * keyboard's jobs reach. It keeps the input text and cursor, suggests the dictionary and personal
 * words that begin with the word before the cursor (with error correction on, also those one
 * change away from it), inserts a picked suggestion in place of the current word, lists the
 * installed dictionaries, suggests from the active ones only (all are active until the dictionary
 * states say otherwise) and keeps the personal dictionary. Unless learning is off, a word of the
 * text that replaces a range of the input (a picked "+word") that no active dictionary and no
 * personal word holds becomes a personal word.
 *
 * Word-list format: every installed dictionary is a file <base>/Profile/Dictionaries/<name>.atd
 * (<base> is the base path given to create, <filesDir>/Profile), UTF-8 text with one word per
 * line, most frequent first; empty lines and lines that start with '#' are skipped. <name> is the
 * dictionary's name. The personal words are kept in the same format in <base>/Profile/personal.txt,
 * written on profile save.
 *
 * Replies are laid out as the dispatchers read them: little-endian ints (the byte order of x86
 * and Arm), strings as a length and then UTF-16 units or bytes, and a trailing handle that
 * KPTRunCmdMemoryFreeNative frees. A status is 0 for success and 1 for an error (KPTTypes).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <wctype.h>

#define SC_SUCCESS 0
#define SC_ERROR 1
#define SUGG_TYPE_COMPLETION 1
#define SUGG_TYPE_CORRECTION 10
#define MAX_REPLIES 64
#define MAX_VIEWS 8

/* KPTParamSuggestionConfig field mask bits */
#define CFG_MAX_SUGGESTIONS 0x1
#define CFG_ERROR_CORRECTION 0x20
#define CFG_FORCE_LOWER 0x100
#define CFG_FORCE_UPPER 0x200
#define CFG_SENTENCE_CASE 0x400
#define CFG_USER_CAPS 0x800

/* KPTParamPersonalDict options */
#define PD_REMOVE_BY_WORD 1
#define PD_VIEW_ALPHA_ASCENDING 1
#define PD_VIEW_ALPHA_DESCENDING 2
#define PD_VIEW_NEWEST_FIRST 5

/* KPTParamInputCursor movement types */
#define CURSOR_SEEK_END 1
#define CURSOR_SEEK_RELATIVE 2

typedef struct { jchar *s; int n, type; } word_t;
typedef struct { word_t *w; int n, cap; } list_t;
typedef struct { unsigned char *p; int n, cap; } buf_t;

static char *base_path;
static list_t dictionary, personal, suggestions;
static list_t views[MAX_VIEWS];
static int view_open[MAX_VIEWS];
static char **dict_names;
static unsigned char *dict_active;
static int dict_count;
static jchar *text;
static int text_len, text_cap, cursor;
static int max_suggestions = 10, case_mode, error_correction, learning = 1, suggestion_set;
static void *replies[MAX_REPLIES];

/* ---- words and lists ---- */

static void list_add(list_t *l, const jchar *s, int n) {
    if (l->n == l->cap) {
        l->cap = l->cap ? l->cap * 2 : 64;
        l->w = realloc(l->w, l->cap * sizeof(word_t));
    }
    l->w[l->n].s = malloc((n ? n : 1) * sizeof(jchar));
    memcpy(l->w[l->n].s, s, n * sizeof(jchar));
    l->w[l->n].type = 0;
    l->w[l->n++].n = n;
}

static void list_remove(list_t *l, int i) {
    free(l->w[i].s);
    memmove(l->w + i, l->w + i + 1, (l->n - i - 1) * sizeof(word_t));
    l->n--;
}

static void list_clear(list_t *l) {
    while (l->n) list_remove(l, l->n - 1);
}

static jchar lower(jchar c) { return c < 128 ? (c >= 'A' && c <= 'Z' ? c + 32 : c) : (jchar) towlower(c); }
static jchar upper(jchar c) { return c < 128 ? (c >= 'a' && c <= 'z' ? c - 32 : c) : (jchar) towupper(c); }

/* Letters, digits, the apostrophe and all non-ASCII characters make up words. */
static int is_word_char(jchar c) {
    return c >= 128 || c == '\'' || (c >= '0' && c <= '9') || (lower(c) >= 'a' && lower(c) <= 'z');
}

static int same(const jchar *a, const jchar *b, int n) {
    for (int i = 0; i < n; i++)
        if (lower(a[i]) != lower(b[i])) return 0;
    return 1;
}

static int starts_with(const word_t *w, const jchar *prefix, int n) {
    return w->n >= n && same(w->s, prefix, n);
}

/* True when one change (a letter replaced, added, dropped, or two neighbours swapped) turns a into b. */
static int one_edit_apart(const jchar *a, int an, const jchar *b, int bn) {
    if (an < bn) return one_edit_apart(b, bn, a, an);
    if (an - bn > 1) return 0;
    int i = 0;
    while (i < bn && lower(a[i]) == lower(b[i])) i++;
    if (an > bn) return same(a + i + 1, b + i, bn - i);
    if (i == an) return 0;
    return same(a + i + 1, b + i + 1, an - i - 1) || (i + 1 < an && lower(a[i]) == lower(b[i + 1])
            && lower(a[i + 1]) == lower(b[i]) && same(a + i + 2, b + i + 2, an - i - 2));
}

static int find(const list_t *l, const jchar *s, int n, int fold) {
    for (int i = 0; i < l->n; i++)
        if (l->w[i].n == n && (fold ? starts_with(&l->w[i], s, n) : !memcmp(l->w[i].s, s, n * sizeof(jchar))))
            return i;
    return -1;
}

static int compare_words(const void *a, const void *b) {
    const word_t *x = a, *y = b;
    for (int i = 0; i < x->n && i < y->n; i++)
        if (lower(x->s[i]) != lower(y->s[i])) return lower(x->s[i]) - lower(y->s[i]);
    return x->n - y->n;
}

/* ---- UTF-8 files ---- */

static int utf8_decode(const unsigned char *p, int n, jchar *out) {
    int len = 0;
    for (int i = 0; i < n;) {
        unsigned int c = p[i], extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (extra) c &= 0x3F >> extra;
        for (i++; extra && i < n; extra--, i++) c = (c << 6) | (p[i] & 0x3F);
        if (c >= 0x10000) {
            out[len++] = (jchar) (0xD800 + ((c - 0x10000) >> 10));
            out[len++] = (jchar) (0xDC00 + ((c - 0x10000) & 0x3FF));
        } else {
            out[len++] = (jchar) c;
        }
    }
    return len;
}

static void utf8_write(FILE *f, const jchar *s, int n) {
    for (int i = 0; i < n; i++) {
        unsigned int c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < n) c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
        if (c < 0x80) fputc(c, f);
        else if (c < 0x800) fprintf(f, "%c%c", 0xC0 | c >> 6, 0x80 | (c & 0x3F));
        else if (c < 0x10000) fprintf(f, "%c%c%c", 0xE0 | c >> 12, 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F));
        else fprintf(f, "%c%c%c%c", 0xF0 | c >> 18, 0x80 | ((c >> 12) & 0x3F), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F));
    }
}

static char *profile_path(const char *name) {
    char *path = malloc(strlen(base_path) + strlen(name) + 10);
    sprintf(path, "%s/Profile%s", base_path, name);
    return path;
}

/* Adds the words of a word-list file to the list; a missing file adds nothing. */
static void load_words(list_t *l, const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return;
    char line[1024];
    jchar word[1024];
    while (fgets(line, sizeof line, f)) {
        int n = strcspn(line, "\r\n");
        if (n == 0 || line[0] == '#') continue;
        list_add(l, word, utf8_decode((unsigned char *) line, n, word));
    }
    fclose(f);
}

static int ends_with_atd(const struct dirent *e) {
    size_t n = strlen(e->d_name);
    return n > 4 && !strcmp(e->d_name + n - 4, ".atd");
}

static void free_dictionaries(void) {
    for (int i = 0; i < dict_count; i++) free(dict_names[i]);
    free(dict_names);
    free(dict_active);
    dict_names = NULL;
    dict_active = NULL;
    dict_count = 0;
}

/* Lists the installed dictionaries and loads the words of the active ones; a dictionary keeps the
 * state it had under its name, and a new one is active. */
static void load_dictionaries(void) {
    struct dirent **entries;
    char *dir = profile_path("/Dictionaries");
    int count = scandir(dir, &entries, ends_with_atd, alphasort);
    if (count < 0) count = 0;
    char **names = malloc((count + 1) * sizeof(char *));
    unsigned char *active = malloc(count + 1);
    list_clear(&dictionary);
    for (int i = 0; i < count; i++) {
        names[i] = strndup(entries[i]->d_name, strlen(entries[i]->d_name) - 4);
        active[i] = 1;
        for (int j = 0; j < dict_count; j++)
            if (!strcmp(dict_names[j], names[i])) active[i] = dict_active[j];
        if (active[i]) {
            char *path = malloc(strlen(dir) + strlen(entries[i]->d_name) + 2);
            sprintf(path, "%s/%s", dir, entries[i]->d_name);
            load_words(&dictionary, path);
            free(path);
        }
        free(entries[i]);
    }
    if (count) free(entries);
    free(dir);
    free_dictionaries();
    dict_names = names;
    dict_active = active;
    dict_count = count;
}

static int save_personal(void) {
    char *dir = profile_path(""), *path = profile_path("/personal.txt");
    mkdir(base_path, 0700);
    mkdir(dir, 0700);
    FILE *f = fopen(path, "wb");
    free(dir);
    free(path);
    if (!f) return SC_ERROR;
    for (int i = 0; i < personal.n; i++) {
        utf8_write(f, personal.w[i].s, personal.w[i].n);
        fputc('\n', f);
    }
    return fclose(f) ? SC_ERROR : SC_SUCCESS;
}

/* ---- replies ---- */

static void put(buf_t *b, const void *data, int n) {
    if (b->n + n > b->cap) {
        b->cap = (b->n + n) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, data, n);
    b->n += n;
}

static void put_int(buf_t *b, int v) { put(b, &v, 4); }
static void put_byte(buf_t *b, int v) { unsigned char c = v; put(b, &c, 1); }
static void put_utf16(buf_t *b, const jchar *s, int n) { put_int(b, n); put(b, s, n * 2); }
static void put_bytes(buf_t *b, const char *s) { put_int(b, strlen(s)); put(b, s, strlen(s)); }

static jobject error_reply(JNIEnv *env) {
    static int status = SC_ERROR;
    return (*env)->NewDirectByteBuffer(env, &status, 4);
}

/* Ends a reply with the handle of its block and hands the block to Java. */
static jobject reply(JNIEnv *env, buf_t *b) {
    for (int h = 0; h < MAX_REPLIES; h++) {
        if (!replies[h]) {
            put_int(b, h + 1);
            replies[h] = b->p;
            return (*env)->NewDirectByteBuffer(env, b->p, b->n);
        }
    }
    free(b->p);
    return error_reply(env);
}

/* ---- JNI helpers ---- */

static int get_int_field(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"));
}

static int get_bool_field(JNIEnv *env, jobject o, const char *name) {
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "Z"));
}

static void set_int_field(JNIEnv *env, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static jstring new_string(JNIEnv *env, const jchar *s, int n) { return (*env)->NewString(env, s, n); }

/* Calls fn(chars, length) on the characters of a Java string. */
#define WITH_CHARS(env, str, chars, len, body) do { \
        int len = (*env)->GetStringLength(env, str); \
        const jchar *chars = (*env)->GetStringChars(env, str, NULL); \
        body; \
        (*env)->ReleaseStringChars(env, str, chars); \
    } while (0)

/* ---- input text ---- */

static void text_remove(int from, int count) {
    if (from < 0) { count += from; from = 0; }
    if (from + count > text_len) count = text_len - from;
    if (count <= 0) return;
    memmove(text + from, text + from + count, (text_len - from - count) * sizeof(jchar));
    text_len -= count;
    if (cursor > from + count) cursor -= count;
    else if (cursor > from) cursor = from;
}

static void text_insert(int at, const jchar *s, int n) {
    if (text_len + n > text_cap) {
        text_cap = (text_len + n) * 2 + 64;
        text = realloc(text, text_cap * sizeof(jchar));
    }
    memmove(text + at + n, text + at, (text_len - at) * sizeof(jchar));
    memcpy(text + at, s, n * sizeof(jchar));
    text_len += n;
    cursor = at + n;
}

static int word_start(void) {
    int start = cursor;
    while (start > 0 && is_word_char(text[start - 1])) start--;
    return start;
}

static int word_end(void) {
    int end = cursor;
    while (end < text_len && is_word_char(text[end])) end++;
    return end;
}

static int at_sentence_start(int start) {
    while (start > 0 && text[start - 1] == ' ') start--;
    return start == 0 || text[start - 1] == '.' || text[start - 1] == '!' || text[start - 1] == '?' || text[start - 1] == '\n';
}

/* Gives a suggestion the case that the configuration asks for. */
static void apply_case(jchar *s, int n, const jchar *typed, int typed_len, int sentence_start) {
    if (case_mode == CFG_FORCE_LOWER || case_mode == CFG_FORCE_UPPER) {
        for (int i = 0; i < n; i++) s[i] = case_mode == CFG_FORCE_LOWER ? lower(s[i]) : upper(s[i]);
    } else if (case_mode == CFG_USER_CAPS) {
        memcpy(s, typed, typed_len * sizeof(jchar));
    } else if (case_mode == CFG_SENTENCE_CASE && sentence_start) {
        s[0] = upper(s[0]);
    }
}

/* Adds the words that begin with the typed word (completions) or that are one change away from
 * it (corrections). */
static void add_suggestions(const list_t *words, int type, const jchar *typed, int n, int sentence_start) {
    for (int i = 0; i < words->n && suggestions.n < max_suggestions; i++) {
        word_t *w = &words->w[i];
        if (type == SUGG_TYPE_COMPLETION ? !starts_with(w, typed, n) : !one_edit_apart(w->s, w->n, typed, n)) continue;
        if (find(&suggestions, w->s, w->n, 1) >= 0) continue;
        list_add(&suggestions, w->s, w->n);
        suggestions.w[suggestions.n - 1].type = type;
        apply_case(suggestions.w[suggestions.n - 1].s, w->n, typed, type == SUGG_TYPE_COMPLETION ? n : 0, sentence_start);
    }
}

/* Adds each word of the text that no active dictionary and no personal word holds to the personal
 * words, unless learning is off. */
static void learn_words(const jchar *s, int n) {
    for (int i = 0; learning && i < n; i++) {
        int start = i;
        while (i < n && is_word_char(s[i])) i++;
        if (i > start && find(&dictionary, s + start, i - start, 1) < 0 && find(&personal, s + start, i - start, 1) < 0)
            list_add(&personal, s + start, i - start);
    }
}

static void reset_state(void) {
    free_dictionaries();
    list_clear(&dictionary);
    list_clear(&personal);
    list_clear(&suggestions);
    for (int i = 0; i < MAX_VIEWS; i++) { list_clear(&views[i]); view_open[i] = 0; }
    text_len = cursor = 0;
    max_suggestions = 10;
    case_mode = error_correction = 0;
    learning = 1;
    free(base_path);
    base_path = NULL;
}

/* ---- KPTCore ---- */

#define CORE(name) Java_com_priroto_adaptxt_core_coreapi_KPTCore_##name
#define DISPATCH(name) Java_com_priroto_adaptxt_core_coreapi_KPTDispatcherNative_##name

JNIEXPORT jint JNICALL CORE(KPTFwkCreateNative)(JNIEnv *env, jobject self, jobject init) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, init), "mBasePath", "Ljava/lang/String;");
    jstring path = (*env)->GetObjectField(env, init, field);
    if (!path) return SC_ERROR;
    reset_state();
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    base_path = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    load_dictionaries();
    char *personal_path = profile_path("/personal.txt");
    load_words(&personal, personal_path);
    free(personal_path);
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL CORE(KPTFwkGetVersionNative)(JNIEnv *env, jobject self, jshortArray version) {
    jshort v[4] = {1, 0, 0, 0};
    (*env)->SetShortArrayRegion(env, version, 0, 4, v);
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL CORE(KPTFwkDestroyNative)(JNIEnv *env, jobject self) {
    reset_state();
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdMemoryFreeNative)(JNIEnv *env, jobject self, jint handle) {
    if (handle < 1 || handle > MAX_REPLIES || !replies[handle - 1]) return SC_ERROR;
    free(replies[handle - 1]);
    replies[handle - 1] = NULL;
    return SC_SUCCESS;
}

/* ---- input manager ---- */

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrInsertCharNative)(JNIEnv *env, jobject self, jchar c, jint attributes, jint id) {
    text_insert(cursor, &c, 1);
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrInsertStringNative)(JNIEnv *env, jobject self, jstring str, jint length,
        jintArray ids, jint attributes, jint remove_before, jint remove_after) {
    text_remove(cursor, remove_after);
    text_remove(cursor - remove_before, remove_before);
    WITH_CHARS(env, str, chars, len, text_insert(cursor, chars, len));
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrRemoveNative)(JNIEnv *env, jobject self, jint before, jint after) {
    text_remove(cursor, after);
    text_remove(cursor - before, before);
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrMoveCursorNative)(JNIEnv *env, jobject self, jint type, jint offset) {
    int position = type == CURSOR_SEEK_END ? text_len + offset : type == CURSOR_SEEK_RELATIVE ? cursor + offset : offset;
    cursor = position < 0 ? 0 : position > text_len ? text_len : position;
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrResetNative)(JNIEnv *env, jobject self) {
    text_len = cursor = 0;
    return SC_SUCCESS;
}

/* Replaces the characters first..last (both included), leaves the cursor after the new text and
 * learns the new text's words. */
JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrReplaceNative)(JNIEnv *env, jobject self, jint first, jint last,
        jstring str, jint length) {
    if (first < 0 || first > text_len || last < first - 1) return SC_ERROR;
    cursor = first;
    text_remove(first, last - first + 1);
    WITH_CHARS(env, str, chars, len, text_insert(first, chars, len); learn_words(chars, len));
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrGetCurrentWordNative)(JNIEnv *env, jobject self, jobject param) {
    int start = word_start(), end = word_end();
    jclass cls = (*env)->GetObjectClass(env, param);
    jstring word = new_string(env, text + start, end - start);
    (*env)->CallVoidMethod(env, param, (*env)->GetMethodID(env, cls, "setCompositionInfo",
            "(ILjava/lang/String;[I[IILjava/lang/String;I)V"), 1 | 8, word, NULL, NULL, end - start, word, end - start);
    (*env)->CallVoidMethod(env, param, (*env)->GetMethodID(env, cls, "setCurrentWord",
            "(ILjava/lang/String;ILjava/lang/String;II)V"), 7, new_string(env, text + start, cursor - start),
            cursor - start, new_string(env, text + cursor, end - cursor), end - cursor, start);
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdInputMgrGetCursorNative)(JNIEnv *env, jobject self, jobject param) {
    set_int_field(env, param, "mCursorPos", cursor);
    set_int_field(env, param, "mTotalLength", text_len);
    return SC_SUCCESS;
}

/* Puts suggestion id of the given set in place of the current word, with a space when asked; a
 * space that already follows the word is taken into that one. */
JNIEXPORT jobject JNICALL DISPATCH(KPTRunCmdInputMgrInsertSuggestionNative)(JNIEnv *env, jobject self, jint set, jint id,
        jboolean append_space) {
    if (set != suggestion_set || id < 1 || id > suggestions.n) return error_reply(env);
    int start = word_start(), end = word_end(), before = cursor - start, after = end - cursor;
    word_t *w = &suggestions.w[id - 1];
    jchar space = ' ';
    text_remove(start, end - start);
    if (append_space && start < text_len && text[start] == ' ') text_remove(start, 1);
    text_insert(start, w->s, w->n);
    if (append_space) text_insert(cursor, &space, 1);
    buf_t b = {0};
    put_int(&b, SC_SUCCESS);
    put_int(&b, 0);
    put_int(&b, before);
    put_int(&b, after);
    put_utf16(&b, text + start, cursor - start);
    return reply(env, &b);
}

/* ---- suggestions ---- */

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdSuggestionsSetConfigNative)(JNIEnv *env, jobject self, jobject config, jobject out) {
    static const struct { int bit; const char *field; } cases[] = {
        {CFG_FORCE_LOWER, "mForceLower"}, {CFG_FORCE_UPPER, "mForceUpper"},
        {CFG_SENTENCE_CASE, "mUseSentenceCase"}, {CFG_USER_CAPS, "mHonourUserCaps"}};
    int mask = get_int_field(env, config, "mFieldMask");
    if (mask & CFG_MAX_SUGGESTIONS) max_suggestions = get_int_field(env, config, "mMaxNumSuggestions");
    if (mask & CFG_ERROR_CORRECTION) error_correction = get_bool_field(env, config, "mErrorCorrectionOn");
    for (int i = 0; i < 4; i++) {
        if (!(mask & cases[i].bit)) continue;
        if (get_bool_field(env, config, cases[i].field)) case_mode = cases[i].bit;
        else if (case_mode == cases[i].bit) case_mode = 0;
    }
    return SC_SUCCESS;
}

/* Completions of the word before the cursor, from the personal words first and then the
 * dictionaries; then, with error correction on, corrections in the same order. */
JNIEXPORT jobject JNICALL DISPATCH(KPTRunCmdSuggestionsGetSuggestionsNative)(JNIEnv *env, jobject self, jint tag) {
    int start = word_start();
    list_clear(&suggestions);
    if (cursor > start) {
        int n = cursor - start, sentence_start = at_sentence_start(start);
        add_suggestions(&personal, SUGG_TYPE_COMPLETION, text + start, n, sentence_start);
        add_suggestions(&dictionary, SUGG_TYPE_COMPLETION, text + start, n, sentence_start);
        if (error_correction) {
            add_suggestions(&personal, SUGG_TYPE_CORRECTION, text + start, n, sentence_start);
            add_suggestions(&dictionary, SUGG_TYPE_CORRECTION, text + start, n, sentence_start);
        }
    }
    buf_t b = {0};
    put_int(&b, SC_SUCCESS);
    put_int(&b, ++suggestion_set);
    put_int(&b, suggestions.n);
    for (int i = 0; i < suggestions.n; i++) {
        put_int(&b, i + 1);
        put_int(&b, suggestions.w[i].type);
        put_int(&b, suggestions.w[i].n);
        put_int(&b, 0);
        put(&b, suggestions.w[i].s, suggestions.w[i].n * 2);
    }
    return reply(env, &b);
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdLearnSetOptionsNative)(JNIEnv *env, jobject self, jint options, jobject param) {
    learning = options;
    return SC_SUCCESS;
}

/* ---- dictionaries and profile ---- */

JNIEXPORT jobject JNICALL DISPATCH(KPTRunCmdDictionaryGetListNative)(JNIEnv *env, jobject self, jobject language) {
    if (!base_path) return error_reply(env);
    char *dir = profile_path("/Dictionaries/");
    jchar path[2048];
    buf_t b = {0};
    put_int(&b, SC_SUCCESS);
    put_int(&b, dict_count);
    for (int i = 0; i < dict_count; i++) {
        char *file = malloc(strlen(dir) + strlen(dict_names[i]) + 5);
        sprintf(file, "%s%s.atd", dir, dict_names[i]);
        put_int(&b, i + 1);
        put_bytes(&b, dict_names[i]);
        put_utf16(&b, path, utf8_decode((unsigned char *) file, strlen(file), path));
        free(file);
        put_int(&b, 0);        /* language id, name and code: the word list carries none */
        put_bytes(&b, "");
        put_bytes(&b, "");
        put_int(&b, 0);        /* type */
        put_int(&b, 0);        /* field mask state */
        put_int(&b, i + 1);    /* component id */
        put_byte(&b, dict_active[i]);  /* active */
        put_int(&b, i);        /* priority */
        put_byte(&b, 1);       /* loaded on start-up */
    }
    free(dir);
    return reply(env, &b);
}

/* Sets the dictionaries of the given component ids active or inactive, then lists the dictionaries
 * again and loads the words of the active ones. The arrays are those that KPTDictionaryDispatcher
 * hands on, in its order. */
JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdDictionarySetStatesNative)(JNIEnv *env, jobject self, jint size,
        jintArray field_masks, jintArray component_ids, jbooleanArray active, jintArray priorities, jbooleanArray load_on_start) {
    if (!base_path) return SC_ERROR;
    jint *ids = (*env)->GetIntArrayElements(env, component_ids, NULL);
    jboolean *states = (*env)->GetBooleanArrayElements(env, active, NULL);
    for (int i = 0; i < size; i++)
        if (ids[i] >= 1 && ids[i] <= dict_count) dict_active[ids[i] - 1] = states[i];
    (*env)->ReleaseIntArrayElements(env, component_ids, ids, JNI_ABORT);
    (*env)->ReleaseBooleanArrayElements(env, active, states, JNI_ABORT);
    load_dictionaries();
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdProfileSaveNative)(JNIEnv *env, jobject self) {
    return base_path ? save_personal() : SC_ERROR;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdProfileLoadNative)(JNIEnv *env, jobject self) {
    if (!base_path) return SC_ERROR;
    load_dictionaries();
    return SC_SUCCESS;
}

/* ---- personal dictionary ---- */

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdPersonalAddWordsNative)(JNIEnv *env, jobject self, jobjectArray words, jint count) {
    for (int i = 0; i < count && i < (*env)->GetArrayLength(env, words); i++) {
        jstring word = (*env)->GetObjectArrayElement(env, words, i);
        if (word) WITH_CHARS(env, word, chars, len, if (len && find(&personal, chars, len, 0) < 0) list_add(&personal, chars, len));
    }
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdPersonalRemoveWordsNative)(JNIEnv *env, jobject self, jobjectArray words,
        jintArray ids, jint tag, jint type, jint count) {
    if (type != PD_REMOVE_BY_WORD || !words) return SC_ERROR;
    for (int i = 0; i < count && i < (*env)->GetArrayLength(env, words); i++) {
        jstring word = (*env)->GetObjectArrayElement(env, words, i);
        int found = -1;
        if (word) WITH_CHARS(env, word, chars, len, found = find(&personal, chars, len, 0));
        if (found >= 0) list_remove(&personal, found);
    }
    return SC_SUCCESS;
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdPersonalRemoveAllNative)(JNIEnv *env, jobject self) {
    list_clear(&personal);
    return SC_SUCCESS;
}

/* Opens a view on the personal words that begin with the query, in the order asked for. */
JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdPersonalOpenViewNative)(JNIEnv *env, jobject self, jobject param) {
    int h = 0;
    while (h < MAX_VIEWS && view_open[h]) h++;
    if (h == MAX_VIEWS) return SC_ERROR;
    jstring query = (*env)->GetObjectField(env, param,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, param), "mQuery", "Ljava/lang/String;"));
    int option = get_int_field(env, param, "mViewOption");
    for (int i = 0; i < personal.n; i++) {
        int match = 1;
        if (query) WITH_CHARS(env, query, chars, len, match = starts_with(&personal.w[i], chars, len));
        if (match) list_add(&views[h], personal.w[i].s, personal.w[i].n);
    }
    if (option == PD_VIEW_ALPHA_ASCENDING || option == PD_VIEW_ALPHA_DESCENDING)
        qsort(views[h].w, views[h].n, sizeof(word_t), compare_words);
    if (option == PD_VIEW_ALPHA_DESCENDING || option == PD_VIEW_NEWEST_FIRST)
        for (int i = 0; i < views[h].n / 2; i++) {
            word_t w = views[h].w[i];
            views[h].w[i] = views[h].w[views[h].n - 1 - i];
            views[h].w[views[h].n - 1 - i] = w;
        }
    view_open[h] = 1;
    set_int_field(env, param, "mViewHandle", h + 1);
    set_int_field(env, param, "mNumWordsFoundFromOpenView", views[h].n);
    return SC_SUCCESS;
}

JNIEXPORT jobject JNICALL DISPATCH(KPTRunCmdPersonalViewPageNative)(JNIEnv *env, jobject self, jint handle, jint offset,
        jint count) {
    if (handle < 1 || handle > MAX_VIEWS || !view_open[handle - 1] || offset < 0) return error_reply(env);
    list_t *view = &views[handle - 1];
    int n = offset >= view->n ? 0 : count < view->n - offset ? count : view->n - offset;
    buf_t b = {0};
    put_int(&b, SC_SUCCESS);
    put_int(&b, n);
    for (int i = offset; i < offset + n; i++) put_utf16(&b, view->w[i].s, view->w[i].n);
    return reply(env, &b);
}

JNIEXPORT jint JNICALL DISPATCH(KPTRunCmdPersonalCloseViewNative)(JNIEnv *env, jobject self, jobject param) {
    int handle = get_int_field(env, param, "mViewHandle");
    if (handle < 1 || handle > MAX_VIEWS || !view_open[handle - 1]) return SC_ERROR;
    list_clear(&views[handle - 1]);
    view_open[handle - 1] = 0;
    return SC_SUCCESS;
}
