/*
 * Loads, stores and rescales the bitmaps used as channel logos. getDirectory picks the one folder
 * that every other method reads from or writes to. loadLogo reads from that folder and prefers a
 * "<base>_user.png" file over the named one. copy writes such a "_user.png" file from a scaled
 * picture, and saveLogo writes raw bytes under the given name.
 */
package ru.melterix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class DjazFile {

	/**
	 * Decodes a drawable resource at its stored pixel size. If memory runs out, it asks for
	 * garbage collection and tries once more, and a second OutOfMemoryError reaches the caller.
	 */
	public static Bitmap resToBitmap (Context context, int resID) {
	    Bitmap ret; 
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // Turns off density scaling, so the bitmap's size does not depend on the screen's density.
	    opt.inScaled=false;
	    try {  
	    	ret = BitmapFactory.decodeResource(context.getResources(), resID, opt);  
	    } catch(OutOfMemoryError e){  
	    	System.gc();  
	    	ret = BitmapFactory.decodeResource(context.getResources(), resID, opt);  
	    }  
	    return ret;
   	}
	    
	public static Bitmap loadLogo(Context context, String fileName) {
    	Bitmap bitmapTmp = null;
    	File dir = getDirectory(context);
    	// For "42.png" this looks for "42_user.png" first. A name without a '.' makes lastIndexOf
    	// return -1, and substring then throws.
    	File file = new File(dir, fileName.substring(0, fileName.lastIndexOf('.')) + "_user.png");
    	if(!file.exists()) 
        	file = new File(dir, fileName);
    	if(file.exists()) {
        	try{
           		bitmapTmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        	}catch(OutOfMemoryError e){  
	        	System.gc();  
			    System.gc();
			    System.gc();
			    bitmapTmp = BitmapFactory.decodeFile(file.getAbsolutePath());
	        }    
		}
    	// Null when neither file exists or when decodeFile cannot decode the file.
    	return bitmapTmp;
    }
	
	public static File getDirectory(Context context) {
		int LogoPath = TvConfig.getInt("159:app_data_path:Integer:0");
        File SDCardRoot = Environment.getExternalStorageDirectory();
        // A setting of 0 chooses the app-private folder that getDir creates if needed. Any other
        // value chooses a fixed folder on external storage, which is not created here.
        return LogoPath==0?context.getDir("ChannelLogo", Context.MODE_PRIVATE):new File(SDCardRoot.getAbsolutePath() + "/Android/data/ru.melterix.tv/app_ChannelLogo");
	}
    
    public static void copy(Context context, File src, int pro_id) {
    	// The default is 64, so the logo is cropped to a 64 by 64 square.
    	int icon_size = TvConfig.getInt("157:icon_size:Integer:64");
		File dir = DjazFile.getDirectory(context);
		// The "_user.png" name is the one loadLogo checks first, so this logo takes the place of
		// the stock one.
		File file_dare = new File(dir, pro_id + "_user.png");
		if(file_dare.exists())
			file_dare.delete();
		Bitmap bitmapOrg = BitmapFactory.decodeFile(src.getAbsolutePath());
		int width = icon_size;
		int height = icon_size;
		Bitmap bitmap = null;
		bitmap = DjazCommon.scaleCenterCrop(bitmapOrg, width, height, -1);
		if(bitmap != null) {
			try {
			       FileOutputStream out = new FileOutputStream(file_dare);
			       bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			       out.close();
		   		}catch(Exception e){
		   		}
			// Frees the scaled bitmap's pixels once it has been written to the file.
			bitmap.recycle();
		}
	}
    
    /**
     * Writes the bytes without decoding them and replaces any file of the same name. Write errors
     * are ignored.
     */
    public static void saveLogo(Context context, byte[] image, String fileName) {
		File dir = getDirectory(context);
		File file = new File(dir, fileName);
		if(file.exists())
			file.delete();
		try{
        	FileOutputStream fos = new FileOutputStream(file);
        	fos.write(image);
        	fos.close();
    	}catch(Exception e){
    	}
	}
    
}
