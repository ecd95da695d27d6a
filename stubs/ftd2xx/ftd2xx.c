/*
 * Stand-in for FTDI's D2XX driver (libftd2xx) and the Vertex USB remote with the lamp
 * systems behind it. It is not the real driver: it exports only the functions that
 * deviceHandler calls, with the argument types FTDILIB declares, and plays the remote's
 * side of the serial protocol so that the program's own code runs unchanged.
 *
 * Settings (environment):
 *   XLL_STUB_REMOTES  number of remotes (default 1)
 *   XLL_STUB_SYSTEMS  systems as address:channel:modules:options,... (default 230001:0:3:0);
 *                     addresses are 6 characters
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FT_OK 0
#define FT_INVALID_HANDLE 1
#define FT_DEVICE_NOT_FOUND 2
#define FT_DEVICE_NOT_OPENED 3

#define MAXREMOTES 4
#define MAXSYS 16
#define MAXMOD 16
#define NPAR 64
#define MAXPOINTS 48
#define QSIZE 65536
#define ADDR_REMOTE 253
#define ADDR_BROADCAST 255

typedef struct {
	int par[NPAR];
	int blversion;
	int in_boot;   /* jumped to its bootloader */
	int loading;   /* image being received: '*' bootloader, '#' firmware, 0 none */
	int first;     /* first data byte of the image being received */
} module_t;

typedef struct {
	char addr[8];
	int channel, modules, options;
	module_t mod[MAXMOD];
	long clock_offset; /* seconds added to the host's clock */
	int moon[4];
	unsigned char prog[2][MAXPOINTS][8]; /* programs 9 and 10: 4 colours, 4 time bytes */
	int npoints[2];
} system_t;

typedef struct {
	int open;
	unsigned char q[QSIZE];
	int head, tail;
	char cmd[512];
	int len;
	char line[256];
	int linelen;
	int channel, sel, otap, program;
} remote_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized, nremotes, nsystems;
static remote_t remotes[MAXREMOTES];
static system_t systems[MAXSYS];
static module_t remote_mod;

static void init_module(module_t *m, int num, int modules)
{
	static const int defaults[][2] = {
		{0, 27}, {1, 29}, {11, 3}, {17, 12}, {21, 10}, {22, 200}, {27, 18 * 60}, {28, 6 * 60},
		{29, 60}, {30, 60}, {34, 0}, {35, 10}, {36, 3}, {37, 0}, {38, 1}, {44, 1}, {45, 0}};
	memset(m, 0, sizeof(*m));
	for (size_t i = 0; i < sizeof(defaults) / sizeof(defaults[0]); i++)
		m->par[defaults[i][0]] = defaults[i][1];
	m->par[5] = m->par[6] = 40 + 10 * num; /* link quality, at most 160 */
	m->par[18] = modules;
	m->blversion = 3;
	m->first = -1;
}

static void init(void)
{
	char buf[1024];
	const char *env;
	if (initialized)
		return;
	initialized = 1;
	env = getenv("XLL_STUB_REMOTES");
	nremotes = env ? atoi(env) : 1;
	if (nremotes < 1 || nremotes > MAXREMOTES)
		nremotes = 1;
	env = getenv("XLL_STUB_SYSTEMS");
	snprintf(buf, sizeof(buf), "%s", env ? env : "230001:0:3:0");
	for (char *save, *e = strtok_r(buf, ",", &save); e && nsystems < MAXSYS; e = strtok_r(NULL, ",", &save)) {
		system_t *s = &systems[nsystems];
		if (sscanf(e, "%6[^:]:%d:%d:%d", s->addr, &s->channel, &s->modules, &s->options) != 4)
			continue;
		if (s->modules < 1 || s->modules > MAXMOD)
			s->modules = 1;
		for (int m = 0; m < s->modules; m++) {
			init_module(&s->mod[m], m, s->modules);
			s->mod[m].par[32] = atoi(s->addr) & 0xffff;
			s->mod[m].par[33] = atoi(s->addr) >> 16;
		}
		nsystems++;
	}
	init_module(&remote_mod, 0, 1);
	remote_mod.par[17] = 20;
	for (int i = 0; i < nremotes; i++)
		remotes[i].sel = 0;
}

static remote_t *remote(int handle)
{
	if (handle < 1 || handle > nremotes || !remotes[handle - 1].open)
		return NULL;
	return &remotes[handle - 1];
}

static void put(remote_t *r, const char *s)
{
	for (; *s; s++) {
		if ((r->tail + 1) % QSIZE == r->head)
			return; /* full: drop */
		r->q[r->tail] = (unsigned char)*s;
		r->tail = (r->tail + 1) % QSIZE;
	}
}

static int hex(const char *s, int n)
{
	char b[9];
	memcpy(b, s, n);
	b[n] = 0;
	return (int)strtol(b, NULL, 16);
}

static system_t *current(remote_t *r)
{
	return nsystems ? &systems[r->sel] : NULL;
}

static module_t *module(remote_t *r, int num)
{
	system_t *s = current(r);
	if (num == ADDR_REMOTE)
		return &remote_mod;
	if (!s || num < 0 || num >= s->modules)
		return NULL;
	return &s->mod[num];
}

/* Every module of every system, then the remote: i from 0 to nsystems * MAXMOD */
static module_t *any_module(int i)
{
	return i < nsystems * MAXMOD ? &systems[i / MAXMOD].mod[i % MAXMOD] : &remote_mod;
}

/* The system's clock runs from the host's clock */
static void clock_now(system_t *s, struct tm *tm)
{
	time_t t = time(NULL) + s->clock_offset;
	localtime_r(&t, tm);
}

static int get_param(remote_t *r, module_t *m, int par, int opt)
{
	system_t *s = current(r);
	struct tm tm;
	if (par == 17 && opt == 1)
		return m->blversion;
	if (par == 19 && s && (opt == 9 || opt == 10))
		return s->npoints[opt - 9];
	if (par >= 7 && par <= 10 && opt == 7 && s)
		return s->moon[par - 7];
	if (par >= 39 && par <= 41 && s) {
		clock_now(s, &tm);
		if (par == 39)
			return tm.tm_min + (tm.tm_hour << 8);
		if (par == 40)
			return tm.tm_mday + ((tm.tm_mon + 1) << 8);
		return tm.tm_year % 100;
	}
	return m->par[par];
}

static void set_param(remote_t *r, module_t *m, int par, int val)
{
	system_t *s = current(r);
	struct tm tm;
	if (par >= 39 && par <= 41 && s) {
		clock_now(s, &tm);
		if (par == 39) {
			tm.tm_hour = val >> 8;
			tm.tm_min = val & 0xff;
		} else if (par == 40) {
			tm.tm_mday = val & 0xff;
			tm.tm_mon = (val >> 8) - 1;
		} else
			tm.tm_year = 100 + val;
		tm.tm_isdst = -1;
		s->clock_offset = (long)(mktime(&tm) - time(NULL));
		return;
	}
	m->par[par] = val;
	if (par == 43) {
		m->par[25] = val >> 8;
		m->par[26] = val & 0xff;
	}
}

/* One page of the remote's display for key 1..8: a frame and as many blocks as the key's number */
static int pixel(int key, int x, int y)
{
	if (x == 0 || x == 131 || y == 0 || y == 31)
		return 1;
	for (int k = 0; k < key; k++)
		if (x >= 4 + 16 * k && x < 16 + 16 * k && y >= 8 && y < 24)
			return 1;
	return 0;
}

static void screen_dump(remote_t *r, int key)
{
	char out[80];
	for (int j = 0; j < 16; j++) {
		int n = sprintf(out, "i ");
		for (int x = 0; x < 33; x++) {
			int byte = 0;
			for (int b = 0; b < 8; b++)
				byte |= pixel(key, x + (j & 3) * 33, b + 8 * (j >> 2)) << b;
			n += sprintf(out + n, "%02X", byte);
		}
		sprintf(out + n, "\n");
		put(r, out);
	}
}

/* Bootloader session: H+MM, image lines T..., retry ~, end of image Q */
static void otap_command(remote_t *r, const char *c)
{
	module_t *m;
	char out[16];
	if (c[0] == 'H') {
		m = module(r, hex(c + 1, 2));
		if (!m) {
			put(r, "N");
			return;
		}
		m->loading = m->in_boot ? '#' : '*';
		m->first = -1;
		sprintf(out, "%c", m->loading);
		put(r, out);
	} else if (c[0] == 'T' && strlen(c) >= 4 && c[3] == '1') {
		/* data bytes are xor-ed with the line's last byte */
		int n = (int)strlen(c) - 4;
		while (n > 0 && (c[4 + n - 1] == '\r' || c[4 + n - 1] == '\n'))
			n--;
		for (int i = 0; i <= nsystems * MAXMOD; i++) {
			m = any_module(i);
			if (m->loading && m->first == -1 && n >= 4)
				m->first = hex(c + 4, 2) ^ hex(c + 4 + n - 2, 2);
		}
		sprintf(out, "R %.2s", c + 1);
		put(r, out);
	} else if (c[0] == 'Q') {
		for (int i = 0; i <= nsystems * MAXMOD; i++) {
			m = any_module(i);
			if (m->loading == '*')
				m->in_boot = 1;
			if (m->first != -1) {
				if (m->loading == '*')
					m->blversion = m->first;
				else if (m->loading == '#')
					m->par[17] = m->first;
			}
			m->loading = 0;
			m->first = -1;
		}
	}
}

static void command(remote_t *r, const char *c)
{
	char out[128];
	module_t *m;
	system_t *s = current(r);
	int a, b, e;
	switch (c[1]) {
	case 'p': /* @p MM SS OO EE: read params SS..EE-1 */
		a = hex(c + 2, 2);
		b = hex(c + 4, 2);
		e = hex(c + 8, 2);
		m = module(r, a);
		for (int p = b; m && p < e && p < NPAR; p++) {
			sprintf(out, "p %d %d %d\n", a, p, get_param(r, m, p, hex(c + 6, 2)));
			put(r, out);
		}
		break;
	case 'P': /* @P MM NN II HH LL: write param */
		a = hex(c + 2, 2);
		b = hex(c + 4, 2);
		e = (hex(c + 8, 2) << 8) | hex(c + 10, 2);
		if (b >= NPAR)
			break;
		if (a == ADDR_BROADCAST && s)
			for (int i = 0; i < s->modules; i++)
				set_param(r, &s->mod[i], b, e);
		else if ((m = module(r, a)))
			set_param(r, m, b, e);
		break;
	case 'w':
		r->channel = hex(c + 2, 2);
		break;
	case 'a': /* search the current channel */
		for (int i = 0; i < nsystems; i++)
			if (systems[i].channel == r->channel) {
				sprintf(out, "s %.6s %d %d\n", systems[i].addr, systems[i].modules, systems[i].options);
				put(r, out);
			}
		break;
	case 'A':
		for (int i = 0; i < nsystems; i++)
			if (strncmp(systems[i].addr, c + 2, 6) == 0)
				r->sel = i;
		break;
	case 'K': /* @K PP NN: start upload of program PP with NN points */
		r->program = hex(c + 2, 2) == 10 ? 1 : 0;
		if (s) {
			a = hex(c + 4, 2);
			s->npoints[r->program] = a < MAXPOINTS ? a : MAXPOINTS;
		}
		put(r, "@ 0\n");
		break;
	case 'L': /* @L II C0..C3 T3..T0: store a point */
		a = hex(c + 2, 2);
		if (s && a < MAXPOINTS)
			for (int i = 0; i < 8; i++)
				s->prog[r->program][a][i] = (unsigned char)hex(c + 4 + 2 * i, 2);
		sprintf(out, "@ %d\n", a);
		put(r, out);
		break;
	case 'M':
		put(r, "@ 0\n");
		break;
	case 'N': /* @N PP FF TT: download points FF..TT-1 */
		a = hex(c + 2, 2) == 10 ? 1 : 0;
		for (int i = hex(c + 4, 2); s && i < hex(c + 6, 2) && i < s->npoints[a]; i++) {
			unsigned char *p = s->prog[a][i];
			sprintf(out, "l %X %X %X %X %X %02X%02X%02X%02X\n", i, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
			put(r, out);
		}
		break;
	case 'E': /* @E7 + 4 bytes: moon colour */
		for (int i = 0; s && i < 4; i++)
			s->moon[i] = hex(c + 3 + 2 * i, 2);
		break;
	case 'R': /* module jumps to its bootloader */
		if ((m = module(r, hex(c + 2, 2))))
			m->in_boot = 1;
		break;
	case 'I': /* leave the bootloader session, modules run their program */
		r->otap = 0;
		for (int i = 0; i <= nsystems * MAXMOD; i++)
			any_module(i)->in_boot = 0;
		break;
	case 'H':
		r->otap = 0;
		break;
	default: /* @D demos, @T store as start-up, @M, @B: accepted */
		break;
	}
}

/* Length of an @ command as the program writes it, 0 while unknown */
static int command_length(const char *c, int len)
{
	if (len < 2)
		return 0;
	switch (c[1]) {
	case 'p': return 10;
	case 'P': return 12;
	case 'w': case 'R': case 'D': return 4;
	case 'A': case 'N': return 8;
	case 'H': return 3;
	case 'K': return 6;
	case 'L': return 20;
	case 'E': return 11;
	default: return 2;
	}
}

static void console_char(remote_t *r, char ch)
{
	if (ch == '\r' || ch == '\n') {
		if (r->linelen) {
			r->line[r->linelen] = 0;
			put(r, r->line);
			put(r, "\n");
		}
		r->linelen = 0;
	} else if (ch == '^') {
		r->channel = 0;
	} else if (ch >= '1' && ch <= '8' && r->linelen == 0) {
		screen_dump(r, ch - '0');
	} else if (r->linelen < (int)sizeof(r->line) - 1) {
		r->line[r->linelen++] = ch;
	}
}

static void feed(remote_t *r, const char *data, int count)
{
	for (int i = 0; i < count; i++) {
		char ch = data[i];
		if (r->len == 0) {
			if (ch == '@' || (r->otap && (ch == 'H' || ch == 'T' || ch == 'Q'))) {
				r->cmd[r->len++] = ch;
			} else if (count == 1 && !r->otap) {
				console_char(r, ch); /* typed keys, the remote's keys 1..8, search start ^ */
			}
			continue; /* other bytes (live colours, spaces, retries ~) are accepted */
		}
		if (r->len < (int)sizeof(r->cmd) - 1)
			r->cmd[r->len++] = ch;
		r->cmd[r->len] = 0;
		if (r->cmd[0] == '@') {
			if (r->len == command_length(r->cmd, r->len)) {
				command(r, r->cmd);
				r->len = 0;
			}
		} else if ((r->cmd[0] == 'H' && r->len == 3) || (r->cmd[0] != 'H' && ch == '\n')) {
			otap_command(r, r->cmd);
			r->len = 0;
		}
	}
	if (r->len == 1 && r->cmd[0] == '@') { /* a lone @ opens the bootloader session */
		put(r, ".");
		r->otap = 1;
		r->len = 0;
	}
}

int FT_CreateDeviceInfoList(int *count)
{
	pthread_mutex_lock(&lock);
	init();
	*count = nremotes;
	pthread_mutex_unlock(&lock);
	return FT_OK;
}

int FT_GetDeviceInfoDetail(int index, int *flags, int *type, int *id, int *locid, char *serial, char *descr, int *handle)
{
	int ret = FT_DEVICE_NOT_FOUND;
	pthread_mutex_lock(&lock);
	init();
	if (index >= 0 && index < nremotes) {
		*flags = remotes[index].open ? 1 : 0;
		*type = 5;
		*id = 0x04036001;
		*locid = index + 1;
		sprintf(serial, "VTX%05d", index + 1);
		sprintf(descr, "Vertex remote");
		*handle = remotes[index].open ? index + 1 : 0;
		ret = FT_OK;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

int FT_Open(int index, int *handle)
{
	int ret = FT_DEVICE_NOT_FOUND;
	pthread_mutex_lock(&lock);
	init();
	if (index >= 0 && index < nremotes) {
		ret = FT_DEVICE_NOT_OPENED;
		if (!remotes[index].open) {
			remote_t *r = &remotes[index];
			r->open = 1;
			r->head = r->tail = r->len = r->linelen = r->otap = 0;
			*handle = index + 1;
			ret = FT_OK;
		}
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

int FT_Close(int handle)
{
	int ret = FT_INVALID_HANDLE;
	pthread_mutex_lock(&lock);
	if (remote(handle)) {
		remotes[handle - 1].open = 0;
		ret = FT_OK;
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

static int check(int handle)
{
	int ret;
	pthread_mutex_lock(&lock);
	ret = remote(handle) ? FT_OK : FT_INVALID_HANDLE;
	pthread_mutex_unlock(&lock);
	return ret;
}

int FT_SetBaudRate(int handle, int baud) { (void)baud; return check(handle); }
int FT_SetDataCharacteristics(int handle, int bits, int stop, int parity) { (void)bits; (void)stop; (void)parity; return check(handle); }
int FT_SetFlowControl(int handle, int mode, int xon, int xoff) { (void)mode; (void)xon; (void)xoff; return check(handle); }
int FT_SetDtr(int handle) { return check(handle); }
int FT_SetRts(int handle) { return check(handle); }
int FT_SetTimeouts(int handle, int rd, int wr) { (void)rd; (void)wr; return check(handle); }

int FT_Write(int handle, const char *data, int count, int *written)
{
	remote_t *r;
	pthread_mutex_lock(&lock);
	r = remote(handle);
	if (r)
		feed(r, data, count);
	*written = r ? count : 0;
	pthread_mutex_unlock(&lock);
	return r ? FT_OK : FT_INVALID_HANDLE;
}

int FT_GetQueueStatus(int handle, int *count)
{
	remote_t *r;
	pthread_mutex_lock(&lock);
	r = remote(handle);
	*count = r ? (r->tail - r->head + QSIZE) % QSIZE : 0;
	pthread_mutex_unlock(&lock);
	return r ? FT_OK : FT_INVALID_HANDLE;
}

int FT_Read(int handle, char *buf, int count, int *read)
{
	remote_t *r;
	int n = 0;
	pthread_mutex_lock(&lock);
	r = remote(handle);
	while (r && n < count && r->head != r->tail) {
		buf[n++] = (char)r->q[r->head];
		r->head = (r->head + 1) % QSIZE;
	}
	*read = n;
	pthread_mutex_unlock(&lock);
	return r ? FT_OK : FT_INVALID_HANDLE;
}
