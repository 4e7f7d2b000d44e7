/*
 * Copies the owner's image file into the configured save directory on a background thread, after
 * waiting up to 3000 ms for the previous save. Each failed check becomes an exception whose
 * message is posted to the owner's handler as a failure toast, and a finished copy posts a success
 * toast. The owner's saveThread is cleared at the end only while it still refers to this task.
 */
package com.dralerio.androidwallpaper.ui;

import android.support.v4.app.FragmentActivity;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.WallpaperException;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.Connectivity;
import com.dralerio.util.FileCopier;

import java.io.File;

class SaveImageTask extends Thread {
	SaveImageTask(ImageDetailFragment owner, SaveImageTask predecessor, ImageInfo info) {
		super();
		this.owner = owner;
		this.predecessor = predecessor;
		this.info = info;
	}
	
	//所属的详细界面
	final ImageDetailFragment owner;
	
	//上一个任务
	private final SaveImageTask predecessor;
	
	//图片信息
	private final ImageInfo info;
	
	@Override
	public void run() {
		
		//得到所在的Activity
		FragmentActivity activity = owner.getActivity();
		try {
			
			//等待前置任务完成
			if(predecessor != null) {
				try {
					predecessor.join(3000);
				}catch(InterruptedException e) {
				}
			}
			// With no info the task ends quietly and shows no toast.
			if(info == null) { return; }
			
			//检查网络状态
			if(!Connectivity.isAvailable()) {
				throw new WallpaperException(owner.getString(R.string.error_no_network));
			}else{
				// 5242880 is 5 × 1024 × 1024; a smaller available size fails with the
				// insufficient-network message.
				if((Connectivity.getAvailableSize() < 5242880) /* 5M */) {
					throw new WallpaperException(owner.getString(R.string.error_network_not_sufficient));
				}
			}
			
			//得到目标源文件
			File src = info.getLocalFile();
			if(src == null) { throw new WallpaperException(owner.getString(R.string.error_src_image_not_exists)); }
			
			//确定存放路径
			File dest = new File(AppPrefs.getSaveDir(), src.getName());
			if(dest.exists()) {
				// The old file is deleted first so that the copy replaces it.
				dest.delete();
			}
			
			//判断存放目录
			File destDir = dest.getParentFile();
			if(!destDir.exists()) {
				destDir.mkdirs();
			}
			// Checked a second time because mkdirs reports failure by its return value instead of
			// throwing.
			if(!destDir.exists()) { throw new WallpaperException(owner.getString(R.string.error_dest_dir_invalid)); }
			
			//真正进行拷贝
			if(!FileCopier.copy(src, dest)) { throw new WallpaperException(owner.getString(R.string.error_copy_image_fail)); }
			
			//放到主线程进行显示
			if(activity != null) {
				owner.handler.post(new SaveSuccessToast(this, activity));
			}
		}catch(Exception e) {
			// An exception without a message falls back to its simple class name, so the toast
			// never shows null.
			final String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
			
			//放到主线程进行显示
			if(activity != null) {
				owner.handler.post(new SaveFailureToast(this, activity, message));
			}
		}finally {
			if(owner.saveThread == this) { owner.saveThread = null; }
		}
	}
}
