/*
 * bspatchentry: MergeJNI's native part. Applies a bsdiff patch (format BSDIFF40:
 * a 32-byte header, then three bzip2 blocks: control, diff and extra) to the old
 * file and writes the new file. Returns 0 on success, a non-zero code on failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum {
	MERGE_OK = 0,
	MERGE_PATCH_UNREADABLE = 1,
	MERGE_PATCH_CORRUPT = 2,
	MERGE_OLD_UNREADABLE = 3,
	MERGE_NEW_UNWRITABLE = 4,
	MERGE_NO_MEMORY = 5
};

typedef struct {
	bz_stream strm;
	int open;
} block_reader;

static long long offtin(const unsigned char *buf)
{
	long long y = buf[7] & 0x7F;
	int i;
	for (i = 6; i >= 0; i--)
		y = y * 256 + buf[i];
	return (buf[7] & 0x80) ? -y : y;
}

static int block_open(block_reader *r, unsigned char *data, long long len)
{
	memset(&r->strm, 0, sizeof(r->strm));
	r->open = BZ2_bzDecompressInit(&r->strm, 0, 0) == BZ_OK;
	r->strm.next_in = (char *) data;
	r->strm.avail_in = (unsigned int) len;
	return r->open;
}

/* reads exactly len bytes of the block; 0 when the block is short or broken */
static int block_read(block_reader *r, unsigned char *out, long long len)
{
	while (len > 0) {
		unsigned int chunk = len > 0x40000000 ? 0x40000000 : (unsigned int) len;
		int ret;
		r->strm.next_out = (char *) out;
		r->strm.avail_out = chunk;
		ret = BZ2_bzDecompress(&r->strm);
		if (ret != BZ_OK && ret != BZ_STREAM_END)
			return 0;
		out += chunk - r->strm.avail_out;
		len -= chunk - r->strm.avail_out;
		if (len > 0 && (ret == BZ_STREAM_END || r->strm.avail_out == chunk))
			return 0;
	}
	return 1;
}

static void block_close(block_reader *r)
{
	if (r->open)
		BZ2_bzDecompressEnd(&r->strm);
	r->open = 0;
}

static unsigned char *read_file(const char *path, long long *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *data = NULL;
	long len;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		data = malloc(len + 1);
		if (data != NULL && fread(data, 1, len, f) != (size_t) len) {
			free(data);
			data = NULL;
		}
		*size = len;
	}
	fclose(f);
	return data;
}

static int bspatch(const char *oldpath, const char *newpath, const char *patchpath)
{
	long long patchsize, oldsize, newsize, ctrllen, difflen, oldpos = 0, newpos = 0, i;
	unsigned char *patch, *old = NULL, *new = NULL, buf[8];
	block_reader ctrl = {0}, diff = {0}, extra = {0};
	int result = MERGE_PATCH_CORRUPT;
	FILE *out;

	patch = read_file(patchpath, &patchsize);
	if (patch == NULL)
		return MERGE_PATCH_UNREADABLE;
	if (patchsize < 32 || memcmp(patch, "BSDIFF40", 8) != 0)
		goto done;
	ctrllen = offtin(patch + 8);
	difflen = offtin(patch + 16);
	newsize = offtin(patch + 24);
	if (ctrllen < 0 || difflen < 0 || newsize < 0 || ctrllen > patchsize - 32 || difflen > patchsize - 32 - ctrllen)
		goto done;
	old = read_file(oldpath, &oldsize);
	if (old == NULL) {
		result = MERGE_OLD_UNREADABLE;
		goto done;
	}
	new = malloc(newsize + 1);
	if (new == NULL) {
		result = MERGE_NO_MEMORY;
		goto done;
	}
	if (!block_open(&ctrl, patch + 32, ctrllen) || !block_open(&diff, patch + 32 + ctrllen, difflen)
			|| !block_open(&extra, patch + 32 + ctrllen + difflen, patchsize - 32 - ctrllen - difflen))
		goto done;
	while (newpos < newsize) {
		long long ctrlval[3];
		for (i = 0; i < 3; i++) {
			if (!block_read(&ctrl, buf, 8))
				goto done;
			ctrlval[i] = offtin(buf);
		}
		if (ctrlval[0] < 0 || ctrlval[1] < 0 || newpos + ctrlval[0] > newsize)
			goto done;
		if (!block_read(&diff, new + newpos, ctrlval[0]))
			goto done;
		for (i = 0; i < ctrlval[0]; i++)
			if (oldpos + i >= 0 && oldpos + i < oldsize)
				new[newpos + i] += old[oldpos + i];
		newpos += ctrlval[0];
		oldpos += ctrlval[0];
		if (newpos + ctrlval[1] > newsize)
			goto done;
		if (!block_read(&extra, new + newpos, ctrlval[1]))
			goto done;
		newpos += ctrlval[1];
		oldpos += ctrlval[2];
	}
	out = fopen(newpath, "wb");
	if (out == NULL) {
		result = MERGE_NEW_UNWRITABLE;
		goto done;
	}
	result = fwrite(new, 1, newsize, out) == (size_t) newsize ? MERGE_OK : MERGE_NEW_UNWRITABLE;
	if (fclose(out) != 0)
		result = MERGE_NEW_UNWRITABLE;
done:
	block_close(&ctrl);
	block_close(&diff);
	block_close(&extra);
	free(patch);
	free(old);
	free(new);
	return result;
}

JNIEXPORT jint JNICALL Java_com_synovio_android_java_MergeJNI_merge(JNIEnv *env, jobject thiz,
		jstring oldfile, jstring newfile, jstring patchfile)
{
	const char *oldpath = (*env)->GetStringUTFChars(env, oldfile, NULL);
	const char *newpath = (*env)->GetStringUTFChars(env, newfile, NULL);
	const char *patchpath = (*env)->GetStringUTFChars(env, patchfile, NULL);
	int result = bspatch(oldpath, newpath, patchpath);
	(*env)->ReleaseStringUTFChars(env, oldfile, oldpath);
	(*env)->ReleaseStringUTFChars(env, newfile, newpath);
	(*env)->ReleaseStringUTFChars(env, patchfile, patchpath);
	return result;
}
