/*
 * Stand-in for the preview player's native FFmpeg renderer (libffmpegplayer): it holds Player's
 * external functions but decodes and draws nothing. openConnection marks the stream open at once,
 * drawFrame paces one frame of FRAME_WIDTH x FRAME_HEIGHT RGB565 every 1/30 s and counts it as
 * drawn while rendering to an attached surface, and stopListener ends the stream, after which
 * drawFrame returns -1.
 */
#include <jni.h>
#include <unistd.h>

#define FRAME_WIDTH 1920
#define FRAME_HEIGHT 1080

static volatile int connected;
static volatile int attached;
static volatile long framesDrawn;

JNIEXPORT jboolean JNICALL Java_com_pelverex_vuze_player_Player_attachSurface(JNIEnv *env, jobject self, jobject surface, jint pixelFormat, jint width, jint height)
{
	attached = 1;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelverex_vuze_player_Player_openConnection(JNIEnv *env, jobject self, jstring url)
{
	connected = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelverex_vuze_player_Player_detachSurface(JNIEnv *env, jobject self)
{
	attached = 0;
}

JNIEXPORT void JNICALL Java_com_pelverex_vuze_player_Player_stopListener(JNIEnv *env, jobject self)
{
	connected = 0;
}

JNIEXPORT jint JNICALL Java_com_pelverex_vuze_player_Player_drawFrame(JNIEnv *env, jobject self, jboolean render)
{
	if (!connected)
		return -1;
	usleep(1000000 / 30);
	if (render && attached)
		framesDrawn++;
	return FRAME_WIDTH * FRAME_HEIGHT * 2;
}

JNIEXPORT void JNICALL Java_com_pelverex_vuze_player_Player_freeResources(JNIEnv *env, jobject self)
{
	connected = 0;
	attached = 0;
	framesDrawn = 0;
}

JNIEXPORT void JNICALL Java_com_pelverex_vuze_player_Player_reconnectStream(JNIEnv *env, jobject self, jstring url)
{
	connected = 1;
}

JNIEXPORT jint JNICALL Java_com_pelverex_vuze_player_Player_frameWidth(JNIEnv *env, jobject self)
{
	return FRAME_WIDTH;
}

JNIEXPORT jint JNICALL Java_com_pelverex_vuze_player_Player_frameHeight(JNIEnv *env, jobject self)
{
	return FRAME_HEIGHT;
}
