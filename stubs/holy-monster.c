/*
 * Stand-in for libholy-monster, the ID-card reader's native core (JNI), which can't be had here.
 * Only the NFC overload of ReadCardUtils.startReading, the one that a read reaches: it sends one
 * read command to the card through the NfcController and hands the card's answer to the callback
 * as the card record (code 0) when it holds a whole record, the 1328 bytes that parseCardData
 * reads. A failed card exchange gives -1 and null, a short answer -2 and null. The vendor's secure
 * exchange with the card is not reproduced.
 */
#include "com_drarito_IdReader_utils_ReadCardUtils.h"

#define RECORD_LENGTH 1328

static void finish(JNIEnv *env, jobject callback, jint code, jbyteArray data)
{
	jclass cls = (*env)->GetObjectClass(env, callback);
	jmethodID onGetData = (*env)->GetMethodID(env, cls, "onGetData", "(I[B)V");
	(*env)->CallVoidMethod(env, callback, onGetData, code, data);
}

JNIEXPORT void JNICALL Java_com_drarito_IdReader_utils_ReadCardUtils_startReading__Ljava_lang_String_2ILjava_lang_String_2Lcom_drarito_IdReader_controller_NfcController_2Lcom_drarito_IdReader_OnGetDataListener_2
	(JNIEnv *env, jobject self, jstring appKey, jint reserved, jstring trans, jobject nfc, jobject callback)
{
	static const jbyte readRecord[] = {0x00, (jbyte) 0xB0, 0x00, 0x00, 0x00};
	jclass cls = (*env)->GetObjectClass(env, nfc);
	jbyteArray command, answer = NULL;

	if ((*env)->CallBooleanMethod(env, nfc, (*env)->GetMethodID(env, cls, "connect", "()Z"))) {
		command = (*env)->NewByteArray(env, sizeof readRecord);
		(*env)->SetByteArrayRegion(env, command, 0, sizeof readRecord, readRecord);
		answer = (*env)->CallObjectMethod(env, nfc, (*env)->GetMethodID(env, cls, "transceive", "([B)[B"), command);
		(*env)->CallVoidMethod(env, nfc, (*env)->GetMethodID(env, cls, "close", "()V"));
	}
	if (answer == NULL) {
		finish(env, callback, -1, NULL);
	} else if ((*env)->GetArrayLength(env, answer) < RECORD_LENGTH) {
		finish(env, callback, -2, NULL);
	} else {
		finish(env, callback, 0, answer);
	}
}
