/*
 * Maps numeric image and mask ids to packaged resources and decodes images into Bitmaps. It passes
 * each result to a native callback together with an effect handle. Filter images and plain
 * resources can be flipped vertically first, and file images can be subsampled. Mask data is not
 * decoded: it goes out as a file descriptor with an offset and a length. Each Bitmap is recycled,
 * and each descriptor closed, right after the native call returns, so the native side sees them
 * only during that call.
 */
package hl.productor.aveditor.effect;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import hl.productor.aveditor.R;
import hl.productor.aveditor.utils.AppContextUtils;

import java.io.IOException;

class BitmapLoader {
	/**
	 * Mask ids use their own numbering, apart from the filter ids below; kMaskStarSDF and
	 * kAmaroMap both equal 2 but are resolved by different methods.
	 */
	public static final int kMaskHeartSDF = 0;
	public static final int kMaskHeartSDF16 = 1;
	public static final int kMaskStarSDF = 2;
	public static final int kMaskStarSDF16 = 3;

	/**
	 * Filter image ids are listed out of numeric order but cover 0 to 34 with no gaps.
	 */
	public static final int kAmaroMap = 2;
	public static final int kBlackboard1024 = 0;
	public static final int kBrannan = 3;
	public static final int kDissolveHeart = 5;
	public static final int kMosaics = 4;
	public static final int kDissolveMosaicPic = 33;
	
	public static final int kDissolveRound = 34;
	
	public static final int kEarlyBird = 7;
	public static final int kEdgeBurn = 9;
	public static final int kHefeMap = 10;
	public static final int kHefeMetal = 11;
	public static final int kHudsonBG = 12;
	public static final int kHudsonMap = 14;
	public static final int kHudsonOverlay = 13;
	public static final int kLomoMap = 15;
	public static final int kLookupMap = 16;
	public static final int kLordkevinMap = 17;
	public static final int kMap1977 = 8;
	public static final int kNashvilleMap = 18;
	public static final int kOverlayMap = 1;
	public static final int kRiseMap = 19;
	public static final int kSierraMap = 21;
	public static final int kSierraVignette = 20;
	public static final int kSoftLightSutroMap = 23;
	public static final int kSutroCurves = 24;
	public static final int kToasterCurves = 26;
	public static final int kToasterMetal = 25;
	public static final int kToasterOverlay = 27;
	public static final int kTonecurve256 = 28;
	public static final int kValenciaGradientMap = 30;
	public static final int kValenciaMap = 29;
	public static final int kVignetteMap = 6;
	public static final int kVignetteSutro = 22;
	public static final int kWaldenMap = 31;
	public static final int kXproMap = 32;

	/**
	 * Returns the drawable for a filter image id, or -1 for any other id; loadFilterImage decodes
	 * only when the result is not negative.
	 */
	static int getResIdFromFilterImageId(int filterImageId) {
		switch (filterImageId) {
		default:
			return -1;
		case kBlackboard1024:
			return R.drawable.blackboard_1024;
		// kOverlayMap and kHudsonOverlay resolve to the same drawable.
		case kOverlayMap:
		case kHudsonOverlay:
			return R.drawable.overlay_map;
		case kAmaroMap:
			return R.drawable.amaro_map;
		case kBrannan:
			return R.drawable.brannan_process_brannan_blowout_contrast_luma_screen;
		case kMosaics:
			return R.drawable.mosaics_baiyechuang;
		case kDissolveHeart:
			return R.drawable.dissolve_heart;
		case kVignetteMap:
			return R.drawable.vignette_map;
		case kEarlyBird:
			return R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map;
		case kMap1977:
			return R.drawable.map_1977;
		case kEdgeBurn:
			return R.drawable.edge_burn_hefe_soft_light;
		case kHefeMap:
			return R.drawable.hefe_map_hefe_gradient_map;
		case kHefeMetal:
			return R.drawable.hefe_metal;
		case kHudsonBG:
			return R.drawable.hudson_background;
		case kHudsonMap:
			return R.drawable.hudson_map;
		case kLordkevinMap:
			return R.drawable.kelvin_map;
		case kLomoMap:
			return R.drawable.lomo_map;
		case kLookupMap:
			return R.drawable.lookup_amatorka;
		case kNashvilleMap:
			return R.drawable.nashville_map;
		case kRiseMap:
			return R.drawable.rise_map;
		case kSierraMap:
			return R.drawable.sierra_map;
		case kSierraVignette:
			return R.drawable.sierra_vignette;
		case kVignetteSutro:
			return R.drawable.vignette_map_sutro_metal;
		case kSoftLightSutroMap:
			return R.drawable.soft_light_sutro_edge_burn;
		case kSutroCurves:
			return R.drawable.sutro_curves;
		case kToasterCurves:
			return R.drawable.toaster_curves_toaster_color_shift;
		case kToasterMetal:
			return R.drawable.toaster_metal_toaster_soft_light;
		case kToasterOverlay:
			return R.drawable.toaster_overlay_map_warm;
		case kTonecurve256:
			return R.drawable.tonecurve256;
		case kValenciaMap:
			return R.drawable.valencia_map;
		case kValenciaGradientMap:
			return R.drawable.valencia_gradient_map;
		case kWaldenMap:
			return R.drawable.walden_map;
		case kXproMap: 
            return R.drawable.xpro_map;
		case kDissolveMosaicPic: 
			return R.drawable.dissolve_mosaics_pic;
		case kDissolveRound:
			return R.drawable.dissolve_round_reverse;
		}
	}

	/**
	 * Returns the raw resource for mask ids 0 to 3, or -1 for any other id.
	 */
	static int getResIDFromMaskSDFID(int maskId) {
		if (maskId == kMaskHeartSDF)
			return R.raw.heart_sdf;
		else if (maskId == kMaskHeartSDF16)
			return R.raw.heart_sdf16;
		else if (maskId == kMaskStarSDF)
			return R.raw.star_sdf;
		else if (maskId == kMaskStarSDF16)
			return R.raw.star_sdf16;
		else
			return -1;
	}

	/**
	 * Builds a new bitmap mirrored top to bottom through a -1 y scale and recycles the input, so
	 * callers must use only the returned bitmap afterwards. Filtering is off because the flip maps
	 * pixels one to one.
	 */
	public static Bitmap flipBitmapVertically(
			Bitmap originBitmap) {
		Matrix matrix = new Matrix();
		matrix.preScale(1.0F, -1.0F);
		Bitmap flippedBitmap = Bitmap.createBitmap(originBitmap, 0, 0,
				originBitmap.getWidth(), originBitmap.getHeight(), matrix,
				false);
		originBitmap.recycle();
		return flippedBitmap;
	}

	/**
	 * Decodes with premultiplication off first and retries with default options if that returns
	 * null; an unknown id loads nothing and reports nothing.
	 */
	private static void loadFilterImage(long ndkEffect,int filterImageId, boolean flip) {
		int resId = getResIdFromFilterImageId(filterImageId);
		if (resId >= 0) {
			BitmapFactory.Options opt=new BitmapFactory.Options();
			opt.inPremultiplied = false;
			Bitmap bitmap = BitmapFactory.decodeResource(
					AppContextUtils.getResources(), resId, opt);
			if(bitmap==null) {
                bitmap = BitmapFactory.decodeResource(
                        AppContextUtils.getResources(), resId);
            }
			if (flip && bitmap != null)
				bitmap = flipBitmapVertically(bitmap);
			if (bitmap != null) {
				// The flag tells native code which alpha form it receives, because the retry path
				// can yield a premultiplied bitmap.
				nOnBitmapCreated(ndkEffect,bitmap, bitmap.isPremultiplied());
				bitmap.recycle();
			}
		}
	}

	private static native void nOnBitmapCreated(long ndkEffect,Bitmap bitmap, boolean premultialpha);

	private static native void nOnRawDataReaded(long ndkEffect,int fd, long FileOffset, long FileLength);

	/**
	 * Same flow as loadFilterImage for a resource id given directly, with default decode options
	 * and no retry.
	 */
	private static void loadResBitmap(long ndkEffect,int resId, boolean flip) {
		BitmapFactory.Options options=new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeResource(
				AppContextUtils.getResources(), resId, options);
		if (flip && bitmap != null)
			bitmap = flipBitmapVertically(bitmap);
		if (bitmap != null) {
			nOnBitmapCreated(ndkEffect,bitmap, bitmap.isPremultiplied());
			bitmap.recycle();
		}
	}

	/**
	 * inSampleFrac becomes inSampleSize, so 4 decodes about a quarter of the width and height; a
	 * path that fails to decode sends nothing.
	 */
	private static void loadBitmap(long ndkEffect,String path,int inSampleFrac) {
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inSampleSize=inSampleFrac;
		Bitmap bitmap=BitmapFactory.decodeFile(path,opt);
		if(bitmap!=null)
		{
			nOnBitmapCreated(ndkEffect,bitmap,bitmap.isPremultiplied());
			bitmap.recycle();
		}
	}
	/**
	 * Passes the descriptor of the file holding the resource, together with the mask's start
	 * offset and declared length inside it, so the native side can find the mask bytes.
	 */
	private static void readRawData(long ndkEffect,int maskId) {
		int resId = getResIDFromMaskSDFID(maskId);
		AssetFileDescriptor descriptor = null;
		
		try {
			// An unknown mask id gives -1, which openRawResourceFd rejects with an exception. Any
			// failure here is only printed, and the native callback is skipped.
			descriptor = AppContextUtils.getResources()
					.openRawResourceFd(resId);
			nOnRawDataReaded(ndkEffect,descriptor
					.getParcelFileDescriptor().getFd(),
					descriptor.getStartOffset(),
					descriptor.getDeclaredLength());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (descriptor != null)
					descriptor.close();
			} catch (IOException closeException) {
				closeException.printStackTrace();
			}
		}
	}

}
