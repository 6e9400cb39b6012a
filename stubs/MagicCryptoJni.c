/*
 * Stand-in for the native MagicCrypto engine, which can't be had here: every native that
 * MagicCrypto.java declares, done over OpenSSL 3's libcrypto. It is not the engine.
 * It refuses, as unsupported, what no served package has: HAS160, LEA, KCDSA (sign, verify and
 * key pairs), and block-cipher paddings other than PKCS5, PKCS7 and NONE.
 * Session and data-object handles are pointers to native memory.
 */
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>
#include "com_soltato_magiccrypto_MagicCrypto.h"

#define MC(name)	Java_com_soltato_magiccrypto_MagicCrypto__1MC_1##name
#define MC_MODE_KCMV	com_soltato_magiccrypto_MagicCrypto_MC_MODE_KCMV
#define MC_MODE_NON_KCMV	com_soltato_magiccrypto_MagicCrypto_MC_MODE_NON_KCMV

/* Algorithm.java */
#define MC_KCMV				(1 << 24)
#define MC_ALG_MD5			(( 0x0000 << 16 ) | 0x0100)
#define MC_ALG_SHA1			(( 0x0000 << 16 ) | 0x0200)
#define MC_ALG_SHA256			(( 0x0100 << 16 ) | 0x0300)
#define MC_ALG_MD5WithRSA		(( 0x1001 << 16 ) | 0x0100)
#define MC_ALG_SHA1WithRSA		(( 0x1001 << 16 ) | 0x0200)
#define MC_ALG_SHA256WithRSA		(( 0x1101 << 16 ) | 0x0300)
#define MC_ALG_SHA1WithRSAPSS		(( 0x1002 << 16 ) | 0x0200)
#define MC_ALG_SHA256WithRSAPSS		(( 0x1102 << 16 ) | 0x0300)
#define MC_ALG_SHA1WithECDSA		(( 0x1004 << 16 ) | 0x0200)
#define MC_ALG_SHA1WithECDSA163B3	(( 0x1004 << 16 ) | 0x0203)
#define MC_ALG_SHA1WithECDSA163B5	(( 0x1004 << 16 ) | 0x0205)
#define MC_ALG_RSA			(( 0x200E << 16 ) | 0x0000)
#define MC_ALG_SHA1WithRSAOAEP		(( 0x200F << 16 ) | 0x0200)
#define MC_ALG_SHA256WithRSAOAEP	(( 0x210F << 16 ) | 0x0300)
#define MC_ALG_DES			(( 0x2003 << 16 ) | 0x0001)
#define MC_ALG_3DES_3KEY		(( 0x2003 << 16 ) | 0x0003)
#define MC_ALG_SEED			(( 0x2104 << 16 ) | 0x0000)
#define MC_ALG_ARIA_128BITKEY		(( 0x210B << 16 ) | 0x0002)
#define MC_ALG_ARIA_192BITKEY		(( 0x210B << 16 ) | 0x0003)
#define MC_ALG_ARIA_256BITKEY		(( 0x210B << 16 ) | 0x0004)
#define MC_ALG_AES_128BITKEY		(( 0x200C << 16 ) | 0x0002)
#define MC_ALG_AES_192BITKEY		(( 0x200C << 16 ) | 0x0003)
#define MC_ALG_AES_256BITKEY		(( 0x200C << 16 ) | 0x0004)
#define MC_ALG_MD5_HMAC			(( 0x3003 << 16 ) | 0x0100)
#define MC_ALG_SHA1_HMAC		(( 0x3003 << 16 ) | 0x0200)
#define MC_ALG_SHA256_HMAC		(( 0x3103 << 16 ) | 0x0300)
#define MC_ALG_FIPS186PRNG		(( 0x5003 << 16 ) | 0x0200)
#define MC_ALG_SHA256DRBG		(( 0x5103 << 16 ) | 0x0300)
#define MC_ALG_RSA512			(( 0x6001 << 16 ) | 0x0001)
#define MC_ALG_RSA1024			(( 0x6001 << 16 ) | 0x0002)
#define MC_ALG_RSA2048			(( 0x6101 << 16 ) | 0x0004)
#define MC_ALG_RSA1024P2V2		(( 0x6002 << 16 ) | 0x0002)
#define MC_ALG_RSA2048P2V2		(( 0x6102 << 16 ) | 0x0004)
#define MC_ALG_ECC163B3			(( 0x6006 << 16 ) | 0x0003)
#define MC_ALG_ECC163B5			(( 0x6006 << 16 ) | 0x0005)
#define MC_ALG_SHA1WithSEED		(( 0x7004 << 16 ) | 0x0200)

/* PaddingType.java and EncryptMode.java */
#define MC_PADTYPE_PKCS5	0x0000
#define MC_PADTYPE_PKCS7	0x0100
#define MC_PADTYPE_NONE		0x0400
#define MC_ALGMODE_CBC		0
#define MC_ALGMODE_ECB		1

/* the jobs an algorithm serves */
enum { DIGEST = 1, CIPHER = 2, RSAENC = 4, HMAC = 8, SIGN = 16, RANDOM = 32, KEYPAIR = 64, WRAP = 128 };

typedef struct {
	jint id;
	int job;
	const char *name;	/* digest, cipher without its mode, key type, or curve of a key pair */
	const char *md;		/* the hash of a MAC, signature or OAEP */
	int size;		/* key bytes of a cipher or MAC, bits of an RSA key pair */
	int pad;		/* RSA padding */
} Alg;

static const Alg algs[] = {
	{ MC_ALG_MD5, DIGEST, "MD5" },
	{ MC_ALG_SHA1, DIGEST, "SHA1" },
	{ MC_ALG_SHA256, DIGEST, "SHA256" },
	{ MC_ALG_DES, CIPHER, "DES", NULL, 8 },
	{ MC_ALG_3DES_3KEY, CIPHER, "DES-EDE3", NULL, 24 },
	{ MC_ALG_SEED, CIPHER, "SEED", NULL, 16 },
	{ MC_ALG_ARIA_128BITKEY, CIPHER, "ARIA-128", NULL, 16 },
	{ MC_ALG_ARIA_192BITKEY, CIPHER, "ARIA-192", NULL, 24 },
	{ MC_ALG_ARIA_256BITKEY, CIPHER, "ARIA-256", NULL, 32 },
	{ MC_ALG_AES_128BITKEY, CIPHER, "AES-128", NULL, 16 },
	{ MC_ALG_AES_192BITKEY, CIPHER, "AES-192", NULL, 24 },
	{ MC_ALG_AES_256BITKEY, CIPHER, "AES-256", NULL, 32 },
	{ MC_ALG_RSA, RSAENC, "RSA", NULL, 0, RSA_PKCS1_PADDING },
	{ MC_ALG_SHA1WithRSAOAEP, RSAENC, "RSA", "SHA1", 0, RSA_PKCS1_OAEP_PADDING },
	{ MC_ALG_SHA256WithRSAOAEP, RSAENC, "RSA", "SHA256", 0, RSA_PKCS1_OAEP_PADDING },
	{ MC_ALG_MD5_HMAC, HMAC, "HMAC", "MD5", 16 },
	{ MC_ALG_SHA1_HMAC, HMAC, "HMAC", "SHA1", 20 },
	{ MC_ALG_SHA256_HMAC, HMAC, "HMAC", "SHA256", 32 },
	{ MC_ALG_MD5WithRSA, SIGN, "RSA", "MD5", 0, RSA_PKCS1_PADDING },
	{ MC_ALG_SHA1WithRSA, SIGN, "RSA", "SHA1", 0, RSA_PKCS1_PADDING },
	{ MC_ALG_SHA256WithRSA, SIGN, "RSA", "SHA256", 0, RSA_PKCS1_PADDING },
	{ MC_ALG_SHA1WithRSAPSS, SIGN, "RSA", "SHA1", 0, RSA_PKCS1_PSS_PADDING },
	{ MC_ALG_SHA256WithRSAPSS, SIGN, "RSA", "SHA256", 0, RSA_PKCS1_PSS_PADDING },
	{ MC_ALG_SHA1WithECDSA, SIGN, "EC", "SHA1" },
	{ MC_ALG_SHA1WithECDSA163B3, SIGN, "EC", "SHA1" },
	{ MC_ALG_SHA1WithECDSA163B5, SIGN, "EC", "SHA1" },
	{ MC_ALG_FIPS186PRNG, RANDOM },
	{ MC_ALG_SHA256DRBG, RANDOM },
	{ MC_ALG_RSA512, KEYPAIR, "RSA", NULL, 512 },
	{ MC_ALG_RSA1024, KEYPAIR, "RSA", NULL, 1024 },
	{ MC_ALG_RSA2048, KEYPAIR, "RSA", NULL, 2048 },
	{ MC_ALG_RSA1024P2V2, KEYPAIR, "RSA", NULL, 1024 },
	{ MC_ALG_RSA2048P2V2, KEYPAIR, "RSA", NULL, 2048 },
	{ MC_ALG_ECC163B3, KEYPAIR, "wap-wsg-idm-ecid-wtls3" },
	{ MC_ALG_ECC163B5, KEYPAIR, "wap-wsg-idm-ecid-wtls5" },
	{ MC_ALG_SHA1WithSEED, WRAP, "SEED", "SHA1", 16 },
};

/* the operations a session can have under way at once */
enum { OP_DIGEST, OP_MAC, OP_VERIFY_MAC, OP_SIGN, OP_VERIFY, OP_ENCRYPT, OP_DECRYPT, OP_COUNT };

typedef struct {
	EVP_MD_CTX *md;		/* digest, MAC, sign and verify */
	EVP_CIPHER_CTX *cipher;	/* symmetric encrypt and decrypt */
	EVP_PKEY_CTX *rsa;	/* RSA encrypt and decrypt, over the data gathered in buf */
	unsigned char *buf;
	size_t len;
} Op;

typedef struct {
	int apiMode;
	int padding;
	Op op[OP_COUNT];
} Session;

typedef struct {
	size_t len;
	unsigned char data[];
} Object;

#define SESSION(h)	((Session *)(intptr_t)(h))
#define OBJECT(h)	((Object *)(intptr_t)(h))

static int initialized;
static OSSL_PROVIDER *defaultProvider, *legacyProvider;

static void fail(JNIEnv *env, const char *fmt, ...)
{
	char msg[256];
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	ERR_clear_error();
	(*env)->ThrowNew(env, (*env)->FindClass(env, "com/soltato/magiccrypto/exception/MagicCryptoException"), msg);
}

/* a copy of the first len bytes of a Java array, which the caller frees; NULL for a null array */
static unsigned char *bytesOf(JNIEnv *env, jbyteArray a, jint len)
{
	unsigned char *p;

	if (a == NULL || (p = malloc(len > 0 ? len : 1)) == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)p);
	return p;
}

static jbyteArray newArray(JNIEnv *env, const unsigned char *p, size_t len)
{
	jbyteArray a = (*env)->NewByteArray(env, len);

	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)p);
	return a;
}

static jlong newObject(const unsigned char *p, size_t len)
{
	Object *o = malloc(sizeof *o + len);

	o->len = len;
	memcpy(o->data, p, len);
	return (jlong)(intptr_t)o;
}

/* the algorithm id serves one of jobs, and the session's API mode allows it; else throws */
static const Alg *lookup(JNIEnv *env, Session *s, int jobs, jint id)
{
	size_t i;

	if (s->apiMode == MC_MODE_KCMV && !(id & MC_KCMV)) {
		fail(env, "algorithm 0x%08x is not allowed in KCMV mode", id);
		return NULL;
	}
	for (i = 0; i < sizeof algs / sizeof algs[0]; i++)
		if (algs[i].id == id && (algs[i].job & jobs))
			return &algs[i];
	fail(env, "unsupported algorithm 0x%08x", id);
	return NULL;
}

static void opReset(Op *op)
{
	EVP_MD_CTX_free(op->md);
	EVP_CIPHER_CTX_free(op->cipher);
	EVP_PKEY_CTX_free(op->rsa);
	free(op->buf);
	memset(op, 0, sizeof *op);
}

/* the key in an object: raw bytes for HMAC, else DER, private (i2d_PrivateKey) or public (i2d_PUBKEY) */
static EVP_PKEY *keyOf(Object *o, const Alg *a, int priv)
{
	const unsigned char *p = o->data;

	if (a->job == HMAC)
		return EVP_PKEY_new_raw_private_key_ex(NULL, "HMAC", NULL, o->data, o->len);
	return priv ? d2i_AutoPrivateKey(NULL, &p, o->len) : d2i_PUBKEY(NULL, &p, o->len);
}

static int digestOnce(const char *name, const unsigned char *in, size_t len, unsigned char *out, unsigned int *outLen)
{
	EVP_MD *md = EVP_MD_fetch(NULL, name, NULL);
	int ok = md != NULL && EVP_Digest(in, len, out, outLen, md, NULL);

	EVP_MD_free(md);
	return ok;
}

/* starts a block cipher ("AES-128", ...) in CBC or ECB on ctx; a NULL iv is all zeros. Returns what failed, or NULL */
static const char *cipherStart(EVP_CIPHER_CTX *ctx, const char *name, int mode, int enc, int pad,
	const unsigned char *key, size_t keyLen, const unsigned char *iv, int ivLen)
{
	static const unsigned char zeros[EVP_MAX_IV_LENGTH];
	char full[32];
	EVP_CIPHER *c;
	const char *err = NULL;

	snprintf(full, sizeof full, "%s-%s", name, mode == MC_ALGMODE_ECB ? "ECB" : "CBC");
	if ((c = EVP_CIPHER_fetch(NULL, full, NULL)) == NULL)
		return "cipher not available";
	if (keyLen != (size_t)EVP_CIPHER_get_key_length(c))
		err = "key length does not fit the cipher";
	else if (iv != NULL && ivLen != EVP_CIPHER_get_block_size(c))
		err = "IV length is not one block";
	else if (!EVP_CipherInit_ex(ctx, c, NULL, key, iv ? iv : zeros, enc) || !EVP_CIPHER_CTX_set_padding(ctx, pad))
		err = "cipher init failed";
	EVP_CIPHER_free(c);
	return err;
}

/* a whole block-cipher pass over in; out holds inLen plus a block. Returns what failed, or NULL */
static const char *cipherOnce(const char *name, int mode, int enc, int pad, const unsigned char *key, size_t keyLen,
	const unsigned char *in, int inLen, unsigned char *out, int *outLen)
{
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	const char *err = cipherStart(ctx, name, mode, enc, pad, key, keyLen, NULL, 0);
	int n = 0, m = 0;

	if (err == NULL && (!EVP_CipherUpdate(ctx, out, &n, in, inLen) || !EVP_CipherFinal_ex(ctx, out + n, &m)))
		err = enc ? "encryption failed" : "decryption failed: wrong key or broken padding";
	*outLen = n + m;
	EVP_CIPHER_CTX_free(ctx);
	return err;
}

/*********************************************************************************************
	Start-up
 *********************************************************************************************/

JNIEXPORT jint JNICALL MC(setenv)(JNIEnv *env, jclass cls, jbyteArray szEnv)
{
	jint len = (*env)->GetArrayLength(env, szEnv);
	char *path = calloc(len + 1, 1);
	struct stat st;
	int missing;

	(*env)->GetByteArrayRegion(env, szEnv, 0, len, (jbyte *)path);
	missing = stat(path, &st) != 0;
	free(path);
	return missing;
}

JNIEXPORT jstring JNICALL MC(Initialize)(JNIEnv *env, jclass cls)
{
	if (defaultProvider == NULL)
		defaultProvider = OSSL_PROVIDER_load(NULL, "default");
	if (legacyProvider == NULL)
		legacyProvider = OSSL_PROVIDER_load(NULL, "legacy");
	if (defaultProvider == NULL || legacyProvider == NULL)
		return (*env)->NewStringUTF(env, "cannot load the OpenSSL default and legacy providers");
	initialized = 1;
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL MC(Finalize)(JNIEnv *env, jclass cls)
{
	if (!initialized)
		return 1;
	initialized = 0;
	return 0;
}

JNIEXPORT jint JNICALL MC(SelfTest)(JNIEnv *env, jclass cls)
{
	/* SHA-256 of "abc" (FIPS 180-2) and AES-128 of FIPS-197 appendix C.1 */
	static const unsigned char sha256abc[32] = {
		0xba, 0x78, 0x16, 0xbf, 0x8f, 0x01, 0xcf, 0xea, 0x41, 0x41, 0x40, 0xde, 0x5d, 0xae, 0x22, 0x23,
		0xb0, 0x03, 0x61, 0xa3, 0x96, 0x17, 0x7a, 0x9c, 0xb4, 0x10, 0xff, 0x61, 0xf2, 0x00, 0x15, 0xad };
	static const unsigned char aesKey[16] = {
		0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f };
	static const unsigned char aesPlain[16] = {
		0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99, 0xaa, 0xbb, 0xcc, 0xdd, 0xee, 0xff };
	static const unsigned char aesCipher[16] = {
		0x69, 0xc4, 0xe0, 0xd8, 0x6a, 0x7b, 0x04, 0x30, 0xd8, 0xcd, 0xb7, 0x80, 0x70, 0xb4, 0xc5, 0x5a };
	unsigned char out[EVP_MAX_MD_SIZE];
	unsigned int mdLen = 0;
	int outLen = 0;

	if (!initialized)
		return 1;
	if (!digestOnce("SHA256", (const unsigned char *)"abc", 3, out, &mdLen) || mdLen != 32 || memcmp(out, sha256abc, 32))
		return 1;
	if (cipherOnce("AES-128", MC_ALGMODE_ECB, 1, 0, aesKey, 16, aesPlain, 16, out, &outLen) || outLen != 16
		|| memcmp(out, aesCipher, 16))
		return 1;
	return 0;
}

JNIEXPORT jstring JNICALL MC(GetVersion)(JNIEnv *env, jclass cls)
{
	char version[128];

	snprintf(version, sizeof version, "MagicCryptoJni stand-in over %s", OpenSSL_version(OPENSSL_VERSION));
	return (*env)->NewStringUTF(env, version);
}

/*********************************************************************************************
	Sessions and data objects
 *********************************************************************************************/

JNIEXPORT jlong JNICALL MC(OpenSession)(JNIEnv *env, jobject self)
{
	Session *s;

	if (!initialized) {
		fail(env, "MagicCrypto is not initialized");
		return 0;
	}
	s = calloc(1, sizeof *s);
	s->apiMode = MC_MODE_NON_KCMV;
	s->padding = MC_PADTYPE_PKCS5;
	return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL MC(CloseSession)(JNIEnv *env, jobject self, jlong session)
{
	Session *s = SESSION(session);
	int i;

	for (i = 0; i < OP_COUNT; i++)
		opReset(&s->op[i]);
	free(s);
}

JNIEXPORT void JNICALL MC(SetApiMode)(JNIEnv *env, jobject self, jlong session, jint mode)
{
	SESSION(session)->apiMode = mode;
}

JNIEXPORT jint JNICALL MC(GetApiMode)(JNIEnv *env, jobject self, jlong session)
{
	return SESSION(session)->apiMode;
}

JNIEXPORT void JNICALL MC(SetOption)(JNIEnv *env, jobject self, jlong session, jint encMode, jint option)
{
	if (option != MC_PADTYPE_PKCS5 && option != MC_PADTYPE_PKCS7 && option != MC_PADTYPE_NONE) {
		fail(env, "unsupported padding 0x%04x", option);
		return;
	}
	SESSION(session)->padding = option;
}

JNIEXPORT jlong JNICALL MC(CreateObject)(JNIEnv *env, jobject self, jlong session, jbyteArray data, jint len)
{
	unsigned char *p = bytesOf(env, data, len);
	jlong o = newObject(p, len);

	free(p);
	return o;
}

JNIEXPORT void JNICALL MC(DestroyObject)(JNIEnv *env, jobject self, jlong session, jlong object)
{
	free(OBJECT(object));
}

JNIEXPORT jbyteArray JNICALL MC(GetObjectValue)(JNIEnv *env, jobject self, jlong session, jlong object)
{
	return newArray(env, OBJECT(object)->data, OBJECT(object)->len);
}

/*********************************************************************************************
	Digest, MAC, sign and verify: one EVP_MD_CTX each
 *********************************************************************************************/

/* starts op (not OP_DIGEST) with the key object: MACs are signed, and checked by comparing */
static void mdInit(JNIEnv *env, jlong session, int opIndex, int jobs, jint id, jlong hKey)
{
	Session *s = SESSION(session);
	Op *op = &s->op[opIndex];
	const Alg *a = lookup(env, s, jobs, id);
	EVP_PKEY *key;
	EVP_PKEY_CTX *pctx = NULL;
	int ok;

	if (a == NULL)
		return;
	opReset(op);
	if ((key = keyOf(OBJECT(hKey), a, opIndex == OP_SIGN)) == NULL || !EVP_PKEY_is_a(key, a->name)) {
		EVP_PKEY_free(key);
		fail(env, "the key object holds no %s %s key", a->name, opIndex == OP_VERIFY ? "public" : "private");
		return;
	}
	op->md = EVP_MD_CTX_new();
	ok = opIndex == OP_VERIFY ? EVP_DigestVerifyInit_ex(op->md, &pctx, a->md, NULL, NULL, key, NULL)
		: EVP_DigestSignInit_ex(op->md, &pctx, a->md, NULL, NULL, key, NULL);
	if (ok && a->pad)
		ok = EVP_PKEY_CTX_set_rsa_padding(pctx, a->pad) > 0;
	EVP_PKEY_free(key);
	if (!ok) {
		opReset(op);
		fail(env, "%s init failed for algorithm 0x%08x", a->job == HMAC ? "MAC" : "signature", id);
	}
}

/* feeds in to op when it is not NULL; at the end, returns the digest, MAC or signature, or checks expected */
static jbyteArray mdRun(JNIEnv *env, jlong session, int opIndex, jbyteArray in, jint len, int end,
	jbyteArray expected, jint expectedLen)
{
	Op *op = &SESSION(session)->op[opIndex];
	unsigned char *p, *out = NULL, *want;
	size_t outLen = EVP_MAX_MD_SIZE;
	unsigned int mdLen;
	jbyteArray result = NULL;
	int ok;

	if (op->md == NULL) {
		fail(env, "the operation was not initialized");
		return NULL;
	}
	if (in != NULL) {
		p = bytesOf(env, in, len);
		ok = opIndex == OP_DIGEST ? EVP_DigestUpdate(op->md, p, len)
			: opIndex == OP_VERIFY ? EVP_DigestVerifyUpdate(op->md, p, len)
			: EVP_DigestSignUpdate(op->md, p, len);
		free(p);
		if (!ok) {
			fail(env, "update failed");
			return NULL;
		}
	}
	if (!end)
		return NULL;
	if (opIndex == OP_VERIFY) {
		want = bytesOf(env, expected, expectedLen);
		if (EVP_DigestVerifyFinal(op->md, want, expectedLen) != 1)
			fail(env, "signature verification failed");
		free(want);
		return NULL;
	}
	if (opIndex == OP_DIGEST) {
		out = malloc(EVP_MAX_MD_SIZE);
		ok = EVP_DigestFinal_ex(op->md, out, &mdLen);
		outLen = mdLen;
	} else {
		ok = EVP_DigestSignFinal(op->md, NULL, &outLen) && (out = malloc(outLen)) != NULL
			&& EVP_DigestSignFinal(op->md, out, &outLen);
	}
	if (!ok)
		fail(env, "final failed");
	else if (opIndex == OP_VERIFY_MAC) {
		want = bytesOf(env, expected, expectedLen);
		if ((size_t)expectedLen != outLen || CRYPTO_memcmp(want, out, outLen))
			fail(env, "MAC verification failed");
		free(want);
	} else
		result = newArray(env, out, outLen);
	free(out);
	return result;
}

JNIEXPORT void JNICALL MC(DigestInit)(JNIEnv *env, jobject self, jlong session, jint algo)
{
	Session *s = SESSION(session);
	const Alg *a = lookup(env, s, DIGEST, algo);
	EVP_MD *md;

	if (a == NULL)
		return;
	opReset(&s->op[OP_DIGEST]);
	md = EVP_MD_fetch(NULL, a->name, NULL);
	s->op[OP_DIGEST].md = EVP_MD_CTX_new();
	if (md == NULL || !EVP_DigestInit_ex(s->op[OP_DIGEST].md, md, NULL)) {
		opReset(&s->op[OP_DIGEST]);
		fail(env, "digest init failed for algorithm 0x%08x", algo);
	}
	EVP_MD_free(md);
}

JNIEXPORT jbyteArray JNICALL MC(Digest)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return mdRun(env, session, OP_DIGEST, in, len, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(DigestUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	mdRun(env, session, OP_DIGEST, in, len, 0, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL MC(DigestFinal)(JNIEnv *env, jobject self, jlong session)
{
	return mdRun(env, session, OP_DIGEST, NULL, 0, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(CreateMacInit)(JNIEnv *env, jobject self, jlong session, jint algo, jlong hKey)
{
	mdInit(env, session, OP_MAC, HMAC, algo, hKey);
}

JNIEXPORT jbyteArray JNICALL MC(CreateMac)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return mdRun(env, session, OP_MAC, in, len, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(CreateMacUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	mdRun(env, session, OP_MAC, in, len, 0, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL MC(CreateMacFinal)(JNIEnv *env, jobject self, jlong session)
{
	return mdRun(env, session, OP_MAC, NULL, 0, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(VerifyMacInit)(JNIEnv *env, jobject self, jlong session, jint algo, jlong hKey)
{
	mdInit(env, session, OP_VERIFY_MAC, HMAC, algo, hKey);
}

JNIEXPORT void JNICALL MC(VerifyMac)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len,
	jbyteArray mac, jint macLen)
{
	mdRun(env, session, OP_VERIFY_MAC, in, len, 1, mac, macLen);
}

JNIEXPORT void JNICALL MC(VerifyMacUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	mdRun(env, session, OP_VERIFY_MAC, in, len, 0, NULL, 0);
}

JNIEXPORT void JNICALL MC(VerifyMacFinal)(JNIEnv *env, jobject self, jlong session, jbyteArray mac, jint macLen)
{
	mdRun(env, session, OP_VERIFY_MAC, NULL, 0, 1, mac, macLen);
}

/* in_param is only for KCDSA, which is refused, and goes unused */
JNIEXPORT void JNICALL MC(SignInit)(JNIEnv *env, jobject self, jlong session, jint algo, jbyteArray param,
	jint paramLen, jlong hKey)
{
	mdInit(env, session, OP_SIGN, SIGN, algo, hKey);
}

JNIEXPORT jbyteArray JNICALL MC(Sign)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return mdRun(env, session, OP_SIGN, in, len, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(SignUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	mdRun(env, session, OP_SIGN, in, len, 0, NULL, 0);
}

JNIEXPORT jbyteArray JNICALL MC(SignFinal)(JNIEnv *env, jobject self, jlong session)
{
	return mdRun(env, session, OP_SIGN, NULL, 0, 1, NULL, 0);
}

JNIEXPORT void JNICALL MC(VerifyInit)(JNIEnv *env, jobject self, jlong session, jint algo, jbyteArray param,
	jint paramLen, jlong hKey)
{
	mdInit(env, session, OP_VERIFY, SIGN, algo, hKey);
}

JNIEXPORT void JNICALL MC(Verify)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len,
	jbyteArray sig, jint sigLen)
{
	mdRun(env, session, OP_VERIFY, in, len, 1, sig, sigLen);
}

JNIEXPORT void JNICALL MC(VerifyUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	mdRun(env, session, OP_VERIFY, in, len, 0, NULL, 0);
}

JNIEXPORT void JNICALL MC(VerifyFinal)(JNIEnv *env, jobject self, jlong session, jbyteArray sig, jint sigLen)
{
	mdRun(env, session, OP_VERIFY, NULL, 0, 1, sig, sigLen);
}

/*********************************************************************************************
	Encrypt and decrypt: a block cipher, or RSA over the data gathered until Final
 *********************************************************************************************/

static void cryptInit(JNIEnv *env, jlong session, int enc, jint algo, jint mode, jlong hKey, jbyteArray iv, jint ivLen)
{
	Session *s = SESSION(session);
	Op *op = &s->op[enc ? OP_ENCRYPT : OP_DECRYPT];
	const Alg *a = lookup(env, s, CIPHER | RSAENC, algo);
	Object *key = OBJECT(hKey);
	EVP_PKEY *pkey;
	unsigned char *ivBytes;
	const char *err;

	if (a == NULL)
		return;
	opReset(op);
	if (a->job == RSAENC) {
		if ((pkey = keyOf(key, a, !enc)) == NULL || !EVP_PKEY_is_a(pkey, "RSA")) {
			EVP_PKEY_free(pkey);
			fail(env, "the key object holds no RSA %s key", enc ? "public" : "private");
			return;
		}
		op->rsa = EVP_PKEY_CTX_new(pkey, NULL);
		EVP_PKEY_free(pkey);
		if ((enc ? EVP_PKEY_encrypt_init(op->rsa) : EVP_PKEY_decrypt_init(op->rsa)) <= 0
			|| EVP_PKEY_CTX_set_rsa_padding(op->rsa, a->pad) <= 0
			|| (a->md != NULL && EVP_PKEY_CTX_set_rsa_oaep_md_name(op->rsa, a->md, NULL) <= 0)) {
			opReset(op);
			fail(env, "RSA init failed for algorithm 0x%08x", algo);
		}
		return;
	}
	if (mode != MC_ALGMODE_CBC && mode != MC_ALGMODE_ECB) {
		fail(env, "unsupported mode %d", mode);
		return;
	}
	ivBytes = bytesOf(env, iv, ivLen);
	op->cipher = EVP_CIPHER_CTX_new();
	err = cipherStart(op->cipher, a->name, mode, enc, s->padding != MC_PADTYPE_NONE, key->data, key->len, ivBytes, ivLen);
	free(ivBytes);
	if (err != NULL) {
		opReset(op);
		fail(env, "%s", err);
	}
}

/* feeds in to the operation when it is not NULL; at the end, adds what Final gives */
static jbyteArray cryptRun(JNIEnv *env, jlong session, int enc, jbyteArray in, jint len, int end)
{
	Op *op = &SESSION(session)->op[enc ? OP_ENCRYPT : OP_DECRYPT];
	int (*rsa)(EVP_PKEY_CTX *, unsigned char *, size_t *, const unsigned char *, size_t) = enc ? EVP_PKEY_encrypt : EVP_PKEY_decrypt;
	unsigned char *p = bytesOf(env, in, len), *out = NULL;
	size_t outLen = 0;
	int n = 0, m = 0, ok = 1;
	jbyteArray result = NULL;

	if (op->rsa != NULL) {
		if (p != NULL) {
			op->buf = realloc(op->buf, op->len + len + 1);
			memcpy(op->buf + op->len, p, len);
			op->len += len;
		}
		if (end)
			ok = rsa(op->rsa, NULL, &outLen, op->buf, op->len) > 0 && (out = malloc(outLen)) != NULL
				&& rsa(op->rsa, out, &outLen, op->buf, op->len) > 0;
	} else if (op->cipher != NULL) {
		out = malloc(len + 2 * EVP_MAX_BLOCK_LENGTH);
		if (p != NULL)
			ok = EVP_CipherUpdate(op->cipher, out, &n, p, len);
		if (ok && end)
			ok = EVP_CipherFinal_ex(op->cipher, out + n, &m);
		outLen = n + m;
	} else {
		free(p);
		fail(env, "the operation was not initialized");
		return NULL;
	}
	if (ok)
		result = newArray(env, out, outLen);
	else
		fail(env, enc ? "encryption failed" : "decryption failed: wrong key or broken padding");
	free(p);
	free(out);
	return result;
}

JNIEXPORT void JNICALL MC(EncryptInit)(JNIEnv *env, jobject self, jlong session, jint algo, jint mode, jlong hKey,
	jbyteArray iv, jint ivLen)
{
	cryptInit(env, session, 1, algo, mode, hKey, iv, ivLen);
}

JNIEXPORT jbyteArray JNICALL MC(Encrypt)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return cryptRun(env, session, 1, in, len, 1);
}

JNIEXPORT jbyteArray JNICALL MC(EncryptUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return cryptRun(env, session, 1, in, len, 0);
}

JNIEXPORT jbyteArray JNICALL MC(EncryptFinal)(JNIEnv *env, jobject self, jlong session)
{
	return cryptRun(env, session, 1, NULL, 0, 1);
}

JNIEXPORT void JNICALL MC(DecryptInit)(JNIEnv *env, jobject self, jlong session, jint algo, jint mode, jlong hKey,
	jbyteArray iv, jint ivLen)
{
	cryptInit(env, session, 0, algo, mode, hKey, iv, ivLen);
}

JNIEXPORT jbyteArray JNICALL MC(Decrypt)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return cryptRun(env, session, 0, in, len, 1);
}

JNIEXPORT jbyteArray JNICALL MC(DecryptUpdate)(JNIEnv *env, jobject self, jlong session, jbyteArray in, jint len)
{
	return cryptRun(env, session, 0, in, len, 0);
}

JNIEXPORT jbyteArray JNICALL MC(DecryptFinal)(JNIEnv *env, jobject self, jlong session)
{
	return cryptRun(env, session, 0, NULL, 0, 1);
}

/*********************************************************************************************
	Random, keys and key wrap
 *********************************************************************************************/

JNIEXPORT jbyteArray JNICALL MC(GenerateRandom)(JNIEnv *env, jobject self, jlong session, jint algo, jint len)
{
	unsigned char *out;
	jbyteArray result = NULL;

	if (lookup(env, SESSION(session), RANDOM, algo) == NULL)
		return NULL;
	if (len < 1) {
		fail(env, "random length %d is below 1", len);
		return NULL;
	}
	out = malloc(len);
	if (RAND_bytes(out, len) == 1)
		result = newArray(env, out, len);
	else
		fail(env, "random generation failed");
	free(out);
	return result;
}

JNIEXPORT jlong JNICALL MC(GenerateKey)(JNIEnv *env, jobject self, jlong session, jint algo)
{
	const Alg *a = lookup(env, SESSION(session), CIPHER | HMAC, algo);
	unsigned char key[32];

	if (a == NULL)
		return 0;
	if (RAND_bytes(key, a->size) != 1) {
		fail(env, "key generation failed");
		return 0;
	}
	return newObject(key, a->size);
}

JNIEXPORT void JNICALL MC(GenerateKeyPair)(JNIEnv *env, jobject self, jlong session, jint algo, jbyteArray param,
	jint paramLen)
{
	const Alg *a = lookup(env, SESSION(session), KEYPAIR, algo);
	EVP_PKEY *key;
	unsigned char *pri = NULL, *pub = NULL;
	int priLen, pubLen;
	jclass cls = (*env)->GetObjectClass(env, self);

	if (a == NULL)
		return;
	key = a->size ? EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)a->size) : EVP_PKEY_Q_keygen(NULL, NULL, "EC", a->name);
	if (key == NULL || (priLen = i2d_PrivateKey(key, &pri)) <= 0 || (pubLen = i2d_PUBKEY(key, &pub)) <= 0)
		fail(env, "key pair generation failed for algorithm 0x%08x", algo);
	else {
		(*env)->SetObjectField(env, self, (*env)->GetFieldID(env, cls, "priKeyBuff", "[B"), newArray(env, pri, priLen));
		(*env)->SetObjectField(env, self, (*env)->GetFieldID(env, cls, "pubKeyBuff", "[B"), newArray(env, pub, pubLen));
	}
	OPENSSL_free(pri);
	OPENSSL_free(pub);
	EVP_PKEY_free(key);
}

/* the wrapping key must be a SEED key: SEED-CBC, zero IV, PKCS padding over key || SHA-1(key)[0..8) */
static const Alg *wrapStart(JNIEnv *env, jlong session, jint algo, Object *wrappingKey)
{
	const Alg *a = lookup(env, SESSION(session), WRAP, algo);

	if (a != NULL && wrappingKey->len != (size_t)a->size) {
		fail(env, "the wrapping key must hold %d bytes", a->size);
		return NULL;
	}
	return a;
}

JNIEXPORT jbyteArray JNICALL MC(WrapKey)(JNIEnv *env, jobject self, jlong session, jint algo, jlong hWrappingKey, jlong hKey)
{
	Object *w = OBJECT(hWrappingKey), *k = OBJECT(hKey);
	const Alg *a = wrapStart(env, session, algo, w);
	unsigned char md[EVP_MAX_MD_SIZE], *in, *out;
	unsigned int mdLen;
	int outLen;
	jbyteArray result = NULL;

	if (a == NULL)
		return NULL;
	in = malloc(k->len + 8);
	out = malloc(k->len + 8 + EVP_MAX_BLOCK_LENGTH);
	memcpy(in, k->data, k->len);
	if (!digestOnce(a->md, k->data, k->len, md, &mdLen)
		|| (memcpy(in + k->len, md, 8), cipherOnce(a->name, MC_ALGMODE_CBC, 1, 1, w->data, w->len, in, k->len + 8, out, &outLen)))
		fail(env, "key wrap failed");
	else
		result = newArray(env, out, outLen);
	free(in);
	free(out);
	return result;
}

JNIEXPORT jlong JNICALL MC(UnwrapKey)(JNIEnv *env, jobject self, jlong session, jint algo, jlong hUnwrappingKey,
	jbyteArray block, jint blockLen)
{
	Object *w = OBJECT(hUnwrappingKey);
	const Alg *a = wrapStart(env, session, algo, w);
	unsigned char md[EVP_MAX_MD_SIZE], *in, *out;
	unsigned int mdLen;
	int outLen = 0;
	jlong result = 0;

	if (a == NULL)
		return 0;
	in = bytesOf(env, block, blockLen);
	out = malloc(blockLen + EVP_MAX_BLOCK_LENGTH);
	if (cipherOnce(a->name, MC_ALGMODE_CBC, 0, 1, w->data, w->len, in, blockLen, out, &outLen) || outLen <= 8
		|| !digestOnce(a->md, out, outLen - 8, md, &mdLen) || CRYPTO_memcmp(md, out + outLen - 8, 8))
		fail(env, "key unwrap failed");
	else
		result = newObject(out, outLen - 8);
	free(in);
	free(out);
	return result;
}
