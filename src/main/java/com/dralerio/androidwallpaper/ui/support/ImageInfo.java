/*
 * ImageInfo describes one wallpaper: its title, URLs, checksum, optional local path and favourite
 * flag. It is built from JSON, passed between components through a Parcel, and turned into
 * ContentValues for storage. Thumbnail and full bitmaps are decoded lazily from disk files that
 * FileCopier finds by checksum, and each is kept in a field until it is recycled. Two instances
 * are equal when their checksums match.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dralerio.androidwallpaper.core.WallpaperException;
import com.dralerio.util.BitmapLoader;
import com.dralerio.util.FileCopier;
import com.dralerio.util.Logger;

/**
 * 图片信息
 * 可以从JSON构建，可以通过Parcel传递，并可转换为ContentValues进行持久化
 * 字段定义为public，不使用Getter/Setter的形式
 */
public class ImageInfo implements Parcelable {
	private static final Logger LOG = new Logger(ImageInfo.class);

	/** 图片标题，或者描述，如果不能提供，至少应该提供空字符串 */
	public String title = "";

	/** 缩略图URL */
	public String thumbUrl = "";
	/** 图片URL */
	public String imageUrl = "";
	/** 图片校验值，用于文件缓存KEY */
	public String imageChecksum = "";
	
	/**
	 * 图片的本地存储地址
	 */
	public String localFile = "";
	
	/** 图片是否为我的最爱 */
	public boolean favorite = false;
	
	/**
	 * 图片的本地URI
	 */
	public Uri localUri = null;

	/**
	 * The requested thumbnail size, added to the thumb URL and used for decoding; setThumbSize
	 * changes it.
	 */
	private int thumbWidth = 220;
	private int thumbHeight = 317;

	/**
	 * The requested full-image size; nothing in this class changes it.
	 */
	private int imageWidth = 480;
	private int imageHeight = 800;

	public ImageInfo() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so the two methods must
	 * change together.
	 */
	ImageInfo(Parcel src) {
		title = src.readString();
		thumbUrl = src.readString();
		imageUrl = src.readString();
		imageChecksum = src.readString();
		
		localFile = src.readString();

		favorite = (src.readInt() == 1 ? true : false);	
		
		// An empty string stands for a null URI, matching writeToParcel.
		String tmp = src.readString();
		if(!TextUtils.isEmpty(tmp)){
			localUri = Uri.parse(tmp);
		}else{
			localUri = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up the Parcelable creator by the field name CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new ImageInfoCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(thumbUrl);
		dest.writeString(imageUrl);
		dest.writeString(imageChecksum);
		
		dest.writeString(localFile);
		
		dest.writeInt(favorite ? 1 : 0);
		
		dest.writeString(localUri != null ? localUri.toString() : "");
	}
	
	public static final ImageInfo fromJson(JSONObject object) throws JSONException {
		ImageInfo info = new ImageInfo();
		// Only Title is optional. The other three use getString, which throws JSONException when a
		// key is missing.
		info.title = object.optString("Title");
		info.thumbUrl = object.getString("ThumbUrl");
		info.imageUrl = object.getString("ImageUrl");
		info.imageChecksum = object.getString("ImageChecksum");
		return info;
	}

	public static final List fromJsonArray(List dest, JSONArray array) {
		int count = array.length();
		for (int i = 0; i < count; i++) {
			try {
				// Any exception on an element is logged and that element skipped. Elements with a
				// checksum already in dest are also skipped, because equals compares checksums.
				ImageInfo info = fromJson(array.getJSONObject(i));
				if (info != null && !dest.contains(info))
					dest.add(info);
			} catch (Exception e) {
				// 无论什么异常发生，都应该继续遍历，跳过该ITEM
				LOG.error("ITEM fromJsons FAIL,SKIP", e);
			}
		}
		return dest;
	}
	
	/** 当前图片是否已经被加载到内存中,且未被回收 */
	private boolean isImageLoaded() {
		// A recycled bitmap counts as not loaded.
		return imageBitmap != null && !imageBitmap.isRecycled();
	}
	
	/** 获取缩略图URL */
	public String getThumbUrl() {
		// For example, thumbUrl "…?id=7" becomes "…?id=7&w=220&h=317" with the default size.
		return TextUtils.isEmpty(thumbUrl) ? null : String.format("%s&w=%s&h=%s", thumbUrl, thumbWidth, thumbHeight);
	}

	/** 设置缩略图尺寸 */
	public void setThumbSize(int width, int height) {
		// Affects later URLs and decodes only; an already cached thumbBitmap is not decoded again.
		thumbWidth = width;
		thumbHeight = height;
	}

	/** 获取显示图片URL */
	public String getImageUrl() {
		return TextUtils.isEmpty(imageUrl) ? null : String.format("%s&w=%s&h=%s", imageUrl, imageWidth, imageHeight);
	}

	/**
	 * 获取THUMB BITMAP
	 * 1.为空,从文件缓存读取
	 * 2.不为空,返回CACHE
	 * 3.读取失败,抛出异常
	 */
	private Bitmap thumbBitmap;
	/**
	 * Prefers the cache file for the checksum and falls back to the local image file. If neither
	 * can be read, it returns whatever thumbnail is already cached, which may be null.
	 */
	public Bitmap loadThumb() {
		File file = FileCopier.getCachedFile(imageChecksum);
		if (file != null && file.isFile() && file.canRead()) {
			// 本地缓存中拥有缩略图，优先加载此图片缓存
			if (thumbBitmap == null) {
				int index = 0;
				// The post-increment test passes for index 0 through 3, so there are up to four
				// decode attempts with a 100 ms pause after each failure, blocking the calling
				// thread.
				while (thumbBitmap == null && index++ <= 3) {
					thumbBitmap = BitmapLoader.decode(file, thumbWidth, thumbHeight);
					if(thumbBitmap == null){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// 被中断时继续重试
						}
					}
				}

				if (thumbBitmap == null) {
					// The method declares no throws clause, so WallpaperException must be
					// unchecked and reaches callers unannounced.
					throw new WallpaperException(String.format(
							"Can not decode thumb(%s) from file", imageChecksum));
				}

			}
		} else {
			// 首先判断本地是否有图片
			File localFile = getLocalFile();
			// getLocalFile already rejects an explicit path that can't be read, but the checksum
			// file is returned as FileCopier gives it, so canRead is checked again here.
			if (localFile != null && localFile.canRead()) {
				if (thumbBitmap == null){
					int index = 0;
					while (thumbBitmap == null && index++ <= 3) {
						thumbBitmap = BitmapLoader.decode(localFile, thumbWidth, thumbHeight);
						
						if(thumbBitmap == null){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								// 被中断时继续重试
							}
						}
					}

					if (thumbBitmap == null) {
						throw new WallpaperException(String.format(
								"Can not decode thumb(%s) from image", imageChecksum));
					}
				}
						
			}
		}

		return thumbBitmap;
	}

	/**
	 * 加载完整图片
	 * 完整图片的加载必须先有本地文件
	 */
	private Bitmap imageBitmap;
	public boolean loadFullImage() {
		File fullSize = getLocalFile();
		// A full image can only come from a local file. When none exists, the result is false.
		if (fullSize != null && !isImageLoaded()) {
			int index = 0;
			// The same up-to-four decode attempts as loadThumb, using the full-image size.
			while (!isImageLoaded() && index++ <= 3) {
				imageBitmap = BitmapLoader.decode(fullSize, imageWidth,
                        imageHeight);
                if (!isImageLoaded()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // 被中断时继续重试
                    }
                }
			}

			return isImageLoaded();
		}
		
		return false;
	}

	/**
	 * 获取高清图BITMAP
	 * 未加载或已被回收时返回null
	 */
	public Bitmap getImageBitmap() {
		if (!isImageLoaded()) {
			// Drops the reference to a recycled bitmap, so callers get null instead of an unusable
			// bitmap.
			imageBitmap = null;
		}
		return imageBitmap;
	}
	
	
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if(o != null && o instanceof ImageInfo){
        	ImageInfo other = (ImageInfo)o;
            // Two items with empty checksums are also equal.
            ret = TextUtils.equals(other.imageChecksum, imageChecksum);
        }
        return ret;
    }
    
	/**
	 * 删除本地磁盘上的文件，尤其是cached里面的图片
	 * 
	 */
	public void deleteLocalFile(){
		// Removes the local-path file or the checksum image file; the cache file is removed
		// separately by deleteCachedFile.
		File file = getLocalFile();
		if(file != null){
			file.delete();
		}
	}
	
	/**
	 * 删除本地磁盘上的文件,cached
	 */
	public void deleteCachedFile(){
		File file = FileCopier.getCachedFile(imageChecksum);
		if(file != null){
			file.delete();
		}		
	}

	/**
	 * 回收高清图Bitmap
	 */
	public void recycleImage() {
        if(imageBitmap != null){
            // Set to null after recycling so isImageLoaded turns false and a later loadFullImage
            // decodes again.
            imageBitmap.recycle();
            imageBitmap = null;
       } 
	}
	
	/**
	 * 回收缩略图Bitmap
	 */
	public void recycleThumb() {
	    if(thumbBitmap != null){
	        thumbBitmap.recycle();
	        thumbBitmap = null;
	    }
	}
	
	/**
	 * 检查是否已包含缓存图片。
	 */
	public boolean hasCachedFile() {
		return FileCopier.getCachedFile(imageChecksum) != null;
	}

	/**
     * 检查本地是否存在可用的图片文件
     */
	public boolean hasLocalFile() {
	    return getLocalFile() != null;
	}
	
	/**
     * 获取本地图片文件
     * 设定了localFile时使用该文件，否则使用checksum对应的图片文件
     * 文件不可读时返回null
     */
    public File getLocalFile() {
        File file = null;
        // With no explicit path, the checksum image file from FileCopier is used.
        if(TextUtils.isEmpty(localFile)){
            file = FileCopier.getImageFile(imageChecksum);
        }else{
            file = new File(localFile);
            // An explicit path that is missing or unreadable gives null, with no fallback to the
            // checksum file.
            if(!file.exists() || !file.isFile() || !file.canRead()){
                file = null;
            }
        }
        
        return file;
    }
	
	/**
     * This is a helper function for data persistence
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Empty strings are left out, so those columns are absent rather than empty.
        if (!TextUtils.isEmpty(title)) {
            values.put("Title", title);
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            values.put("ThumbUrl", thumbUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            values.put("ImageUrl", imageUrl);
        }
        if (!TextUtils.isEmpty(imageChecksum)) {
            values.put("ImageChecksum", imageChecksum);
        }

        values.put("Favorite", favorite); 
        // "Cached" reflects the local image file from getLocalFile, not the thumbnail cache file.
        values.put("Cached", hasLocalFile() ? 1 : 0);
        if(!TextUtils.isEmpty(localFile)){         	
        	values.put("ImageLocalFile", localFile);        	
        }
        // Stamped with the current time on every call, not when the image was first added.
        values.put("AddTime", System.currentTimeMillis());

        return values;
    }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(ImageInfo.class.getSimpleName()
				+ "(" + hashCode() + ")[");
		sb.append("title=").append(title);
		sb.append(",thumbUrl=").append(thumbUrl);
		sb.append(",imageUrl=").append(imageUrl);
		sb.append(",imageChecksum=").append(imageChecksum);
		sb.append("]");
		return sb.toString();
	}

}
