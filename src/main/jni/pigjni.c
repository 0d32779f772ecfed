/*
 * libpigjni: the native half of com.melsalia.pig.GameEngine.
 * The offline game's natives are in game.c, the online client's in net.c.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
