/*
 * pigjni, GameEngine's online calls: a TCP client of the game's server. Packets are 129 bytes
 * each way, byte 0 the type, one byte per Java char; the server's texts are UTF-8 and are
 * decoded here. The packets are described at the top of the stand-in server,
 * stubs/com/melsalia/server/StubGameServer.java; the client also keeps two the stand-in never
 * sends: 9, the table's three player names (40 bytes each from 1), and 2, a piece of the table
 * snapshot (1 its index, 2 the count of pieces, 126 bytes from 3; the snapshot read by
 * netgetgameinfo changes when its last piece arrives).
 * The server's address is read at connect time from the Java system properties pig.server.host
 * (default localhost) and pig.server.port (default 7001).
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define PKT 129
#define QMAX 16
#define ROOMS 10
#define SNAP 1000
#define PIECE 126

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t send_lock = PTHREAD_MUTEX_INITIALIZER;
static int game_fd = -1;		/* the logged-in connection */
static int reg_fd = -1;			/* a registration's connection */
static __thread int loop_fd = -1;	/* the connection of this thread's receive loop */
static unsigned char queue[QMAX][PKT];
static int queued;
static int room_count;
static unsigned char room_names[ROOMS][10];
static jint online[ROOMS + 1];
static unsigned char player_names[3][40];
static unsigned char message[PKT - 2];
static unsigned char snap[SNAP], snap_next[SNAP];

static void setting(JNIEnv *env, const char *key, const char *def, char *out, size_t n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
		"(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	const char *s;

	snprintf(out, n, "%s", def);
	if (v != NULL) {
		s = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, n, "%s", s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
}

static int open_conn(JNIEnv *env)
{
	char host[256], port[16];
	struct addrinfo hints, *res, *ai;
	int fd = -1;

	setting(env, "pig.server.host", "localhost", host, sizeof host);
	setting(env, "pig.server.port", "7001", port, sizeof port);
	memset(&hints, 0, sizeof hints);
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		if (fd >= 0)
			close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

static int send_packet(int fd, const unsigned char *p)
{
	int done = 0, n;

	while (done < PKT) {
		n = send(fd, p + done, PKT - done, MSG_NOSIGNAL);
		if (n <= 0)
			return 0;
		done += n;
	}
	return 1;
}

/* PKT when a whole packet came, else 0 (closed) or -1 (error) */
static int read_packet(int fd, unsigned char *p)
{
	int done = 0, n;

	while (done < PKT) {
		n = recv(fd, p + done, PKT - done, 0);
		if (n <= 0)
			return n;
		done += n;
	}
	return PKT;
}

/* a packet of the given type with chars from[0..n-1] from byte 1, one byte each */
static void make_packet(JNIEnv *env, unsigned char *p, int type, jcharArray from, int n)
{
	jchar c[PKT - 1];
	int i, len = (*env)->GetArrayLength(env, from);

	if (n > len)
		n = len;
	memset(p, 0, PKT);
	p[0] = type;
	(*env)->GetCharArrayRegion(env, from, 0, n, c);
	for (i = 0; i < n; i++)
		p[i + 1] = (unsigned char)c[i];
}

static void put_chars(JNIEnv *env, jcharArray to, const jchar *c, int n)
{
	int len = (*env)->GetArrayLength(env, to);

	(*env)->SetCharArrayRegion(env, to, 0, n < len ? n : len, c);
}

/* the UTF-8 text s[0..n-1] (to its first NUL) as a Java string */
static jstring text(JNIEnv *env, const unsigned char *s, int n)
{
	jchar out[PKT * 2];
	int i = 0, k = 0, extra, j;
	unsigned int cp;

	while (i < n && s[i] != 0) {
		cp = s[i++];
		extra = cp >= 0xf0 ? 3 : cp >= 0xe0 ? 2 : cp >= 0xc0 ? 1 : 0;
		if (cp >= 0x80 && extra == 0)
			cp = 0xfffd;
		if (extra > 0)
			cp &= 0x3f >> extra;
		for (j = 0; j < extra; j++) {
			if (i >= n || (s[i] & 0xc0) != 0x80) {
				cp = 0xfffd;
				break;
			}
			cp = (cp << 6) | (s[i++] & 0x3f);
		}
		if (cp >= 0x10000) {
			cp -= 0x10000;
			out[k++] = 0xd800 | (cp >> 10);
			cp = 0xdc00 | (cp & 0x3ff);
		}
		out[k++] = cp;
	}
	return (*env)->NewString(env, out, k);
}

static void keep_counts(const unsigned char *p)
{
	int i, n = p[1] < ROOMS ? p[1] : ROOMS;

	online[0] = p[2] << 8 | p[3];
	for (i = 0; i < n; i++)
		online[i + 1] = p[4 + 12 * i] << 8 | p[5 + 12 * i];
}

/* under lock: what the getters return */
static void keep(const unsigned char *p)
{
	int i;

	switch (p[0]) {
	case 'q':
		room_count = p[1] < ROOMS ? p[1] : ROOMS;
		for (i = 0; i < room_count; i++)
			memcpy(room_names[i], p + 6 + 12 * i, 10);
		keep_counts(p);
		break;
	case 'n':
	case 'o':
		keep_counts(p);
		break;
	case 'w':
	case 'g':
	case 'd':
		memcpy(message, p + 2, sizeof message);
		break;
	case 9:
		for (i = 0; i < 3; i++)
			memcpy(player_names[i], p + 1 + 40 * i, 40);
		break;
	case 2:
		if (p[1] == 0)
			memset(snap_next, 0, SNAP);
		for (i = 0; i < PIECE && p[1] * PIECE + i < SNAP; i++)
			snap_next[p[1] * PIECE + i] = p[3 + i];
		if (p[1] + 1 == p[2])
			memcpy(snap, snap_next, SNAP);
		break;
	}
	if (queued < QMAX)
		memcpy(queue[queued++], p, PKT);
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_connectsvr(JNIEnv *env, jobject self, jcharArray b)
{
	unsigned char p[PKT];
	int fd = open_conn(env), old;

	if (fd < 0)
		return 0;
	make_packet(env, p, 'L', b, 40);
	if (!send_packet(fd, p)) {
		close(fd);
		return 0;
	}
	pthread_mutex_lock(&lock);
	old = game_fd;
	game_fd = fd;
	pthread_mutex_unlock(&lock);
	if (old >= 0)
		shutdown(old, SHUT_RDWR);	/* its receive loop ends and closes it */
	return 1;
}

static int reg_start(JNIEnv *env, int type, jcharArray b, int n)
{
	unsigned char p[PKT];
	int fd = open_conn(env);

	if (fd < 0)
		return 0;
	make_packet(env, p, type, b, n);
	if (!send_packet(fd, p)) {
		close(fd);
		return 0;
	}
	pthread_mutex_lock(&lock);
	if (reg_fd >= 0)
		close(reg_fd);
	reg_fd = fd;
	pthread_mutex_unlock(&lock);
	return 1;
}

/* 1 for the reply of the type (the connection then closes), 0 to wait, -1 on failure */
static int reg_reply(unsigned char *p, int type)
{
	struct pollfd pf;
	int fd, n;

	pthread_mutex_lock(&lock);
	fd = reg_fd;
	pthread_mutex_unlock(&lock);
	if (fd < 0)
		return -1;
	pf.fd = fd;
	pf.events = POLLIN;
	n = poll(&pf, 1, 1000);
	if (n == 0)
		return 0;
	if (n > 0)
		n = read_packet(fd, p);
	if (n > 0 && p[0] != type)
		return 0;
	pthread_mutex_lock(&lock);
	if (reg_fd == fd) {
		close(fd);
		reg_fd = -1;
	}
	pthread_mutex_unlock(&lock);
	return n > 0 ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_quickreg(JNIEnv *env, jobject self, jcharArray b)
{
	return reg_start(env, 'Q', b, 0);
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_recvregmsg(JNIEnv *env, jobject self, jcharArray b)
{
	unsigned char p[PKT];
	jchar c[33];
	int i, r = reg_reply(p, 'Q');

	if (r == 1) {
		c[0] = p[1];
		for (i = 1; i < 33; i++)
			c[i] = p[i + 1] != 0 ? p[i + 1] : ' ';
		put_chars(env, b, c, 33);
	}
	return r;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_quickreginfo(JNIEnv *env, jobject self, jcharArray b)
{
	return reg_start(env, 'R', b, 100);
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_recvreginfomsg(JNIEnv *env, jobject self, jcharArray b)
{
	unsigned char p[PKT];
	jchar c;
	int r = reg_reply(p, 'R');

	if (r == 1) {
		c = p[1];
		put_chars(env, b, &c, 1);
		pthread_mutex_lock(&lock);
		memcpy(message, p + 2, sizeof message);
		pthread_mutex_unlock(&lock);
	}
	return r;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_initgu(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	loop_fd = game_fd;
	queued = 0;
	memset(snap, 0, SNAP);
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_closegu(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&send_lock);
	pthread_mutex_lock(&lock);
	if (loop_fd < 0 && game_fd >= 0) {
		shutdown(game_fd, SHUT_RDWR);	/* not the loop's thread: the loop ends and closes it */
	} else if (loop_fd >= 0) {
		if (game_fd == loop_fd)
			game_fd = -1;
		close(loop_fd);
		loop_fd = -1;
	}
	pthread_mutex_unlock(&lock);
	pthread_mutex_unlock(&send_lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_recvmsg(JNIEnv *env, jobject self, jcharArray b)
{
	unsigned char p[PKT];
	jchar c[PKT];
	int i, n;

	if (loop_fd < 0)
		return -1;
	n = read_packet(loop_fd, p);
	if (n <= 0)
		return n;
	for (i = 0; i < PKT; i++)
		c[i] = p[i];
	put_chars(env, b, c, PKT);
	pthread_mutex_lock(&lock);
	keep(p);
	pthread_mutex_unlock(&lock);
	return n;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_getmsgbuf(JNIEnv *env, jobject self, jcharArray b)
{
	jchar c[1 + QMAX * PKT];
	int i, n, fit = ((*env)->GetArrayLength(env, b) - 1) / PKT;

	pthread_mutex_lock(&lock);
	n = queued < fit ? queued : fit;
	c[0] = n;
	for (i = 0; i < n * PKT; i++)
		c[1 + i] = queue[i / PKT][i % PKT];
	queued -= n;
	memmove(queue, queue[n], (size_t)queued * PKT);
	pthread_mutex_unlock(&lock);
	put_chars(env, b, c, 1 + n * PKT);
	return n;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_sendmsg(JNIEnv *env, jobject self, jcharArray b)
{
	unsigned char p[PKT];
	jchar c[PKT] = { 0 };
	int i, r = 0, len = (*env)->GetArrayLength(env, b);

	(*env)->GetCharArrayRegion(env, b, 0, len < PKT ? len : PKT, c);
	for (i = 0; i < PKT; i++)
		p[i] = (unsigned char)c[i];
	pthread_mutex_lock(&send_lock);
	if (game_fd >= 0)
		r = send_packet(game_fd, p);
	pthread_mutex_unlock(&send_lock);
	return r;
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_getroominfo(JNIEnv *env, jobject self, jcharArray b)
{
	jchar c;

	pthread_mutex_lock(&lock);
	c = room_count;
	pthread_mutex_unlock(&lock);
	put_chars(env, b, &c, 1);
	return c;
}

JNIEXPORT jstring JNICALL Java_com_melsalia_pig_GameEngine_getroomname(JNIEnv *env, jobject self, jint i)
{
	unsigned char s[10] = { 0 };

	pthread_mutex_lock(&lock);
	if (i >= 0 && i < room_count)
		memcpy(s, room_names[i], sizeof s);
	pthread_mutex_unlock(&lock);
	return text(env, s, sizeof s);
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_getonline(JNIEnv *env, jobject self, jintArray o)
{
	jint c[ROOMS + 1];
	int n, len = (*env)->GetArrayLength(env, o);

	pthread_mutex_lock(&lock);
	n = room_count + 1;
	memcpy(c, online, sizeof c);
	pthread_mutex_unlock(&lock);
	(*env)->SetIntArrayRegion(env, o, 0, n < len ? n : len, c);
	return c[0];
}

JNIEXPORT jstring JNICALL Java_com_melsalia_pig_GameEngine_getplayername(JNIEnv *env, jobject self, jint i)
{
	unsigned char s[40] = { 0 };

	pthread_mutex_lock(&lock);
	if (i >= 0 && i < 3)
		memcpy(s, player_names[i], sizeof s);
	pthread_mutex_unlock(&lock);
	return text(env, s, sizeof s);
}

JNIEXPORT jstring JNICALL Java_com_melsalia_pig_GameEngine_getmessage(JNIEnv *env, jobject self)
{
	unsigned char s[sizeof message];

	pthread_mutex_lock(&lock);
	memcpy(s, message, sizeof s);
	pthread_mutex_unlock(&lock);
	return text(env, s, sizeof s);
}

JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_netgetgameinfo(JNIEnv *env, jobject self, jcharArray b)
{
	jchar c[SNAP];
	int i;

	pthread_mutex_lock(&lock);
	for (i = 0; i < SNAP; i++)
		c[i] = snap[i];
	pthread_mutex_unlock(&lock);
	put_chars(env, b, c, SNAP);
	return 1;
}

/* pass 1: no passing in this game. Else 1 when S (seat 2) is on turn in a trick (status 2) of
 * the latest snapshot and holds the card b[1] (b[0] = 1); the server judges the rest. */
JNIEXPORT jint JNICALL Java_com_melsalia_pig_GameEngine_netcheckplaycard(JNIEnv *env, jobject self, jcharArray b, jint pass)
{
	jchar c[2] = { 0, 0 };
	int i, at, r = 0;

	if (pass != 0)
		return 0;
	(*env)->GetCharArrayRegion(env, b, 0, (*env)->GetArrayLength(env, b) < 2 ? 0 : 2, c);
	pthread_mutex_lock(&lock);
	at = 22 + snap[20];	/* seat 1's block: count at 20, a flag, its cards; then seat 2's */
	if (c[0] == 1 && snap[15] == 2 && snap[18] == 2)
		for (i = 0; i < snap[at] && at + 2 + i < SNAP; i++)
			if (snap[at + 2 + i] == c[1])
				r = 1;
	pthread_mutex_unlock(&lock);
	return r;
}
