/*
 * Runs one image load on a background thread for a detail screen: it cancels the previous load and
 * waits briefly for it, then makes sure the image exists as a local file, downloading it with
 * retries when needed. It then decodes the full bitmap, saves the image record, has the media
 * scanner index the file and, when auto-save is on, copies the file to the save directory.
 * Downloader progress comes back through onProgress, which posts it to the owner's handler and
 * tells the downloader whether to continue. The owner's loadState goes to LOADING and then OKAY or
 * FAIL, and the result reaches the owner through onLoadFailed, with null meaning success.
 */
package com.dralerio.androidwallpaper.ui;

import android.content.Context;
import android.text.TextUtils;

import com.dralerio.androidwallpaper.core.ImageDao;
import com.dralerio.androidwallpaper.core.NonRetryableException;
import com.dralerio.androidwallpaper.core.WallpaperException;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.ItemMatcher;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;
import com.dralerio.util.HttpDownloader;
import com.dralerio.util.MediaStoreHelper;

import java.io.File;
import java.util.HashMap;

class ImageLoadTask extends Thread implements ItemMatcher {
	public ImageLoadTask(ImageDetailFragment owner, Context context, ImageInfo info, ImageLoadTask predecessor) {
		super();
		this.owner = owner;
		this.predecessor = predecessor;
		this.context = context;
		this.info = info;
		// The thread name joins this object's hash code with the image checksum, or an empty
		// string when info is null, so concurrent loaders can be told apart by name.
		this.setName(String.format("ImageLoader(ID:%s,IMG:%s)", hashCode(), info != null ? info.imageChecksum : ""));
	}
	
	//所属的详细界面
	final ImageDetailFragment owner;
	
	//本类中使用的Context
	private final Context context;
	
	//上一个任务
	private final ImageLoadTask predecessor;
	
	//图片信息
	private ImageInfo info = null;
	
	//是否已被取消
	private volatile boolean cancelled = false;
	
	/**
	 *取消任务
	 */
	public void cancel() {
		// Only sets a flag; the running thread notices it the next time onProgress is called.
		cancelled = true;
	}
	
	/**
	 *报告结果,成功时为null
	 *@param error
	 */
	public void reportError(Throwable error) {
		// Called from run on the loader thread, not on the main thread.
		owner.onLoadFailed(error);
	}
	
	/**
	 * The values are posted to the owner's handler instead of being passed on directly, so the
	 * owner sees them later on the handler's thread. The return value turns false once cancel has
	 * been called, which lets the downloader stop.
	 */
	@Override
	public boolean onProgress(long done, long total) {
		
		//转发给详细界面
		owner.handler.post(new Runnable() {
			@Override
			public void run() {
				owner.onProgress(done, total);
			}
		});
		
		//未取消时继续
		return !cancelled;
	}
	
	/**
	 *初始化加载状态 
	 */
	public void notifyLoadStart() {
		owner.showLoadingState();
	}
	
	@Override
	public void run() {
		
		HashMap<String, String> map = null;
		// startTime is used for the duration sent with the analytics event, on success and on
		// failure.
		long startTime = System.currentTimeMillis();
		try {
			
			//更新加载状态
			owner.loadState = LoadStatus.LOAD_STAT_LOADING;
			
			//检查Context
			if(context == null) { throw new IllegalStateException("The context is null"); }
			notifyLoadStart();
			
			//取消并等待前置任务
			if(predecessor != null) {
				// The previous task is told to stop and given up to 3000 ms to finish; if it is
				// still running after that, or the wait is interrupted, this task goes ahead
				// anyway.
				try {
					predecessor.cancel();
					predecessor.join(3000);
				}catch(InterruptedException e){
				}
			}
			
			//检查图片信息
			if(info == null) { throw new IllegalStateException("The info is null"); }
			
			//下载列表图片
			if(info.hasLocalFile() || TextUtils.isEmpty(info.getImageUrl())) {
				// A file already on disk, or an image with no URL, skips the download, and
				// onProgress(0, 0) still sends one progress update.
				info.localFile = info.getLocalFile().getPath();
				onProgress(0, 0);
			}else{
				for(int i = 0; i <= 3; i++) {
					try {
						info.localFile = new HttpDownloader().download(context, owner.imageInfo, false, null, ImageLoadTask.this);
						
						//判断下载的的文件是否正确
						if(TextUtils.isEmpty(info.localFile) || !new File(info.localFile).exists()) {
							continue;
						}
						break;
					}catch(Exception e) {
						// A NonRetryableException is rethrown at once, as is any error on the pass
						// where i + 1 equals 3; other errors wait 400 ms, are logged with the
						// attempt number and retried.
						if(i + 1 == 3 || e instanceof NonRetryableException) { throw e; }
						try {
							sleep(400);
						}catch(Exception exception) {
						}
						owner.logger.error(String.format("Load fail:%s,retry...%s:%s", e.getClass().getSimpleName(), e.getMessage(), i + 1));
						continue;
					}
				}
			}
			
			//判断最终结果
			if(TextUtils.isEmpty(info.localFile)) { throw new WallpaperException("Can not download the image:" + info.localFile); }
			
			//创建详细的位图
			{
				// Decoding starts only once a local path is known, and a null bitmap afterwards is
				// treated as a failure.
				info.loadFullImage();
				if(info.getImageBitmap() == null) { throw new WallpaperException("Can not decode the bitmap"); }
			}
			
			//保存图片信息
			ImageDao.saveImage(context.getContentResolver(), info);
			
			//通知相册已经发生了改变
			MediaStoreHelper.scanFile(context, info.localFile);
			// With auto-save on, the file is copied into the save directory under the same name,
			// and an existing file of that name is left untouched.
			if(AppPrefs.isAutoSaveEnabled()) {
				File file = new File(info.localFile);
				File dest = new File(AppPrefs.getSaveDir(), file.getName());
				if(file.exists() && (!dest.exists())) {
					FileCopier.copy(file, dest);
				}
			}
			// The state is set to OKAY before the owner is notified, so the owner can read the
			// final state inside its callback.
			owner.loadState = LoadStatus.LOAD_STAT_OKAY;
			
			//通知加载完成
			reportError(null);
			map = new HashMap<String, String>();
			map.put("RESULT", "OKAY");
			com.umeng.analytics.MobclickAgent.onEvent(context, "DOWNLOAD_IMG", map, System.currentTimeMillis() - startTime);
		}catch(Throwable e) {
			owner.loadState = LoadStatus.LOAD_STAT_FAIL;
			reportError(e);
			map = new HashMap<String, String>();
			map.put("RESULT", "FAIL");
			map.put("EXCEPTION", String.format("class:%s  message:%s", new Object[] { e.getClass().getName(), e.getMessage() != null ? e.getMessage() : "" }));
			com.umeng.analytics.MobclickAgent.onEvent(context, "DOWNLOAD_IMG", map, System.currentTimeMillis() - startTime);
		}finally {
			// A newer task may already have replaced loadThread, so the field is cleared only
			// while it still refers to this task.
			if(owner.loadThread == this) { owner.loadThread = null; }
		}
	}
}
