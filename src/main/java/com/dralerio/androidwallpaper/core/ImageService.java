/*
 * Runs image work off the main thread as an IntentService. The static request methods pack an
 * integer command under extra_cmd, and onHandleIntent dispatches it: 1 prunes the database then
 * rescans folders, 2 prunes only, 3 rescans only, 10 sets a random wallpaper and 20 queues
 * downloads. Folder scans record each file by checksum through ImageDao, and pruning deletes stale
 * records in batches. Wallpaper changes try a network image about four times in five and fall back
 * to a local one. A Handler made in onCreate carries toasts to the main thread.
 */
package com.dralerio.androidwallpaper.core;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.Connectivity;
import com.dralerio.util.FileCopier;
import com.dralerio.util.HttpDownloader;
import com.dralerio.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

/*
 * 下载图像的服务类 
 * */
public class ImageService extends IntentService {
	private final static Logger log = new Logger(ImageService.class);
	/**
	 * Created in onCreate, which runs on the main thread, so posted toast tasks run there rather
	 * than on the worker thread that handles intents.
	 */
	private Handler handler;
	/**
	 * Raw list of ImageInfo items waiting to be fetched, guarded by synchronized(this) and emptied
	 * in onCreate and onDestroy.
	 */
	private final LinkedList downloadQueue = new LinkedList();
	private final ArrayList processedQueue = new ArrayList();

	public ImageService() {
		super("ImageManageService");
	}

	/**
	 * 刷新目录，扫描所有图片目录并把文件记录保存到数据库
	 */
	private void refreshDirectories() {
		// All folders share one try, so an exception in one folder stops the remaining folders;
		// the elapsed time is logged either way.
		final long t1 = System.currentTimeMillis();
		try {
			for (File dir : FileCopier.SCAN_DIRS) {
				scanDirectory(dir);
			}// end for
		} catch (Exception e) {
			log.error("doRefreshDir Exception:", e);
		} finally {
			log.debug(String.format("refresh dir, totle cost %sms",
					(System.currentTimeMillis() - t1)));
		}// end try cache
	}

	/**
	 * 由客户端发起一个刷新所有图片数据库和图片的请求.
	 */
	public static void requestRefreshAll(Context context) {
		try {
			Intent refreshDb = new Intent(context, ImageService.class);
			refreshDb.putExtra("extra_cmd", 1);
			// Any exception from startService is logged and swallowed, so a caller such as the
			// activity's onCreate is not interrupted.
			context.startService(refreshDb);
		} catch (Exception e) {
		log.warn("Can not start server for refresh all");
		}
	}

	/**
	 * 由客户端发起改变壁纸的消息
	 */
	public static void requestWallpaperChange(Context context,int src) {
		try {
			Intent startIntent = new Intent(context, ImageService.class);
			startIntent.putExtra("extra_cmd", 10);
			// Callers pass 1 from the shortcut activity and 2 from the broadcast receiver.
			startIntent.putExtra("extra_SRC", src);
			context.startService(startIntent);
		} catch (Exception e) {
			// Any failure to start the service shows the app_nospace message instead of a log
			// entry.
			Toast.makeText(context, R.string.app_nospace, Toast.LENGTH_SHORT)
					.show();
		}
	}


	public static void requestDownloads(Context context,
			ArrayList<ImageInfo> infos) {
		// Null or empty lists start no service at all.
		if (infos != null && infos.size() > 0) {
			try {
				Intent downloadIntent = new Intent(context, ImageService.class);
				downloadIntent.putExtra("extra_cmd", 20);
				downloadIntent.putParcelableArrayListExtra("extra_DATA", infos);
				context.startService(downloadIntent);
			} catch (Exception e) {
				log.warn("Can not start server for refresh all");
			}
		}
	}

	private void queueDownloads(Intent downloadIntent) {
		ArrayList<ImageInfo> imageInfos = downloadIntent
				.getParcelableArrayListExtra("extra_DATA");
		if (imageInfos != null && imageInfos.size() > 0) {
			// A non-empty queue means a worker may be waiting, so it is notified; an empty queue
			// gets the items and this thread downloads them.
			if (downloadQueue.size() > 0) {
				synchronized (this) {
					downloadQueue.addAll(imageInfos);
					notify();
					log.debug(String.format(
							"Added %s item to downloand list",
							imageInfos.size()));
				}
			} else {
				synchronized (this) {
					downloadQueue.addAll(imageInfos);
				}
				log.debug(String
						.format("Added %s item to downloand list,and begin downloading..",
								imageInfos.size()));
				downloadQueued();
			}
		}// end if
	}

	/**
	 * 扫描并且读文件校验和再保存到数据库中
	 */
	private void scanDirectory(File dir) {
		final ContentResolver contentResolver = getContentResolver();
		if (dir.isDirectory()) {
			File[] files = dir.listFiles(FileCopier.IMAGE_FILTER);
			// listFiles returns null for unreadable folders, which are skipped.
			for (File f : files != null ? files : new File[0]) {
				scanDirectory(f);
			}
		} else {
			// Files are matched to records by content checksum. Only a record not found that way
			// gets the file name as title, while the current path is set in both cases before
			// saving.
			final String checksum = FileCopier.getChecksum(dir);
			ImageInfo info = new ImageInfo();
			info.imageChecksum = checksum;
			final boolean dataBaseFileExist = ImageDao.loadByChecksum(
					contentResolver, info);
			if (!dataBaseFileExist) {
				info.title = dir.getName();
			}
			info.localFile = dir.getPath();
			// 保存图片
			ImageDao.saveImage(contentResolver, info);
		}// end if
	}

	/**
	 * 刷新数据库，批量删除不再需要的记录
	 */
	private void refreshDatabase() {
		final long t1 = System.currentTimeMillis();
		final String autority = "com.dralerio.androidwallpaper";
		ContentResolver contentResolver;
		Cursor cursor = null;
		int count = 0;
		try {
			// The size check below fires once more than 200 deletes are pending, so each mid-loop
			// batch holds 201 operations and the rest go after the loop. For 450 stale records
			// that means batches of 201, 201 and 48.
			final int batchCount = 200;
			ImageInfo info;
			ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<ContentProviderOperation>();
			contentResolver = getContentResolver();

			cursor = contentResolver.query(ImageContract.CONTENT_URI, null, null, null, null);

			info = new ImageInfo();
			// One ImageInfo is reused for every row, with fromCursor filling it from the current
			// row before the keep-or-delete test.
			while (cursor.moveToNext()) {
				ImageDao.fromCursor(cursor, info);
				// 本地文件存在，或者有thumbUrl、imageUrl且已收藏时保留此记录，否则删除
				if (info.hasLocalFile()
						|| (!TextUtils.isEmpty(info.thumbUrl)
								&& !TextUtils.isEmpty(info.imageUrl) && info.favorite)) {
					continue;
				}
				// Each delete targets the record's own localUri.
				deleteOperations.add(ContentProviderOperation.newDelete(
						info.localUri).build());
				if (deleteOperations.size() > batchCount) {
					ContentProviderResult[] results = contentResolver
							.applyBatch(autority, deleteOperations);
					if (results != null) {
						for (ContentProviderResult r : results) {
							// count sums the rows each delete reported, for the debug log in
							// finally.
							count = count + r.count;
						}// end for
					}// end if

					deleteOperations.clear();
				}
			}// end while

			if (deleteOperations.size() > 0) {
				ContentProviderResult[] results = contentResolver.applyBatch(
						autority, deleteOperations);
				if (results != null) {
					for (ContentProviderResult r : results) {
						count = count + r.count;
					}// end for
				}// end if
			} // end if

		} catch (Exception e) {
			log.error("doRefreshDb Exception:", e);
		} finally{
			// Closed in finally so a failed query loop or batch does not leave the cursor open.
			if(cursor!=null)cursor.close();
			log.debug(String.format(
					"refresh database,delete %s item, totle cost %sms", count,
					(System.currentTimeMillis() - t1)));
		}
	}

	/**
	 * 请求刷新图片目录
	 */
	public static void requestRefreshDirs(Context context) {
		try {
			Intent refreshDir = new Intent(context, ImageService.class);
			refreshDir.putExtra("extra_cmd", 3);
			context.startService(refreshDir);
		} catch (Exception e) {
			log.warn("Can not start server for refresh dir");
		}
	}

	/**
	 * 从网络或者本地找一张图片设置为壁纸
	 */
	private void setRandomWallpaper(Intent intent) {
		// 大约1/5的概率直接使用本地图片，否则先尝试网络图片
		if (new Random().nextInt() % 5 == 0) {
			// nextInt() can be negative, giving remainders from -4 to 0, so multiples of 5 of
			// either sign pick this branch.
			setRandomLocalWallpaper(intent);
		} else {
			// A failed network attempt, including no connection or network wallpapers being turned
			// off, falls back to a local image.
			if (!setRandomNetworkWallpaper(intent)) {
				setRandomLocalWallpaper(intent);
			}
		}
	}

	/**
	 * 从网络中找一张图片设置为壁纸
	 * 
	 * @param intent
	 * @return 如果成功返回true，否则返回false
	 */
	private boolean setRandomNetworkWallpaper(Intent intent) {
		File tmpFile = null;
		boolean result = false;
		// Returns early when there is no connection or the network setting is off.
		if (!Connectivity.isConnected(this) || !AppPrefs.isNetworkWallpaper()) {
			return result;
		}
		try {
			// 外部存储可用时下载到存储目录，否则下载到缓存目录
			if (Environment.MEDIA_MOUNTED
					.equalsIgnoreCase(Environment.getExternalStorageState())) {
				// createTempFile inserts a unique part between the img prefix and the .jpeg suffix
				// and creates the empty file.
				tmpFile = File.createTempFile("img", ".jpeg",
						AppPrefs.getStorageDirectory());
			} else {
				tmpFile = File.createTempFile("img", ".jpeg",
						FileCopier.getCacheDirectory());
			}
			final HashMap<String, String> params = new HashMap<String,String>();
			params.put("a", "randomimg");
			HttpDownloader.download(this, "http://api.wallpaper.example/wallpaper/api.php",params, tmpFile);
			
			if (tmpFile.exists()) {// （如果下载失败则文件可能不存在）
				// 如果图片不可用应该丢掉
				if (FileCopier.isValidImage(this, tmpFile)) {
					final String chk = FileCopier.getChecksum(tmpFile);
					if (chk != null) {
						// A valid image is renamed to its checksum plus .jpg in the same folder;
						// if renameTo returns false, the temporary name is kept.
						final File named = new File(tmpFile.getParentFile(), chk + ".jpg");
						tmpFile = tmpFile.renameTo(named) ? named : tmpFile;
					}
					log.info("doSetWallpaperByRandomNetwork sucess!");
					WallpaperSetter.setWallpaper(this, tmpFile,
								WallpaperType.TYPE_NETWORK);
					result = true;
				} else {
					tmpFile.delete();
				}
			}
		} catch (Exception e) {
			log.error(e);
			// An exception, e.g. from the download, deletes the partial file; tmpFile is still
			// null if createTempFile itself threw.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
		if (!result) {
			// Posted through handler so the toast runs on the main thread. The early return for no
			// connection or the setting being off skips it.
			handler.post(new ErrorToastTask(this));
		}
		return result;
	}

	/**
	 * 选择一个本地图片设置为壁纸
	 */
	private void setRandomLocalWallpaper(Intent intent) {
		ArrayList<File> randomDatas = new ArrayList<File>();
		// listFiles looks one level deep, so files in nested folders are not candidates here,
		// unlike scanDirectory, which recurses.
		for (File scanDir : FileCopier.SCAN_DIRS) {
			File[] temp = scanDir.listFiles(FileCopier.IMAGE_FILTER);
			if (temp != null) {
				randomDatas.addAll(Arrays.asList(temp));
			}
		}
		if (randomDatas.size() > 0) {
			// i runs from 0 to 5, giving up to 6 random picks with repeats possible. If none is a
			// valid image, the wallpaper stays unchanged and no toast is shown.
			for (int i = 0; i <= 5; i++) {
				File f = randomDatas.get(new Random().nextInt(randomDatas
						.size()));
				if (FileCopier.isValidImage(this, f)) {
					log.info("doSetWallpaperByRandomLocal sucess!");
					WallpaperSetter.setWallpaper(this, f,
								WallpaperType.TYPE_LOCAl);
					break;
				}
			}
		} else {
			// Reached only when no scan folder yields any file.
			handler.post(new InfoToastTask(this));
		}
	}

	/**
	 * 下载队列中的图片并记录到数据库，完成后移入已处理队列
	 */
	private void downloadQueued() {
		final HttpDownloader downloader = new HttpDownloader();
		while (true) {
			ImageInfo info;
			synchronized (this) {
				// The empty check and the removal share one lock, and the download runs outside it
				// so queueDownloads can add items meanwhile. The loop ends once the queue is found
				// empty.
				if (downloadQueue.isEmpty()) {
					return;
				}
				info = (ImageInfo) downloadQueue.removeFirst();
			}
			try {
				// A failed download or save is only logged and the item still moves to
				// processedQueue, so one bad item does not stop the rest.
				info.localFile = downloader.download(this, info, false, null, null);
				ImageDao.saveImage(getContentResolver(), info);
			} catch (Exception e) {
				log.error("Download fail:" + info, e);
			}
			synchronized (this) {
				processedQueue.add(info);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		synchronized (this) {
			downloadQueue.clear();
			processedQueue.clear();
		}
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			downloadQueue.clear();
			processedQueue.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra_cmd reads as -1 and falls to default, doing nothing. IntentService calls
		// this for one intent at a time on its worker thread.
		switch (intent.getIntExtra("extra_cmd", -1)) {
		case 1: // 刷新全部
			// Pruning runs before the rescan, so records written by the scan are not examined in
			// the same pass.
			refreshDatabase();
			refreshDirectories();
			break;
		case 3: // 刷新目录
			refreshDirectories();
			break;
		case 2: // 刷新数据库
			refreshDatabase();
			break;
		case 10: // 更换壁纸
			setRandomWallpaper(intent);
			break;
		case 20: // 下载
			queueDownloads(intent);
			break;
		default:
			break;
		}
	}

}
