/*
 * The offline game of the pigjni library: 拱猪 for four seats, the person in seat 2 (S)
 * against three computer seats. Contract: NATIVE.md section 1 (card codes, seats, buffers).
 * Seats: 1 N, 2 S, 3 W, 4 E; turn order S -> E -> N -> W.
 * Cards: 1..13 diamonds, 14..26 clubs, 27..39 hearts, 40..52 spades; code % 13: 1 A, 0 K.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define QS 51 /* pig */
#define JD 11 /* sheep */
#define TC 23 /* transformer */
#define AH 27
#define C2 15
#define PLAY_CALLS 25 /* ontimer calls between two computer actions (about half a second) */
#define HOLD_CALLS 40 /* a full trick stays this long before it flies */
#define STEP_CALLS 3  /* calls per animation step */
#define REC_NAME "pig_game.rec"
#define REC_HEAD "pigjni-game 1\n"

typedef struct {
	int rule;
	int started;
	int status;
	int turn;
	int leader;
	int hand[5][13];
	int handn[5];
	int taken[5][16];
	int takenn[5];
	int exposed[5][4]; /* Q♠, J♦, 10♣, A♥ */
	int decided[5];    /* the seat has finished exposing */
	int trick[5];
	int trickn;
	int tricks;
	int played[53];
	int hold;
	int winstep;
	int winner;
	int next;
	int clock;
	int handscore[5];
	int total[5];
	int pigtaker;
	int portrait[4];
} game_t;

static const int specials[4] = {QS, JD, TC, AH};
static const int order[4] = {2, 4, 1, 3}; /* turn order from S */
static const int sheet[4] = {2, 4, 3, 1}; /* score order: S, E, W, N */
static game_t g = {.rule = 1};
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned long long rnd_state;

static unsigned rnd(unsigned n)
{
	if (rnd_state == 0) {
		struct timespec ts;
		clock_gettime(CLOCK_REALTIME, &ts);
		rnd_state = ((unsigned long long)ts.tv_sec << 32) ^ (unsigned long long)ts.tv_nsec
			^ ((unsigned long long)getpid() << 16) ^ 0x9e3779b97f4a7c15ULL;
	}
	rnd_state ^= rnd_state << 13;
	rnd_state ^= rnd_state >> 7;
	rnd_state ^= rnd_state << 17;
	return (unsigned)(rnd_state >> 11) % n;
}

static int suit(int c) { return (c - 1) / 13; } /* 0 ♦, 1 ♣, 2 ♥, 3 ♠ */

static int rank(int c)
{
	int r = c % 13;
	return r == 1 ? 14 : r == 0 ? 13 : r;
}

static int next_seat(int s)
{
	static const int nx[5] = {2, 3, 4, 2, 1};
	return nx[s];
}

static int is_score(int c) { return suit(c) == 2 || c == QS || c == JD || c == TC; }

static int heart_value(int c)
{
	int r = rank(c);
	return r == 14 ? -50 : r == 13 ? -40 : r == 12 ? -30 : r == 11 ? -20 : r >= 5 ? -10 : 0;
}

static int find(int s, int c)
{
	for (int i = 0; i < g.handn[s]; i++)
		if (g.hand[s][i] == c)
			return i;
	return -1;
}

static int count_suit(int s, int su)
{
	int n = 0;
	for (int i = 0; i < g.handn[s]; i++)
		n += suit(g.hand[s][i]) == su;
	return n;
}

static int exposing(void) { return g.rule == 0 || g.rule == 1; }

static int legal(int s, int c)
{
	if (find(s, c) < 0 || g.trickn >= 4)
		return 0;
	if (g.trickn == 0)
		return 1;
	int led = suit(g.trick[g.leader]);
	return suit(c) == led || count_suit(s, led) == 0;
}

static int trick_winner(void)
{
	int led = suit(g.trick[g.leader]), w = g.leader;
	for (int s = 1; s <= 4; s++)
		if (g.trick[s] && suit(g.trick[s]) == led && rank(g.trick[s]) > rank(g.trick[w]))
			w = s;
	return w;
}

static void sort_hand(int s)
{
	/* shown by suit ♠ ♥ ♣ ♦, low to high within a suit */
	for (int i = 0; i < g.handn[s]; i++)
		for (int j = i + 1; j < g.handn[s]; j++) {
			int a = g.hand[s][i], b = g.hand[s][j];
			int ka = (3 - suit(a)) * 16 + rank(a), kb = (3 - suit(b)) * 16 + rank(b);
			if (ka > kb) {
				g.hand[s][i] = b;
				g.hand[s][j] = a;
			}
		}
}

static int holds_unexposed_special(int s)
{
	for (int k = 0; k < 4; k++)
		if (!g.exposed[s][k] && find(s, specials[k]) >= 0)
			return 1;
	return 0;
}

static void deal(int first)
{
	int deck[52];
	for (int i = 0; i < 52; i++)
		deck[i] = i + 1;
	for (int i = 51; i > 0; i--) {
		int j = (int)rnd(i + 1), t = deck[i];
		deck[i] = deck[j];
		deck[j] = t;
	}
	memset(g.taken, 0, sizeof g.taken);
	memset(g.takenn, 0, sizeof g.takenn);
	memset(g.exposed, 0, sizeof g.exposed);
	memset(g.trick, 0, sizeof g.trick);
	memset(g.played, 0, sizeof g.played);
	memset(g.handscore, 0, sizeof g.handscore);
	for (int s = 1; s <= 4; s++) {
		g.handn[s] = 13;
		memcpy(g.hand[s], deck + (s - 1) * 13, sizeof g.hand[s]);
		sort_hand(s);
		if (first && find(s, C2) >= 0)
			g.leader = s;
		g.decided[s] = !exposing() || !holds_unexposed_special(s);
	}
	if (!first && g.pigtaker)
		g.leader = g.pigtaker;
	g.turn = g.leader;
	g.trickn = g.tricks = g.winstep = 0;
	g.winner = g.leader;
	g.pigtaker = 0;
	g.status = exposing() ? 3 : 2;
	g.next = g.clock + PLAY_CALLS;
	g.started = 1;
}

static void start_play_when_decided(void)
{
	for (int s = 1; s <= 4; s++)
		if (!g.decided[s])
			return;
	g.status = 2;
	g.next = g.clock + PLAY_CALLS;
}

/* a computer seat exposes what it can hope to keep safe, or take */
static void computer_expose(int s)
{
	int sp = count_suit(s, 3), di = count_suit(s, 0), cl = count_suit(s, 1), he = count_suit(s, 2);
	int high_di = find(s, 1) >= 0 || find(s, 13) >= 0 || find(s, 12) >= 0;
	if (find(s, QS) >= 0 && sp >= 5)
		g.exposed[s][0] = 1;
	if (find(s, JD) >= 0 && di >= 4 && high_di)
		g.exposed[s][1] = 1;
	if (find(s, TC) >= 0 && cl >= 5)
		g.exposed[s][2] = 1;
	if (find(s, AH) >= 0 && he >= 5)
		g.exposed[s][3] = 1;
	g.decided[s] = 1;
}

static int trick_has_points(void)
{
	for (int s = 1; s <= 4; s++)
		if (g.trick[s] == QS || (g.trick[s] && suit(g.trick[s]) == 2 && heart_value(g.trick[s]) < 0))
			return 1;
	return 0;
}

static int choose_lead(int s, const int *cand, int n)
{
	int best = 0, bestkey = 1 << 30;
	for (int i = 0; i < n; i++) {
		int c = cand[i], key = rank(c) * 4 + count_suit(s, suit(c));
		if (c == QS)
			key += 400;
		if (suit(c) == 2)
			key += 20;
		if (suit(c) == 3 && rank(c) > 12 && !g.played[QS] && find(s, QS) < 0)
			key += 200;
		if (c == JD || c == TC || c == AH)
			key += 40;
		key = key * 4 + (int)rnd(4);
		if (key < bestkey) {
			bestkey = key;
			best = c;
		}
	}
	return best;
}

/* the highest (want_high) or lowest candidate, skipping avoid unless it is the only one */
static int pick(const int *cand, int n, int want_high, int below, int avoid)
{
	int best = 0;
	for (int i = 0; i < n; i++) {
		int c = cand[i];
		if (below && rank(c) >= below)
			continue;
		if (c == avoid && n > 1)
			continue;
		if (!best || (want_high ? rank(c) > rank(best) : rank(c) < rank(best)))
			best = c;
	}
	return best;
}

static int computer_choice(int s)
{
	int cand[13] = {0}, n = 0;
	for (int i = 0; i < g.handn[s]; i++)
		if (legal(s, g.hand[s][i]))
			cand[n++] = g.hand[s][i];
	if (n == 1)
		return cand[0];
	if (g.trickn == 0)
		return choose_lead(s, cand, n);
	int led = suit(g.trick[g.leader]);
	int wr = rank(g.trick[trick_winner()]);
	int last = g.trickn == 3, c;
	if (suit(cand[0]) != led) {
		/* void: throw the pig, then high hearts, then a dangerous high spade, then the highest */
		if (find(s, QS) >= 0)
			return QS;
		c = 0;
		for (int i = 0; i < n; i++)
			if (suit(cand[i]) == 2 && (!c || rank(cand[i]) > rank(c)))
				c = cand[i];
		if (c && rank(c) >= 11)
			return c;
		for (int i = 0; i < n; i++)
			if (suit(cand[i]) == 3 && rank(cand[i]) > 12 && !g.played[QS])
				return cand[i];
		return pick(cand, n, 1, 0, JD);
	}
	for (int i = 0; led == 3 && i < n; i++)
		if (cand[i] == QS && wr > 12)
			return QS; /* the pig goes to A♠ or K♠ */
	if (last && !trick_has_points()) {
		if (led == 0 && find(s, JD) >= 0 && rank(JD) > wr)
			return JD;
		return pick(cand, n, 1, 0, QS);
	}
	if ((c = pick(cand, n, 1, wr, JD)) != 0)
		return c; /* duck under the winner */
	return last ? pick(cand, n, 1, 0, QS) : pick(cand, n, 0, 0, QS);
}

static void play(int s, int c)
{
	int i = find(s, c);
	memmove(&g.hand[s][i], &g.hand[s][i + 1], (size_t)(g.handn[s] - i - 1) * sizeof(int));
	g.handn[s]--;
	if (g.trickn == 0)
		g.leader = s;
	g.trick[s] = c;
	g.played[c] = 1;
	g.trickn++;
	if (g.trickn == 4) {
		g.winner = trick_winner();
		g.turn = g.winner;
		g.hold = g.clock + HOLD_CALLS;
	} else {
		g.turn = next_seat(s);
	}
	g.next = g.clock + PLAY_CALLS;
}

static int hand_score(int s)
{
	int hearts = 0, nh = 0, q = 0, j = 0, t = 0, exq = 0, exj = 0, ext = 0, exa = 0;
	for (int p = 1; p <= 4; p++) {
		exq |= g.exposed[p][0];
		exj |= g.exposed[p][1];
		ext |= g.exposed[p][2];
		exa |= g.exposed[p][3];
	}
	for (int i = 0; i < g.takenn[s]; i++) {
		int c = g.taken[s][i];
		if (suit(c) == 2) {
			hearts += heart_value(c);
			nh++;
		}
		q |= c == QS;
		j |= c == JD;
		t |= c == TC;
	}
	if (exa)
		hearts *= 2;
	int qv = exq ? -200 : -100, jv = exj ? 200 : 100, tm = ext ? 4 : 2;
	if ((g.rule == 0 || g.rule == 3) && nh == 13 && q && j && t)
		return (-hearts - qv + jv) * tm;
	if ((g.rule == 0 || g.rule == 2) && nh == 13)
		hearts = -hearts;
	int sc = hearts + (q ? qv : 0) + (j ? jv : 0);
	if (t)
		sc = g.takenn[s] == 1 ? (ext ? 100 : 50) : sc * tm;
	return sc;
}

static void collect(void)
{
	int w = g.winner;
	for (int p = 1; p <= 4; p++) {
		int c = g.trick[p];
		if (is_score(c) && g.takenn[w] < 16)
			g.taken[w][g.takenn[w]++] = c;
		if (c == QS)
			g.pigtaker = w;
		g.trick[p] = 0;
	}
	g.trickn = 0;
	g.winstep = 0;
	g.tricks++;
	g.leader = g.turn = w;
	g.next = g.clock + PLAY_CALLS;
	if (g.tricks == 13) {
		for (int s = 1; s <= 4; s++) {
			g.handscore[s] = hand_score(s);
			g.total[s] += g.handscore[s];
		}
		g.status = 0;
	}
}

/* ---- JNI helpers ---- */

static int get_char(JNIEnv *env, jcharArray a, int i)
{
	jchar c = 0;
	if (a && i < (*env)->GetArrayLength(env, a))
		(*env)->GetCharArrayRegion(env, a, i, 1, &c);
	return c;
}

static void put_chars(JNIEnv *env, jcharArray a, int off, const int *v, int n)
{
	jchar buf[128];
	if (!a)
		return;
	int len = (*env)->GetArrayLength(env, a) - off;
	if (n > len)
		n = len;
	for (int i = 0; i < n; i++)
		buf[i] = (jchar)v[i];
	if (n > 0)
		(*env)->SetCharArrayRegion(env, a, off, n, buf);
}

/* the record's path: GameEngine.context.getFilesDir().getAbsolutePath() + "/" REC_NAME */
static int rec_path(JNIEnv *env, jobject thiz, char *out, size_t size)
{
	int ok = 0;
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID fid = (*env)->GetFieldID(env, cls, "context", "Landroid/content/Context;");
	jobject ctx = fid ? (*env)->GetObjectField(env, thiz, fid) : NULL;
	if (ctx) {
		jclass cc = (*env)->GetObjectClass(env, ctx);
		jmethodID m = (*env)->GetMethodID(env, cc, "getFilesDir", "()Ljava/io/File;");
		jobject dir = m ? (*env)->CallObjectMethod(env, ctx, m) : NULL;
		if (dir && !(*env)->ExceptionCheck(env)) {
			jclass fc = (*env)->GetObjectClass(env, dir);
			jmethodID ap = (*env)->GetMethodID(env, fc, "getAbsolutePath", "()Ljava/lang/String;");
			jstring str = ap ? (jstring)(*env)->CallObjectMethod(env, dir, ap) : NULL;
			if (str && !(*env)->ExceptionCheck(env)) {
				const char *p = (*env)->GetStringUTFChars(env, str, NULL);
				ok = p && snprintf(out, size, "%s/%s", p, REC_NAME) < (int)size;
				if (p)
					(*env)->ReleaseStringUTFChars(env, str, p);
			}
		}
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		ok = 0;
	}
	return ok;
}

/*
 * The record is text: a head line, then one line per field, "key [seat] numbers...".
 * Counts, the trick's size and the played cards follow from the lists on loading.
 */
static void put_line(FILE *f, const char *key, int seat, const int *v, int n)
{
	fputs(key, f);
	if (seat)
		fprintf(f, " %d", seat);
	for (int i = 0; i < n; i++)
		fprintf(f, " %d", v[i]);
	fputc('\n', f);
}

static int write_rec(const char *path, const game_t *r)
{
	FILE *f = fopen(path, "w");
	if (!f)
		return 0;
	fputs(REC_HEAD, f);
	fprintf(f, "rule %d\nstatus %d\nturn %d\nleader %d\ntricks %d\nwinstep %d\nwinner %d\npigtaker %d\n",
		r->rule, r->status, r->turn, r->leader, r->tricks, r->winstep, r->winner, r->pigtaker);
	put_line(f, "portrait", 0, r->portrait, 4);
	put_line(f, "trick", 0, &r->trick[1], 4);
	put_line(f, "decided", 0, &r->decided[1], 4);
	put_line(f, "handscore", 0, &r->handscore[1], 4);
	put_line(f, "total", 0, &r->total[1], 4);
	for (int s = 1; s <= 4; s++) {
		put_line(f, "hand", s, r->hand[s], r->handn[s]);
		put_line(f, "taken", s, r->taken[s], r->takenn[s]);
		put_line(f, "exposed", s, r->exposed[s], 4);
	}
	return fclose(f) == 0;
}

static int in_range(const int *v, int n, int lo, int hi)
{
	for (int i = 0; i < n; i++)
		if (v[i] < lo || v[i] > hi)
			return 0;
	return 1;
}

static int apply_line(game_t *r, const char *key, const int *v, int n)
{
	static const char *names[] = {"rule", "status", "turn", "leader", "tricks", "winstep", "winner", "pigtaker"};
	int *fields[] = {&r->rule, &r->status, &r->turn, &r->leader, &r->tricks, &r->winstep, &r->winner, &r->pigtaker};
	static const int hi[] = {3, 3, 4, 4, 13, 9, 4, 4};
	for (int i = 0; i < 8; i++)
		if (!strcmp(key, names[i])) {
			*fields[i] = v[0];
			return n == 1 && in_range(v, 1, 0, hi[i]);
		}
	if (!strcmp(key, "portrait") && n == 4 && in_range(v, 4, 0, 11))
		memcpy(r->portrait, v, sizeof r->portrait);
	else if (!strcmp(key, "trick") && n == 4 && in_range(v, 4, 0, 52))
		memcpy(&r->trick[1], v, 4 * sizeof(int));
	else if (!strcmp(key, "decided") && n == 4 && in_range(v, 4, 0, 1))
		memcpy(&r->decided[1], v, 4 * sizeof(int));
	else if (!strcmp(key, "handscore") && n == 4)
		memcpy(&r->handscore[1], v, 4 * sizeof(int));
	else if (!strcmp(key, "total") && n == 4)
		memcpy(&r->total[1], v, 4 * sizeof(int));
	else if (n < 1 || v[0] < 1 || v[0] > 4)
		return 0;
	else if (!strcmp(key, "exposed") && n == 5 && in_range(v + 1, 4, 0, 1))
		memcpy(r->exposed[v[0]], v + 1, 4 * sizeof(int));
	else if (!in_range(v + 1, n - 1, 1, 52))
		return 0;
	else if (!strcmp(key, "hand") && n - 1 <= 13) {
		r->handn[v[0]] = n - 1;
		memcpy(r->hand[v[0]], v + 1, (size_t)(n - 1) * sizeof(int));
	} else if (!strcmp(key, "taken") && n - 1 <= 16) {
		r->takenn[v[0]] = n - 1;
		memcpy(r->taken[v[0]], v + 1, (size_t)(n - 1) * sizeof(int));
	} else
		return 0;
	return 1;
}

static int read_rec(const char *path, game_t *r)
{
	char line[512], key[16];
	int v[20], n, pos, used, ok;
	FILE *f = fopen(path, "r");
	if (!f)
		return 0;
	memset(r, 0, sizeof *r);
	ok = fgets(line, sizeof line, f) && !strcmp(line, REC_HEAD);
	while (ok && fgets(line, sizeof line, f)) {
		if (sscanf(line, "%15s%n", key, &pos) != 1)
			continue;
		for (n = 0; n < 20 && sscanf(line + pos, "%d%n", &v[n], &used) == 1; n++)
			pos += used;
		ok = apply_line(r, key, v, n);
	}
	fclose(f);
	if (!ok || r->status == 1 || r->turn < 1 || r->leader < 1 || r->winner < 1)
		return 0;
	for (int c = 1; c <= 52; c++)
		r->played[c] = 1;
	for (int s = 1; s <= 4; s++) {
		for (int i = 0; i < r->handn[s]; i++)
			r->played[r->hand[s][i]] = 0;
		r->trickn += r->trick[s] != 0;
	}
	r->started = 1;
	return 1;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_melsalia_pig_GameEngine_##name

FN(jint, setgamerull)(JNIEnv *env, jobject thiz, jint r)
{
	pthread_mutex_lock(&lock);
	if (r >= 0 && r <= 3)
		g.rule = r;
	pthread_mutex_unlock(&lock);
	return 1;
}

FN(jint, newgame)(JNIEnv *env, jobject thiz, jcharArray pkg)
{
	char path[1024];
	if (rec_path(env, thiz, path, sizeof path))
		unlink(path);
	pthread_mutex_lock(&lock);
	memset(g.total, 0, sizeof g.total);
	deal(1);
	pthread_mutex_unlock(&lock);
	return 1;
}

FN(jint, newplay)(JNIEnv *env, jobject thiz, jcharArray pkg)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = g.started;
	if (ok)
		deal(0);
	pthread_mutex_unlock(&lock);
	return ok;
}

FN(jint, getgameinfo)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int v[3];
	pthread_mutex_lock(&lock);
	v[0] = g.status;
	v[1] = 0;
	v[2] = g.turn;
	pthread_mutex_unlock(&lock);
	put_chars(env, b, 0, v, 3);
	return 1;
}

FN(jint, getgameplayinfo)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int v[8];
	pthread_mutex_lock(&lock);
	for (int s = 1; s <= 4; s++) {
		v[(s - 1) * 2] = g.trick[s] ? 1 : 0;
		v[(s - 1) * 2 + 1] = g.trick[s];
	}
	pthread_mutex_unlock(&lock);
	put_chars(env, b, 20, v, 8);
	return 1;
}

FN(jint, getplayerinfo)(JNIEnv *env, jobject thiz, jint n, jcharArray b)
{
	int v[64] = {0}, pos = 5;
	if (n < 1 || n > 4)
		return 0;
	pthread_mutex_lock(&lock);
	v[0] = g.handn[n];
	v[1] = g.takenn[n];
	for (int i = 0; i < g.handn[n]; i++)
		v[pos++] = g.hand[n][i];
	for (int i = 0; i < g.takenn[n]; i++)
		v[pos++] = g.taken[n][i];
	for (int i = 0; i < g.handn[n]; i++)
		v[pos++] = 1;
	for (int k = 0; k < 4; k++)
		v[pos++] = g.exposed[n][k];
	pthread_mutex_unlock(&lock);
	put_chars(env, b, 0, v, pos);
	return 1;
}

FN(jint, getgamebuttoninfo)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int v[40] = {0};
	pthread_mutex_lock(&lock);
	if (g.started && g.status == 0)
		v[0] = 1;
	if (g.status == 3 && !g.decided[2])
		v[1] = v[3] = 1;
	if (g.status == 2 && g.turn == 2 && g.trickn < 4)
		v[4] = 1;
	v[8] = 1;
	pthread_mutex_unlock(&lock);
	for (int i = 0; i <= 9; i++)
		v[19 + i] = v[i];
	put_chars(env, b, 0, v, 40);
	return 1;
}

FN(jint, getgamepalyerscore)(JNIEnv *env, jobject thiz, jintArray s)
{
	jint v[8];
	if (!s)
		return 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < 4; i++) {
		int seat = sheet[i];
		v[i * 2] = g.handscore[seat];
		v[i * 2 + 1] = g.total[seat];
	}
	pthread_mutex_unlock(&lock);
	int n = (*env)->GetArrayLength(env, s);
	(*env)->SetIntArrayRegion(env, s, 0, n < 8 ? n : 8, v);
	return 1;
}

static int s_may_play(int c)
{
	return g.started && g.status == 2 && g.turn == 2 && g.winstep == 0 && legal(2, c);
}

FN(jint, checkcorrect)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int one = get_char(env, b, 0) == 1, c = get_char(env, b, 1), ok;
	pthread_mutex_lock(&lock);
	ok = one && s_may_play(c);
	pthread_mutex_unlock(&lock);
	return ok;
}

FN(jint, checkplaycard)(JNIEnv *env, jobject thiz, jcharArray b, jint pass)
{
	int one = get_char(env, b, 0) == 1, c = get_char(env, b, 1), ok;
	if (pass != 0)
		return 0;
	pthread_mutex_lock(&lock);
	ok = one && s_may_play(c);
	if (ok)
		play(2, c);
	pthread_mutex_unlock(&lock);
	return ok;
}

FN(jint, showcard)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int c = get_char(env, b, 1), ok = 0;
	pthread_mutex_lock(&lock);
	if (g.status == 3 && !g.decided[2] && find(2, c) >= 0)
		for (int k = 0; k < 4; k++)
			if (specials[k] == c && !g.exposed[2][k]) {
				g.exposed[2][k] = 1;
				ok = 1;
			}
	if (ok && !holds_unexposed_special(2)) {
		g.decided[2] = 1;
		start_play_when_decided();
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

static int finish_exposing(void)
{
	if (g.status != 3 || g.decided[2])
		return 0;
	g.decided[2] = 1;
	start_play_when_decided();
	return 1;
}

FN(jint, onbuttonclick)(JNIEnv *env, jobject thiz, jint n)
{
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (n == 3)
		ok = finish_exposing();
	pthread_mutex_unlock(&lock);
	return ok;
}

FN(jint, pushdaopai)(JNIEnv *env, jobject thiz, jint v)
{
	int ok;
	pthread_mutex_lock(&lock);
	ok = finish_exposing();
	pthread_mutex_unlock(&lock);
	return ok;
}

FN(jint, ontimer)(JNIEnv *env, jobject thiz)
{
	int changed = 0;
	pthread_mutex_lock(&lock);
	g.clock++;
	if (g.started && g.status == 3) {
		if (g.clock >= g.next)
			for (int i = 1; i < 4 && !changed; i++)
				if (!g.decided[order[i]]) {
					computer_expose(order[i]);
					g.next = g.clock + PLAY_CALLS;
					changed = 1;
				}
		if (g.decided[4] && g.decided[1] && g.decided[3] && g.decided[2]) {
			start_play_when_decided();
			changed = 1;
		}
	} else if (g.started && g.status == 2) {
		if (g.trickn == 4) {
			if (g.winstep == 0 && g.clock >= g.hold) {
				g.winstep = 1;
				g.next = g.clock + STEP_CALLS;
				changed = 1;
			} else if (g.winstep > 0 && g.clock >= g.next) {
				if (g.winstep < 9) {
					g.winstep++;
					g.next = g.clock + STEP_CALLS;
				} else {
					collect();
				}
				changed = 1;
			}
		} else if (g.turn != 2 && g.clock >= g.next) {
			int c = computer_choice(g.turn);
			if (c) /* 0 only from a record that left the seat no card */
				play(g.turn, c);
			changed = c != 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return changed;
}

FN(jint, getwinstep)(JNIEnv *env, jobject thiz)
{
	int w;
	pthread_mutex_lock(&lock);
	w = g.winstep;
	pthread_mutex_unlock(&lock);
	return w;
}

FN(jint, getmaxplayer)(JNIEnv *env, jobject thiz)
{
	int w;
	pthread_mutex_lock(&lock);
	w = g.trickn > 0 ? trick_winner() : g.winner;
	pthread_mutex_unlock(&lock);
	return w;
}

FN(jint, savegame)(JNIEnv *env, jobject thiz, jcharArray b)
{
	char path[1024];
	game_t copy;
	int id[4];
	if (!rec_path(env, thiz, path, sizeof path))
		return 0;
	for (int i = 0; i < 4; i++)
		id[i] = get_char(env, b, i);
	pthread_mutex_lock(&lock);
	memcpy(g.portrait, id, sizeof id);
	copy = g;
	pthread_mutex_unlock(&lock);
	return copy.started && write_rec(path, &copy);
}

FN(jint, haverec)(JNIEnv *env, jobject thiz)
{
	char path[1024];
	game_t rec;
	return rec_path(env, thiz, path, sizeof path) && read_rec(path, &rec);
}

FN(jint, loadgame)(JNIEnv *env, jobject thiz)
{
	char path[1024];
	game_t rec;
	if (!rec_path(env, thiz, path, sizeof path) || !read_rec(path, &rec))
		return 0;
	pthread_mutex_lock(&lock);
	rec.clock = g.clock;
	rec.next = g.clock + PLAY_CALLS;
	rec.hold = g.clock + HOLD_CALLS;
	g = rec;
	pthread_mutex_unlock(&lock);
	return 1;
}

FN(jint, getplayerid)(JNIEnv *env, jobject thiz, jcharArray b)
{
	int v[4];
	pthread_mutex_lock(&lock);
	memcpy(v, g.portrait, sizeof v);
	pthread_mutex_unlock(&lock);
	put_chars(env, b, 0, v, 4);
	return 1;
}
