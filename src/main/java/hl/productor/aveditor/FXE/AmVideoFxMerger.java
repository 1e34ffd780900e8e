/*
 * Merges the image resources and per-entry numbers listed in a ".fix" text file into one output
 * file through a native merger whose handle is created in the constructor. mergeDataFile brackets
 * each run with nativeBegin and nativeEnd. Each line's image is handed to native code once: a
 * ".pkm" file is passed by path, and any other image is passed as a decoded Bitmap. Each line's
 * numbers are then added, and nativeMerge writes the result.
 */
package hl.productor.aveditor.FXE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AmVideoFxMerger {
	/**
	 * Native merger handle; finalize sets it to 0 after freeing it.
	 */
	private long ndk;
	public AmVideoFxMerger()
	{
		AVEditorEnvironment.loadLibOnce();
		ndk =  nativeCreate();
	}
	
	private native long nativeCreate();
	//returns 0 on success, 1 on failure
	public int mergeDataFile(String path,String dataFile,String outputFile)
	{
		// The list read is the data file's path plus ".fix", e.g. "clip.dat" becomes
		// "clip.dat.fix".
		String szfilename = dataFile +".fix";
		
		nativeBegin(ndk);
		int iret = 1;
		FileReader fr = null;
		try {
			fr = new FileReader(szfilename);
			BufferedReader br = new BufferedReader(fr);
			String szline;
			// Reading stops at end of file or at the first empty line, so any lines after a blank
			// line are ignored.
			while((szline = br.readLine())!=null && !szline.isEmpty())
			{
				// Fields are split on single spaces: field 0 is a resource name relative to path,
				// and fields 1 to 3 are integers passed as duration, x and y.
				String[] szResult = szline.split(" ");
				String imgfilename = path+"/"+szResult[0];
				int iParam1 = Integer.parseInt(szResult[1]);
				int iParam2 = Integer.parseInt(szResult[2]);
				int iParam3 = Integer.parseInt(szResult[3]);
				
				// An image is loaded only when native code does not already hold this name, so a
				// repeated name loads once but still adds its data each time.
				if(!nativeCheckImage(ndk, szResult[0]))
				{
	            	// This matches ".pkm" anywhere in the path, not only as the suffix.
	            	if(imgfilename.lastIndexOf(".pkm")!= -1)
	            	{
						File f = new File(imgfilename);
						if(f.isFile() ||f.exists())
						{
		            		nativeAddMergePKMData(ndk,szResult[0],imgfilename);
						}else{
							Log.e(AmObject.TAG,imgfilename+"not exist in Merge");
						}
	            	}else{
		            	Bitmap bitmap = BitmapFactory.decodeFile(imgfilename);
		            	if(bitmap != null)
		            	{
		            		nativeAddImage(ndk,szResult[0],bitmap);
		            		// The pixels have already been handed to native code, so the Java
		            		// bitmap is recycled at once.
		            		bitmap.recycle();
		            	}else{
		            		Log.e(AmObject.TAG,imgfilename+"decode failed in Merge");
		            	}
	            	}
				}
				
				nativeAddData(ndk,szResult[0],iParam1,iParam2,iParam3);
				
			}
			nativeMerge(ndk,dataFile, outputFile);
			// Success is reported only when the whole list was read and nativeMerge returned; file
			// errors leave 1.
			iret = 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(AmObject.TAG,e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(AmObject.TAG,e.getMessage());
		} finally {
			if(fr != null)
			{
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		nativeEnd(ndk);
		return iret;
	}
	
	private native void nativeBegin(long handle);
	private native void nativeEnd(long handle);
	private native boolean nativeCheckImage(long handle,String resname);
	private native void nativeAddImage(long handle,String resname,Bitmap buffer);
	private native void nativeAddMergePKMData(long handle,String resname,String file);
	private native void nativeAddData(long handle,String resname,int duration,int x,int y);
	private native void nativeClearData(long handle);
	private native void nativeMerge(long handle,String datafilename,String outputFile);
	private native void nativeRelease(long handle);
	public void release()
	{
		nativeRelease(ndk);
	}

	private native void nativeFinalize(long handle);
	protected void finalize() throws Throwable {
		release();
		if(ndk!=0)
		{
			nativeFinalize(ndk);
			ndk=0;
		}
		super.finalize();
	}

}
