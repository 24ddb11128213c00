/*
 * Stand-in for the RFID reader and its driver library libDriver: the native methods of
 * raldemex.driver.Driver and raldemex.driver_legacy.Driver, answering from tags kept in memory.
 *
 * The reader takes frames of its standard protocol (length, address, command, data, CRC16 low
 * byte then high byte) and answers each with a frame of length, address 0, command, status, data,
 * CRC16. ISO host commands come as command 0xB0 with the host command and its mode first in the
 * data; mode 1 addresses the tag whose 8 serial bytes follow.
 *
 * Which tags are in the field is set by the file the environment variable RALDEMEX_TAGS names,
 * read again before every frame. One tag a line: its serial (16 hex digits, as the inventory
 * reports it), its type (hex: 00 I-Code 1, 03 ISO 15693; an ISO 15693 serial E0 07... is a
 * Texas Instruments tag of 64 blocks, any other one of 32 blocks) and optionally the text the tag
 * holds when first seen. A line "noise" sends every reply with a wrong checksum. The memory of
 * every tag seen stays for the life of the process; a tag coming into the field is ready.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TAGS 64
#define MAX_BLOCKS 64
#define BLOCK_SIZE 4
#define MAX_FRAME 255
#define RX_BUF 250
#define TX_BUF 256
/* data sets of 10 bytes that fit a reply */
#define MAX_IN_FIELD ((MAX_FRAME - 7) / 10)

/* status codes (raldemex.rfid.Status) */
#define OK 0x00
#define NO_TRANSPONDER 0x01
#define DATA_FALSE 0x02
#define ADDRESS_ERROR 0x04
#define PARAMETER_RANGE_ERROR 0x11
#define UNKNOWN_COMMAND 0x80
#define LENGTH_ERROR 0x81
#define ISO_15693_ERROR 0x95
/* ISO 15693 error codes */
#define ISO_ALREADY_LOCKED 0x11
#define ISO_LOCKED 0x12

enum state { READY, QUIET, SELECTED };

struct tag {
	unsigned char serial[8];
	unsigned char type;
	int blocks;
	unsigned char data[MAX_BLOCKS * BLOCK_SIZE];
	unsigned char locked[MAX_BLOCKS];
	int in_field;
	enum state state;
};

/* every tag seen by this process */
static struct tag tags[MAX_TAGS];
static int tag_count;

struct reader {
	int noise;
	unsigned char reply[MAX_FRAME];
	int reply_length;
};

static unsigned crc16(const unsigned char *data, int length)
{
	unsigned crc = 0xffff;
	for (int i = 0; i < length; i++) {
		crc ^= data[i];
		for (int bit = 0; bit < 8; bit++)
			crc = (crc & 1) ? (crc >> 1) ^ 0x8408 : crc >> 1;
	}
	return crc;
}

static int hex_digit(char c)
{
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

static struct tag *find_tag(const unsigned char *serial)
{
	for (int i = 0; i < tag_count; i++)
		if (memcmp(tags[i].serial, serial, 8) == 0)
			return &tags[i];
	return NULL;
}

/* one line of the tags file: serial, type, optional text */
static void read_tag(char *line)
{
	unsigned char serial[8];
	char *p = line;
	int type;
	while (*p == ' ' || *p == '\t') p++;
	for (int i = 0; i < 8; i++) {
		int high = hex_digit(p[2 * i]), low = high < 0 ? -1 : hex_digit(p[2 * i + 1]);
		if (low < 0) {
			fprintf(stderr, "reader: no serial of 16 hex digits in \"%s\"\n", line);
			return;
		}
		serial[i] = (unsigned char) (high << 4 | low);
	}
	p += 16;
	if (sscanf(p, " %x", (unsigned *) &type) != 1 || type > 0xff) {
		fprintf(stderr, "reader: no type after the serial in \"%s\"\n", line);
		return;
	}
	struct tag *t = find_tag(serial);
	if (t == NULL) {
		if (tag_count == MAX_TAGS) {
			fprintf(stderr, "reader: more than %d tags\n", MAX_TAGS);
			return;
		}
		t = &tags[tag_count++];
		memcpy(t->serial, serial, 8);
		t->type = (unsigned char) type;
		t->blocks = type == 0x00 ? 16 : (type == 0x03 && serial[1] == 0x07) ? 64 : 32;
		/* the text after the type is the first contents */
		while (*p == ' ' || *p == '\t') p++;
		while (*p && *p != ' ' && *p != '\t') p++;
		while (*p == ' ' || *p == '\t') p++;
		size_t n = strlen(p);
		memcpy(t->data, p, n < sizeof t->data ? n : sizeof t->data);
	}
	if (!t->in_field)
		t->state = READY;
	t->in_field = 2; /* seen in this reading */
}

static void read_field(struct reader *r)
{
	const char *name = getenv("RALDEMEX_TAGS");
	FILE *f = name ? fopen(name, "r") : NULL;
	char line[512];
	r->noise = 0;
	if (name && !f)
		fprintf(stderr, "reader: cannot read RALDEMEX_TAGS file %s\n", name);
	while (f && fgets(line, sizeof line, f)) {
		line[strcspn(line, "\r\n")] = 0;
		char *p = line + strspn(line, " \t");
		if (*p == 0 || *p == '#')
			continue;
		if (strncmp(p, "noise", 5) == 0)
			r->noise = 1;
		else
			read_tag(p);
	}
	if (f)
		fclose(f);
	int in_field = 0;
	for (int i = 0; i < tag_count; i++) {
		tags[i].in_field = tags[i].in_field == 2 && in_field < MAX_IN_FIELD;
		in_field += tags[i].in_field;
	}
}

static void reply(struct reader *r, unsigned char command, unsigned char status,
		const unsigned char *data, int length)
{
	unsigned char *f = r->reply;
	f[0] = (unsigned char) (length + 6);
	f[1] = 0x00;
	f[2] = command;
	f[3] = status;
	memcpy(f + 4, data, length);
	unsigned crc = crc16(f, length + 4);
	if (r->noise)
		crc ^= 0x5a5a;
	f[length + 4] = crc & 0xff;
	f[length + 5] = crc >> 8;
	r->reply_length = length + 6;
}

static void set_output(struct reader *r, const unsigned char *data, int length)
{
	static const char *mode[] = { "unchanged", "on", "off", "flashing" };
	if (length != 8) {
		reply(r, 0x71, LENGTH_ERROR, NULL, 0);
		return;
	}
	int green = data[1] & 3, red = (data[1] >> 2) & 3, time = data[4] << 8 | data[5];
	if (green == 1 && red == 1)
		fprintf(stderr, "reader: LED orange");
	else if (green == 1 && red == 2)
		fprintf(stderr, "reader: LED green");
	else if (green == 2 && red == 1)
		fprintf(stderr, "reader: LED red");
	else if (green == 2 && red == 2)
		fprintf(stderr, "reader: LED off");
	else
		fprintf(stderr, "reader: LED green %s, red %s", mode[green], mode[red]);
	if (time)
		fprintf(stderr, " for %d.%d s\n", time / 10, time % 10);
	else
		fprintf(stderr, "\n");
	reply(r, 0x71, OK, NULL, 0);
}

/* checks that the blocks from adr on exist and the frame has the expected length */
static int blocks_status(struct tag *t, int adr, int n, int length, int expected)
{
	if (length != expected)
		return LENGTH_ERROR;
	if (n == 0 || adr + n > t->blocks)
		return ADDRESS_ERROR;
	return OK;
}

static void host_command(struct reader *r, const unsigned char *data, int length)
{
	unsigned char out[MAX_FRAME];
	int n = 0;
	if (length < 2) {
		reply(r, 0xb0, LENGTH_ERROR, NULL, 0);
		return;
	}
	unsigned char command = data[0], mode = data[1];
	const unsigned char *p = data + 2; /* after mode (and serial) */
	int rest = length - 2;
	struct tag *t = NULL;
	if (mode & 1) {
		if (rest < 8) {
			reply(r, 0xb0, LENGTH_ERROR, NULL, 0);
			return;
		}
		t = find_tag(p);
		if (t == NULL || !t->in_field) {
			reply(r, 0xb0, NO_TRANSPONDER, NULL, 0);
			return;
		}
		p += 8;
		rest -= 8;
	} else if (command != 0x01 && command != 0x26) {
		/* only inventory and reset to ready go to every tag */
		reply(r, 0xb0, PARAMETER_RANGE_ERROR, NULL, 0);
		return;
	}
	int status = OK;
	switch (command) {
	case 0x01: /* inventory: type, DSFID 0 and serial of every tag not quiet */
		out[n++] = 0;
		for (int i = 0; i < tag_count; i++) {
			if (!tags[i].in_field || tags[i].state == QUIET)
				continue;
			out[0]++;
			out[n++] = tags[i].type;
			out[n++] = 0;
			memcpy(out + n, tags[i].serial, 8);
			n += 8;
		}
		if (out[0] == 0) {
			status = NO_TRANSPONDER;
			n = 0;
		}
		break;
	case 0x02: /* stay quiet */
		t->state = QUIET;
		break;
	case 0x25: /* select: the one selected tag */
		for (int i = 0; i < tag_count; i++)
			if (tags[i].state == SELECTED)
				tags[i].state = READY;
		t->state = SELECTED;
		break;
	case 0x26: /* reset to ready */
		if (t) {
			t->state = READY;
			break;
		}
		status = NO_TRANSPONDER;
		for (int i = 0; i < tag_count; i++)
			if (tags[i].in_field) {
				tags[i].state = READY;
				status = OK;
			}
		break;
	case 0x23: /* read multiple blocks: number, size, then security status and data per block */
		if (rest == 2 && 4 + 2 + p[1] * (BLOCK_SIZE + 1) + 2 > (TX_BUF < MAX_FRAME ? TX_BUF : MAX_FRAME)) {
			status = PARAMETER_RANGE_ERROR;
			break;
		}
		status = blocks_status(t, p[0], rest == 2 ? p[1] : 0, rest, 2);
		if (status != OK)
			break;
		out[n++] = p[1];
		out[n++] = BLOCK_SIZE;
		for (int b = p[0]; b < p[0] + p[1]; b++) {
			out[n++] = t->locked[b];
			memcpy(out + n, t->data + b * BLOCK_SIZE, BLOCK_SIZE);
			n += BLOCK_SIZE;
		}
		break;
	case 0x24: /* write multiple blocks: address, number, size, data; nothing if a block is locked */
		if (rest >= 3 && p[2] != BLOCK_SIZE) {
			status = DATA_FALSE;
			break;
		}
		status = blocks_status(t, p[0], rest >= 3 ? p[1] : 0, rest, rest >= 3 ? 3 + p[1] * BLOCK_SIZE : 3);
		for (int b = p[0]; status == OK && b < p[0] + p[1]; b++)
			if (t->locked[b]) {
				status = ISO_15693_ERROR;
				out[n++] = ISO_LOCKED;
			}
		if (status == OK)
			memcpy(t->data + p[0] * BLOCK_SIZE, p + 3, p[1] * BLOCK_SIZE);
		break;
	case 0x22: /* lock multiple blocks */
		status = blocks_status(t, p[0], rest == 2 ? p[1] : 0, rest, 2);
		for (int b = p[0]; status == OK && b < p[0] + p[1]; b++)
			if (t->locked[b]) {
				status = ISO_15693_ERROR;
				out[n++] = ISO_ALREADY_LOCKED;
			}
		if (status == OK)
			memset(t->locked + p[0], 1, p[1]);
		break;
	case 0x2b: /* system information: DSFID, serial, AFI, block size, blocks, IC reference */
		if (rest != 0) {
			status = LENGTH_ERROR;
			break;
		}
		out[n++] = 0;
		memcpy(out + n, t->serial, 8);
		n += 8;
		out[n++] = 0;
		out[n++] = BLOCK_SIZE;
		out[n++] = (unsigned char) t->blocks;
		out[n++] = 0;
		break;
	case 0x2c: /* block security status: number, then 1 per locked block */
		status = blocks_status(t, p[0], rest == 2 ? p[1] : 0, rest, 2);
		if (status != OK)
			break;
		out[n++] = p[1];
		for (int b = p[0]; b < p[0] + p[1]; b++)
			out[n++] = t->locked[b];
		break;
	default:
		status = UNKNOWN_COMMAND;
	}
	reply(r, 0xb0, (unsigned char) status, out, status == OK || status == ISO_15693_ERROR ? n : 0);
}

/* a frame from the host: a frame with a bad checksum or for another address gets no reply */
static void request(struct reader *r, const unsigned char *frame, int length)
{
	r->reply_length = 0;
	read_field(r);
	if (length < 5 || crc16(frame, length - 2) != (unsigned) (frame[length - 2] | frame[length - 1] << 8))
		return;
	if (frame[1] != 0xff && frame[1] != 0x00)
		return;
	unsigned char command = frame[2];
	const unsigned char *data = frame + 3;
	int data_length = length - 5;
	if (frame[0] != length || length > RX_BUF) {
		reply(r, command, LENGTH_ERROR, NULL, 0);
		return;
	}
	switch (command) {
	case 0x69: /* RF reset: the tags lose power and are ready again */
		for (int i = 0; i < tag_count; i++)
			if (tags[i].in_field)
				tags[i].state = READY;
		reply(r, command, data_length ? LENGTH_ERROR : OK, NULL, 0);
		break;
	case 0x65: { /* firmware: revision, hardware type, firmware 'N', transponders, buffers */
		unsigned char info[] = { 0x03, 0x00, 0x01, 0x00, 'N', 0x00, 0x09,
			RX_BUF >> 8, RX_BUF & 0xff, TX_BUF >> 8, TX_BUF & 0xff };
		if (data_length)
			reply(r, command, LENGTH_ERROR, NULL, 0);
		else
			reply(r, command, OK, info, sizeof info);
		break;
	}
	case 0x71:
		set_output(r, data, data_length);
		break;
	case 0xb0:
		host_command(r, data, data_length);
		break;
	default:
		reply(r, command, UNKNOWN_COMMAND, NULL, 0);
	}
}

static jlong open_reader(jint n)
{
	if (n != 0)
		return 0;
	struct reader *r = calloc(1, sizeof *r);
	return (jlong) (intptr_t) r;
}

static jint request_out(JNIEnv *env, jlong handle, jbyteArray data, jint length)
{
	struct reader *r = (struct reader *) (intptr_t) handle;
	unsigned char frame[MAX_FRAME];
	jsize size = (*env)->GetArrayLength(env, data);
	if (r == NULL || length < 0 || length > size || length > MAX_FRAME)
		return -1;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) frame);
	request(r, frame, length);
	return length;
}

static jint request_in(JNIEnv *env, jlong handle, jbyteArray data, jint length)
{
	struct reader *r = (struct reader *) (intptr_t) handle;
	if (r == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
		return -1;
	int n = r->reply_length < length ? r->reply_length : length;
	(*env)->SetByteArrayRegion(env, data, 0, n, (const jbyte *) r->reply);
	r->reply_length = 0;
	return n;
}

static void close_reader(jlong handle)
{
	free((struct reader *) (intptr_t) handle);
}

/* the same methods for both Java classes */
#define DRIVER(CLASS) \
JNIEXPORT jlong JNICALL Java_raldemex_##CLASS##_Driver_rfid_1open(JNIEnv *env, jobject self, jint n) \
{ return open_reader(n); } \
JNIEXPORT jint JNICALL Java_raldemex_##CLASS##_Driver_rfid_1requestOUT(JNIEnv *env, jobject self, \
		jlong handle, jbyteArray data, jint length) \
{ return request_out(env, handle, data, length); } \
JNIEXPORT jint JNICALL Java_raldemex_##CLASS##_Driver_rfid_1requestIN(JNIEnv *env, jobject self, \
		jlong handle, jbyteArray data, jint length) \
{ return request_in(env, handle, data, length); } \
JNIEXPORT void JNICALL Java_raldemex_##CLASS##_Driver_rfid_1close(JNIEnv *env, jobject self, jlong handle) \
{ close_reader(handle); }

DRIVER(driver)
DRIVER(driver_1legacy)
