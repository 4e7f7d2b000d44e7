/*
 * Streams the owner's current image file into the wallpaper service on a background thread, after
 * waiting up to 3000 ms for the previous task. The given file must exist as a regular file and the
 * fragment must still have an activity, or the task ends silently. On success a toast is posted
 * through the owner's handler, and an IOException is only logged.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class SetWallpaperTask extends Thread {
	SetWallpaperTask(ImageDetailFragment owner, SetWallpaperTask predecessor, File src) {
		super();
		this.owner = owner;
		file = src;
		setName("SetAsWallpaperTask_" + hashCode());
		this.predecessor = predecessor;
	}
	
	//所属的详细界面
	final ImageDetailFragment owner;
	
	//上一个任务
	private final SetWallpaperTask predecessor;
	
	//文件
	private final File file;
	
	@Override
	public void run() {
		try {
			
			//等待完成
			if(predecessor != null) {
				try {
					predecessor.join(3000);
				}catch(InterruptedException e) {
				}
			}
			
			if(!file.exists() || !file.isFile()) { return; }
			
			//设置成为壁纸
			Activity activity = owner.getActivity();
			if(activity == null) { return; }
			// try-with-resources closes the stream whether setStream returns or throws.
			try(FileInputStream in = new FileInputStream(owner.imageInfo.getLocalFile())) {
				((WallpaperManager)activity.getSystemService(Context.WALLPAPER_SERVICE)).setStream(in);
			}
			
			//放到主线程进行显示
			owner.handler.post(new SetWallpaperSuccessToast(SetWallpaperTask.this));
		}catch(IOException e) {
			owner.logger.error(String.format("Set as wallpaper fail:%s(%s)", e.getClass().getSimpleName(), e.getMessage()));
		}finally {
			// Cleared in finally, so the field is reset on early return and on error as well.
			owner.setWallpaperThread = null;
		}
	}
}
