/*
 * Stand-in for ntCluster.dll, the Windows native library of ssntClusterSpecificw32: these hosts
 * have no Windows nodes, admin shares or service manager. It does the work on folders of this
 * machine: a remote path NODE\X$\rest is $STUB_NODES/NODE/X$/rest (default /tmp/stub-nodes), a
 * local drive path X:\rest is $STUB_NODES/local/X$/rest. A service of a node is the file
 * $STUB_NODES/NODE/services/NAME: its state ("stopped" or "running") on the first line, then
 * what it was created with. Each call returns "" on success and an error text otherwise.
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <errno.h>
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* The folder of this machine that stands for a remote or local Windows path. */
static void mapPath(const char *win, char *out, size_t size)
{
	const char *nodes = getenv("STUB_NODES");
	int n = snprintf(out, size, "%s/", nodes && *nodes ? nodes : "/tmp/stub-nodes");
	if (win[0] && win[1] == ':')
		n += snprintf(out + n, size - n, "local/%c$", win[0]), win += 2;
	snprintf(out + n, size - n, "%s", win);
	for (char *p = out; *p; p++)
		if (*p == '\\')
			*p = '/';
}

/* A copy of the Java string in buf; the JVM's copy is released at once. */
static char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

static void mapString(JNIEnv *env, jstring s, char *out, size_t size)
{
	char win[4096];
	mapPath(text(env, s, win, sizeof win), out, size);
}

static jstring result(JNIEnv *env, int ok, const char *what, const char *path)
{
	char err[4200];
	if (ok)
		return (*env)->NewStringUTF(env, "");
	snprintf(err, sizeof err, "%s %s: %s", what, path, strerror(errno));
	return (*env)->NewStringUTF(env, err);
}

static int makeDirs(char *path)
{
	for (char *p = path + 1; *p; p++)
		if (*p == '/') {
			*p = 0;
			int bad = mkdir(path, 0755) && errno != EEXIST;
			*p = '/';
			if (bad)
				return -1;
		}
	return mkdir(path, 0755) && errno != EEXIST ? -1 : 0;
}

static int removeEntry(const char *path, const struct stat *st, int flag, struct FTW *ftw)
{
	return remove(path);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_copyFileCluster(JNIEnv *env, jclass cls, jstring jsrc, jstring jdst)
{
	char src[4096], dst[4096], buf[65536];
	struct stat st;
	size_t n;
	mapString(env, jsrc, src, sizeof src);
	mapString(env, jdst, dst, sizeof dst);
	FILE *in = fopen(src, "rb");
	if (!in || fstat(fileno(in), &st))
		return result(env, 0, "copyFile", src);
	FILE *out = fopen(dst, "wb");
	if (!out) {
		fclose(in);
		return result(env, 0, "copyFile", dst);
	}
	while ((n = fread(buf, 1, sizeof buf, in)) > 0)
		fwrite(buf, 1, n, out);
	fclose(in);
	int ok = !ferror(out) & (fclose(out) == 0) & (chmod(dst, st.st_mode & 07777) == 0);
	return result(env, ok, "copyFile", dst);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_removeFileCluster(JNIEnv *env, jclass cls, jstring jpath)
{
	char path[4096];
	mapString(env, jpath, path, sizeof path);
	return result(env, unlink(path) == 0, "removeFile", path);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_createDirCluster(JNIEnv *env, jclass cls, jstring jpath)
{
	char path[4096];
	mapString(env, jpath, path, sizeof path);
	return result(env, makeDirs(path) == 0, "createDir", path);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_removeDirCluster(JNIEnv *env, jclass cls, jstring jpath)
{
	char path[4096];
	mapString(env, jpath, path, sizeof path);
	return result(env, rmdir(path) == 0, "removeDir", path);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_removeDirRecurseCluster(JNIEnv *env, jclass cls, jstring jpath)
{
	char path[4096];
	mapString(env, jpath, path, sizeof path);
	return result(env, nftw(path, removeEntry, 16, FTW_DEPTH | FTW_PHYS) == 0, "removeDirRecurse", path);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_moveFileCluster(JNIEnv *env, jclass cls, jstring jsrc, jstring jdst)
{
	char src[4096], dst[4096];
	mapString(env, jsrc, src, sizeof src);
	mapString(env, jdst, dst, sizeof dst);
	return result(env, rename(src, dst) == 0, "moveFile", src);
}

/*
 * Runs one service operation on each node of "n1|n2|": create writes the file (record is what it
 * was created with), delete removes it, start and stop write its state over the first line.
 */
static jstring services(JNIEnv *env, jstring jnodes, const char *name, char op, const char *record)
{
	char nodes[4096], folder[4096], path[4096], *rest;
	text(env, jnodes, nodes, sizeof nodes);
	for (char *node = strtok_r(nodes, "|", &rest); node; node = strtok_r(NULL, "|", &rest)) {
		snprintf(folder, sizeof folder, "%s\\services\\", node);
		mapPath(folder, path, sizeof path);
		if (makeDirs(path))
			return result(env, 0, "service folder", path);
		strncat(path, name, sizeof path - strlen(path) - 1);
		int ok;
		if (op == 'c') {
			FILE *f = fopen(path, "w");
			ok = f && fprintf(f, "stopped\n%s\n", record) > 0 && fclose(f) == 0;
		} else if (op == 'd') {
			ok = unlink(path) == 0;
		} else {
			FILE *f = fopen(path, "r+");
			ok = f && fputs(op == 's' ? "running" : "stopped", f) >= 0 && fclose(f) == 0;
		}
		if (!ok)
			return result(env, 0, "service", path);
	}
	return result(env, 1, "", "");
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_ntCreateService(JNIEnv *env, jclass cls, jstring jname, jstring jdesc, jstring jnodes)
{
	char name[1024], desc[1024], record[1100];
	snprintf(record, sizeof record, "description=%s", text(env, jdesc, desc, sizeof desc));
	return services(env, jnodes, text(env, jname, name, sizeof name), 'c', record);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_ntCreateServiceAdvanced(JNIEnv *env, jclass cls, jstring jname, jstring jdesc,
	jint type, jint startType, jint errControl, jint tagId, jstring jbinary, jstring jgroup, jstring jdeps, jstring jstartName, jstring jnodes)
{
	char name[1024], desc[1024], binary[1024], group[1024], deps[1024], startName[1024], record[8192];
	snprintf(record, sizeof record,
		"description=%s\ntype=%d\nstartType=%d\nerrorControl=%d\ntagId=%d\nbinaryPath=%s\nloadOrderGroup=%s\ndependencies=%s\nstartName=%s",
		text(env, jdesc, desc, sizeof desc), type, startType, errControl, tagId, text(env, jbinary, binary, sizeof binary),
		text(env, jgroup, group, sizeof group), text(env, jdeps, deps, sizeof deps), text(env, jstartName, startName, sizeof startName));
	return services(env, jnodes, text(env, jname, name, sizeof name), 'c', record);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_ntDeleteService(JNIEnv *env, jclass cls, jstring jname, jstring jnodes)
{
	char name[1024];
	return services(env, jnodes, text(env, jname, name, sizeof name), 'd', NULL);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_ntStartService(JNIEnv *env, jclass cls, jstring jname, jstring jnodes)
{
	char name[1024];
	return services(env, jnodes, text(env, jname, name, sizeof name), 's', NULL);
}

JNIEXPORT jstring JNICALL Java_ssntClusterSpecificw32_ntStopService(JNIEnv *env, jclass cls, jstring jname, jstring jnodes)
{
	char name[1024];
	return services(env, jnodes, text(env, jname, name, sizeof name), 't', NULL);
}
