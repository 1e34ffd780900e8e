/*
 * Reads RGBA pixels from the current OpenGL framebuffer, or takes a caller's byte array, and turns
 * them into an upright ARGB_8888 Bitmap. GPU reads go through captureToBitmap, which rounds the
 * size down to even, gets the static direct buffer, fills it with glReadPixels and converts it
 * with byteBufferToBitmap. The static viewport array and buffer are shared by every call. The GL
 * calls need a current GL context on the calling thread.
 */
package hl.productor.aveditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES30;

import hl.productor.aveditor.opengl.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FrameCapturer {
	public static String TAG = "FrameCapturer";

	/**
	 * 获取OpenGL指定区域中的image数据
	 * 
	 * @param x
	 *            eglSurface内的坐标值
	 * @param y
	 *            eglSurface内的坐标值
	 * @param width
	 *            eglSurface内图片的宽度
	 * @param height
	 *            eglSurface内图片的高度
	 */
	public static void captureFromGPU(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			// A non-positive width or height falls back to the current viewport's size, keeping
			// the given x and y.
			GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, viewport, 0);
			width = viewport[2];
			height = viewport[3];
		}
		Bitmap bitmap = captureToBitmap(x, y, width, height);
		if (!bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * 将字节数据转化成bitmap
	 * 
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param pixels
	 *            图片的字节数据
	 */
	public static void captureFromBuffer(int width, int height, byte[] pixels) {
		// pixels must hold at least width*height*4 bytes in RGBA order, or copyPixelsFromBuffer
		// throws.
		ByteBuffer imgBuf = ByteBuffer.wrap(pixels);
		Bitmap bitmap = byteBufferToBitmap(width, height, imgBuf);
		if (!bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * 获取OpenGL中的整个view的image，直接以一张bitmap返回
	 * 
	 * @return bitmap 返回指定区域的的bitmap
	 */
	public static Bitmap captureBitmapFromGPU() {
		GLES30.glGetIntegerv(GLES30.GL_VIEWPORT, viewport, 0);
		return captureToBitmap(viewport[0], viewport[1], viewport[2],
				viewport[3]);
	}

	public static Bitmap captureToBitmap(int x, int y, int width, int height) {
		Bitmap bitmap;
		// 宽高向下取偶数
		int oddWidth = width / 2 * 2;
		int oddHeight = height / 2 * 2;
		ByteBuffer imgBuf = getTheBuffer(oddWidth, oddHeight);
		readPixelsFromGPU(x, y, oddWidth, oddHeight, imgBuf);
		bitmap = byteBufferToBitmap(oddWidth, oddHeight, imgBuf);
		return bitmap;
	}


    private static Bitmap byteBufferToBitmap(int oddWidth,int oddHeight,ByteBuffer imgBuf){
        if (null == imgBuf) return null;

        Bitmap bitmap = Bitmap.createBitmap(oddWidth, oddHeight,Bitmap.Config.ARGB_8888);
        if (null == bitmap) return null;
        bitmap.copyPixelsFromBuffer(imgBuf);

        // OpenGL读出的像素上下颠倒，翻转回来
        Matrix matrix = new Matrix();
        // A horizontal mirror followed by a 180 degree turn makes a vertical flip.
        matrix.postScale(-1, 1);
        matrix.postRotate(180);
        Bitmap bitMap = Bitmap.createBitmap(bitmap, 0, 0, oddWidth, oddHeight,matrix, true);
        if (!bitmap.isRecycled())
            bitmap.recycle();
        return bitMap;
    }
	// ---------------------------------------------
	static int[] viewport = new int[4];
	static ByteBuffer outbuf;

	private static ByteBuffer getTheBuffer(int oddWidth, int oddHeight) {
		ByteBuffer imgBuf;
			if (null == outbuf
					|| oddWidth * oddHeight * 4 >= outbuf.capacity()) {
			outbuf = null;
			outbuf = ByteBuffer.allocateDirect(
					oddWidth * oddHeight * 4 + 128).order(
					ByteOrder.nativeOrder());
		}

		imgBuf = outbuf;
		return imgBuf;
	}

	private static void readPixelsFromGPU(int x, int y, int oddWidth,
			int oddHeight, ByteBuffer imgBuf) {
		((Buffer) imgBuf).position(0);
		GLES30.glReadPixels(x, y, oddWidth, oddHeight, GLES30.GL_RGBA,
				GLES30.GL_UNSIGNED_BYTE, imgBuf);
		GlUtil.checkNoGLES2Error("glReadPixels");
	}
}
