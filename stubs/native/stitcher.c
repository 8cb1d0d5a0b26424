/*
 * Stand-in for the native stitcher (libStitchLibShared): no calibration is used; the output Mat
 * is filled with the lens images side by side, in two rows (four columns for eight images), each
 * scaled to its cell. It works on the Mats' native addresses through OpenCV's own Java binding
 * (Mat.n_rows/n_cols/n_submat_rr/n_delete, Imgproc.resize_3), so no Java Mat wraps and later
 * frees the caller's Mats.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_pelverex_stitcher_Stitcher_initJ(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_pelverex_stitcher_Stitcher_stitchImagesJ(JNIEnv *env, jobject self, jlongArray images, jstring calibString, jstring configString, jlong nadir, jlong output)
{
	jclass mat = (*env)->FindClass(env, "org/opencv/core/Mat");
	jclass imgproc = (*env)->FindClass(env, "org/opencv/imgproc/Imgproc");
	if (mat == NULL || imgproc == NULL)
		return;
	jmethodID rowsOf = (*env)->GetStaticMethodID(env, mat, "n_rows", "(J)I");
	jmethodID colsOf = (*env)->GetStaticMethodID(env, mat, "n_cols", "(J)I");
	jmethodID submat = (*env)->GetStaticMethodID(env, mat, "n_submat_rr", "(JIIII)J");
	jmethodID delete = (*env)->GetStaticMethodID(env, mat, "n_delete", "(J)V");
	jmethodID resize = (*env)->GetStaticMethodID(env, imgproc, "resize_3", "(JJDD)V");
	if (rowsOf == NULL || colsOf == NULL || submat == NULL || delete == NULL || resize == NULL)
		return;

	jsize count = (*env)->GetArrayLength(env, images);
	if (count == 0)
		return;
	jlong *addrs = (*env)->GetLongArrayElements(env, images, NULL);
	int gridRows = count > 1 ? 2 : 1;
	int gridCols = (count + gridRows - 1) / gridRows;
	int cellHeight = (*env)->CallStaticIntMethod(env, mat, rowsOf, output) / gridRows;
	int cellWidth = (*env)->CallStaticIntMethod(env, mat, colsOf, output) / gridCols;

	for (jsize i = 0; i < count; i++) {
		int top = i / gridCols * cellHeight;
		int left = i % gridCols * cellWidth;
		jlong cell = (*env)->CallStaticLongMethod(env, mat, submat, output, top, top + cellHeight, left, left + cellWidth);
		if ((*env)->ExceptionCheck(env))
			break;
		(*env)->CallStaticVoidMethod(env, imgproc, resize, addrs[i], cell, (jdouble) cellWidth, (jdouble) cellHeight);
		jthrowable failure = (*env)->ExceptionOccurred(env);
		if (failure != NULL)
			(*env)->ExceptionClear(env);
		(*env)->CallStaticVoidMethod(env, mat, delete, cell);
		if (failure != NULL) {
			(*env)->Throw(env, failure);
			break;
		}
	}
	(*env)->ReleaseLongArrayElements(env, images, addrs, JNI_ABORT);
}
