// Stand-in for OpenCV's Android Utils (org.opencv.android is not in the desktop OpenCV package):
// pixel copies between android.graphics.Bitmap and Mat, and resource images decoded by Imgcodecs.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
	// The resource's image as a BGR Mat.
	public static Mat loadResource(Context context, int resourceId) throws IOException {
		byte[] bytes;
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			bytes = in.readAllBytes();
		}
		MatOfByte encoded = new MatOfByte(bytes);
		Mat mat = Imgcodecs.imdecode(encoded, Imgcodecs.IMREAD_COLOR);
		encoded.release();
		return mat;
	}

	// mat becomes a CV_8UC4 RGBA copy of the bitmap.
	public static void bitmapToMat(Bitmap bitmap, Mat mat) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[i * 4] = (byte) (pixels[i] >> 16);
			rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
			rgba[i * 4 + 2] = (byte) pixels[i];
			rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
		}
		mat.create(height, width, CvType.CV_8UC4);
		mat.put(0, 0, rgba);
	}

	// Copies a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size into it.
	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		Mat rgba = new Mat();
		if (mat.channels() == 1)
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
		else if (mat.channels() == 3)
			Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
		else
			mat.copyTo(rgba);
		byte[] bytes = new byte[(int) rgba.total() * 4];
		rgba.get(0, 0, bytes);
		rgba.release();
		int[] pixels = new int[bytes.length / 4];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (bytes[i * 4 + 3] & 0xff) << 24 | (bytes[i * 4] & 0xff) << 16
					| (bytes[i * 4 + 1] & 0xff) << 8 | (bytes[i * 4 + 2] & 0xff);
		}
		bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
	}
}
