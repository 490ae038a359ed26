/*
 * Native part of the impaze image library: gray conversion of camera frames and adaptive
 * threshold.
 */
#include <jni.h>
#include <stdlib.h>

/*
 * NV21 frames start with the width*height luma plane, which is the gray image.
 */
JNIEXPORT void JNICALL Java_pl_com_gardevan_image_impaze_android_core_YUVImageSource_YUVtoGrayScale(
		JNIEnv *env, jobject self, jbyteArray yuvData, jint width, jint height, jbyteArray result)
{
	jbyte *yuv = (*env)->GetByteArrayElements(env, yuvData, NULL);
	if (yuv == NULL) {
		return;
	}
	(*env)->SetByteArrayRegion(env, result, 0, width * height, yuv);
	(*env)->ReleaseByteArrayElements(env, yuvData, yuv, JNI_ABORT);
}

/*
 * Bradley's adaptive threshold: a pixel becomes 0 where pixel * 100 <= mean * (100 - k), the mean
 * taken over a windowSize x windowSize window clamped at the borders, else 255.
 */
JNIEXPORT void JNICALL Java_pl_com_gardevan_image_impaze_android_core_ImageUtils_AdaptiveThresholdNative(
		JNIEnv *env, jclass cls, jbyteArray data, jint width, jint height, jint windowSize, jint k,
		jbyteArray res)
{
	int half = windowSize / 2;
	/* integral[(y + 1) * (width + 1) + x + 1] is the sum of the pixels above and left of (x, y) */
	long long *integral = calloc((size_t) (width + 1) * (height + 1), sizeof(long long));
	jbyte *out = malloc((size_t) width * height);
	jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
	if (integral == NULL || out == NULL || in == NULL) {
		free(integral);
		free(out);
		if (in != NULL) {
			(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
		}
		return;
	}

	for (int y = 0; y < height; y++) {
		long long rowSum = 0;
		for (int x = 0; x < width; x++) {
			rowSum += (unsigned char) in[y * width + x];
			integral[(y + 1) * (width + 1) + x + 1] = integral[y * (width + 1) + x + 1] + rowSum;
		}
	}

	for (int y = 0; y < height; y++) {
		int y0 = y - half < 0 ? 0 : y - half;
		int y1 = y + half >= height ? height - 1 : y + half;
		for (int x = 0; x < width; x++) {
			int x0 = x - half < 0 ? 0 : x - half;
			int x1 = x + half >= width ? width - 1 : x + half;
			long long count = (long long) (x1 - x0 + 1) * (y1 - y0 + 1);
			long long sum = integral[(y1 + 1) * (width + 1) + x1 + 1] - integral[y0 * (width + 1) + x1 + 1]
					- integral[(y1 + 1) * (width + 1) + x0] + integral[y0 * (width + 1) + x0];
			long long pixel = (unsigned char) in[y * width + x];
			out[y * width + x] = pixel * 100 * count <= sum * (100 - k) ? 0 : (jbyte) 255;
		}
	}

	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	(*env)->SetByteArrayRegion(env, res, 0, width * height, out);
	free(out);
	free(integral);
}
