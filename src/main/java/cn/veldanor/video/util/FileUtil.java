/*
 * Builds and creates the app's storage folders and file paths, and formats storage sizes for
 * display. Each path depends on whether external storage is mounted (existSDCard) and on
 * WorkInfo's context and settings, so WorkInfo must be usable before most of these methods run.
 * Video paths are built from getDownloadPath, then a folder named from the video id and a type
 * bucket. Image paths are built from the comics folders, then cid/cpid subfolders, then a name
 * made by getImageNameByUrl. Every size-reporting method passes its byte count through
 * showFileSize.
 */
package cn.veldanor.video.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.veldanor.video.app.WorkInfo;
import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.download.VideoPathItem;

import java.io.File;
import java.util.Map;

public class FileUtil {
    public final static String TAG = UpdateUtil.class.getSimpleName();;
    
    /**
     * Binary unit thresholds for showFileSize, held as doubles so the divisions there keep their
     * fractions.
     */
    private static final double KB = 1024;
    private static final double MB = 1024 * 1024;
    private static final double GB = 1024 * 1024 * 1024;

    // 存储开发的app信息的目录
    private static String NewAppSaveDir;

    // 初始化全局变量
    @SuppressWarnings("unused")
    public static synchronized void INIT(Context context) {
        // A null context only logs; NewAppSaveDir keeps its previous value, which may still be
        // null.
        if (context == null) {
            Log.e(TAG, "想要使用空指针的Context初始化文件目录！");
        } else {
            // 初始化目录
            if (existSDCard()) {
                // With mounted storage this path is rebuilt on every call; the fallback below is
                // set only while the field is still null.
                NewAppSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lolvhome" + File.separator + "appfile";
            }

            // 没有SD卡时使用下载缓存目录
            if (null == NewAppSaveDir) {
                NewAppSaveDir = Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + "lolvhome" + File.separator + "appfile";
            }

            // mkdirs also creates missing parents, so callers can write into the folder straight
            // away.
            File f = new File(NewAppSaveDir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    public static String getNewAppSaveDir() {
        // Re-runs INIT on each call, so the folder exists and matches the current storage state
        // before the path is returned.
        INIT(WorkInfo.getContext());

        return NewAppSaveDir;
    }

    /**
     * 判断SDCard是否存在【当没有外挂SD卡时，内置ROM也被识别为存在sd卡】
     * 
     * @return
     */
    public static boolean existSDCard() {
        // True only in the MEDIA_MOUNTED state, so read-only or removed storage counts as absent.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    @SuppressWarnings("unused")
	public static String getExternalStorageDirectory(){
    	// Takes the last value of the environment map and returns it only if it starts with
    	// "/mnt/" and differs from the standard external storage path; every other case returns
    	// null. The order of System.getenv's map is not defined, so which value comes last depends
    	// on the map.
    	Map<String, String> stringStringMap = System.getenv();
        String[] strArray = new String[stringStringMap.values().size()];
        stringStringMap.values().toArray(strArray);
        String result = strArray[strArray.length - 1];
    	Log.e("nmbb", "FileUtils.getExternalStorageDirectory : " + result);
    	if (result.startsWith("/mnt/")) {
    		if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(result)) {
				
			}
			else
				return result;
    	}
        return null;
    }
    /**
     * 返回漫画存储文件夹
     * 
     * @return
     */
    public static String getComicsSavePath() {
        // Resolves the "thumbnail" folder through getDirDefaultSDCard and creates it if absent
        // before returning its absolute path.
        File f = new File(getDirDefaultSDCard("thumbnail"));

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }
    
    /**
     * 返回漫画下载文件夹.
     * 
     * @return
     */
    public static String getComicsDownloadPath() {
        // Same steps as getComicsSavePath, but for the "download" folder.
        File f = new File(getDirDefaultSDCard("download"));

        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath();
    }

    public static String getDownloadPath() {
        // A non-empty saved "download_dir" setting is returned as it is and is not created here;
        // only the default path is created.
        String dir = WorkInfo.getString("download_dir");
        if (dir.equals("")) {
            if (existSDCard()) {
                // The default path ends with a separator; with no mounted storage the method
                // returns null.
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "lolvhome" + File.separator + "videos" + File.separator;
                File f = new File(dir);        
                if (!f.exists()) {
                    f.mkdirs();
                }
                return dir;
            } else {
                return null;
            }
        } else {
            return dir;
        }
    }

    public static String getFileDownloadPath(VideoDInfo vinfo, VideoPathItem item) {
        int type = vinfo.getType();
        // The type falls into a bucket: 1 or less gives 1, 2 to 4 gives 2, and 5 or more gives 3.
        // For video id "v9" of type 3 with item path id 7, the result is the download root, then
        // the folder "v9(2)", then the file "v97".
        return getDownloadPath() + File.separator + vinfo.getVideo_id() + "(" + (type > 1 ? (type > 4 ? 3 : 2) : 1) + ")" + File.separator + vinfo.getVideo_id() + item.getPath().getId();        
    }
    /**
     * Same layout as above, with the item id passed in directly.
     */
    public static String getFileDownloadPath(VideoDInfo vinfo, int itemid) {
        int type = vinfo.getType();
        return getDownloadPath() + File.separator + vinfo.getVideo_id() + "(" + (type > 1 ? (type > 4 ? 3 : 2) : 1) + ")" + File.separator + vinfo.getVideo_id() + itemid;        
    }
    public static String getFileDownloadPath(VideoDInfo vinfo) {
        int type = vinfo.getType();
        // Only the per-video folder, which delete(VideoDInfo) empties and then removes.
        return getDownloadPath() + File.separator + vinfo.getVideo_id() + "(" + (type > 1 ? (type > 4 ? 3 : 2) : 1) + ")";        
    }
    /**
     * 返回图片下载路径
     * 
     * @return
     */
    public static String getImageDownloadPath(String cid, String cpid, String file) {
        // Creates the nested folder under the comics download folder, one level for cid and one
        // for cpid.
        File f = new File(getComicsDownloadPath() + File.separator + cid + File.separator + cpid);
        if (!f.exists()) {
            f.mkdirs();
        }

        // No separator is added here because getImageNameByUrl keeps the leading "/" of the URL's
        // last segment.
        file = f.getAbsolutePath() + getImageNameByUrl(file);


        return file;
    }
    public static String getImageSavePath(String cid, String cpid, String file) {
        // Mirrors getImageDownloadPath, but rooted at WorkInfo's comics save path.
        File f = new File(WorkInfo.getComicsSavePath() + File.separator + cid + File.separator + cpid);
        if (!f.exists()) {
            f.mkdirs();
        }

        file = f.getAbsolutePath() + getImageNameByUrl(file);

        return file;
    }
    public static String getCoverImageSavePath(String cid, String file) {
        // Cover images sit directly under the cid folder, with no cpid level.
        File f = new File(WorkInfo.getComicsSavePath() + File.separator +cid);
        if (!f.exists()) {
            f.mkdirs();
        }

        file = f.getAbsolutePath() + File.separator + getImageNameByUrl(file);
        return file;
    }
    private static String getImageNameByUrl(String url) {
        // Keeps the last "/" and everything after it, then appends "1". For ".../pic.jpg" this
        // gives "/pic.jpg1"; the last dot cuts it back to "/pic", and the result is "/pic.ivideo".
        // For ".../pic" the "1" stays, giving "/pic1.ivideo". A URL with no "/" makes lastIndexOf
        // return -1, and substring then throws.
        url = url.substring(url.lastIndexOf("/"));
        url += 1;

        int i = url.lastIndexOf(".");
        // When a dot exists, i is always above 0, because index 0 holds the "/".
        if (i > 0) {
            url = url.substring(0, i);
        }

        url += ".ivideo";

        return url;
    }

    /**
     * 获取默认SDCard目录.
     * 
     * @return 无SDCard时，存储到内存下【data】;有SDCard时【/sdcard/Android/data】
     */
    public static String getDirDefaultSDCard(String fileName) {
        // With storage mounted, this is the app's external files folder for fileName plus a
        // trailing separator; otherwise it is fileName under the internal files folder. Neither
        // branch creates the folder.
        return (FileUtil.existSDCard() ? WorkInfo.getContext().getExternalFilesDir(fileName) + File.separator
                : WorkInfo.getContext().getFilesDir() + File.separator + fileName + File.separator);

    }

    /**
     * 计算存储卡的当前的剩余空间，和总容量.
     * 
     * @return 没有挂载sd卡时返回空字符串，出错时返回"未知".
     */
    @SuppressWarnings("deprecation")
    public static String showFileAvailable() {
        String ret = "";
        try {
            // Returns "" when external storage is not mounted, and "未知" if any call throws.
            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                // 获取byte段的总量
                long totalBlocks = stat.getBlockCount();
                // 获取可用byte段的数量
                long availableBlocks = stat.getAvailableBlocks();

                // The multiplication is done in long, so large volumes do not overflow int. The
                // text reads "available / total", e.g. "1.50GB / 14.56GB".
                ret = String.valueOf(showFileSize(availableBlocks * blockSize)) + " / " + String.valueOf(showFileSize(blockSize * totalBlocks));

            }
        } catch (Exception e) {
            ret = "未知";
        }
        return ret;
    }
    /**
     * 计算文件夹所在分区的可用空间和总容量
     * @param filePath
     * @return
     */
    public static String showFileAvailableSpace(String filePath) {
		String ret = "";
		File f = new File(filePath);
		if (f.exists()) {
			// Uses File's usable and total space for the partition holding filePath, joined by "/"
			// with no spaces, unlike the StatFs versions. A missing path gives "".
			ret = String.valueOf(showFileSize(f.getUsableSpace())) + "/" + String.valueOf(showFileSize(f.getTotalSpace()));
		}
		return ret;
	}
    public static String getFileAvailableSpace(String filePath) {
    	String ret = "";
    	File f = new File(filePath);
    	if (f.exists()) {
			// Only the usable space is formatted; a missing path gives "".
			ret = String.valueOf(showFileSize(f.getUsableSpace()));
		}
    	return ret;
    }
    /**
     * 检查文件夹的可用容量和总容量
     * @param filePath
     * @return
     */
    @SuppressWarnings("deprecation")
	public static String getFileAvailable(String filePath) {
		String ret = "";
		File f = new File(filePath);
		if (f.exists()) {
			// Same StatFs calculation as showFileAvailable, but for the partition of an existing
			// filePath; otherwise the method returns "".
			StatFs stat = new StatFs(filePath);
			long blockSize = stat.getBlockSize();
            // 获取byte段的总量
            long totalBlocks = stat.getBlockCount();
            // 获取可用byte段的数量
            long availableBlocks = stat.getAvailableBlocks();

            ret = String.valueOf(showFileSize(availableBlocks * blockSize)) + " / " + String.valueOf(showFileSize(blockSize * totalBlocks));
		}
		
		return ret;
	}
    /**
     * 根据文件的总字节数，返回合适的文件单位.
     * 
     * @param size
     * @return
     */
    public static String showFileSize(long size) {
        String ret = "";

        // 统一使用 1024 进行单位换算
        if (size < KB) {
            // Below 1024 bytes the raw count is shown, e.g. 1023 gives "1023B".
            ret = size + "B";
        } else if (size < MB) {
            // Each larger unit covers sizes below the next threshold, shown with two decimals:
            // 1536 gives "1.50KB" and 5242880 gives "5.00MB".
            ret = String.format("%.2f", size / KB) + "KB";
        } else if (size < GB) {
            ret = String.format("%.2f", size / MB) + "MB";
        } else {
            ret = String.format("%.2f", size / GB) + "GB";
        }

        return ret;
    }
    public static String getCacheSpace()
    {
    	String cachespace = "";
    	try {
    		// Any exception is printed and "" is returned, so callers get an empty string instead
    		// of a size.
    		cachespace = String.valueOf(showFileSize(GetFileSize.getFileSize(new File(FileUtil.getComicsSavePath()))));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return cachespace;
    }
    public static String getDownLoadSpace(){
    	String downspace = "";
    	try {
    		downspace = String.valueOf(showFileSize(GetFileSize.getFileSize(new File(FileUtil.getComicsDownloadPath()))));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return downspace;
    }
    public static boolean delete(VideoDInfo vinfo) {
        boolean flag = true;
        try {
            // Deletes only the direct children of the video folder, then the folder itself. The
            // result is the folder delete's own result, so a child folder that still has contents
            // makes it false; an exception thrown before that leaves flag true.
            File file = new File(FileUtil.getFileDownloadPath(vinfo));
            File[] listFiles = file.listFiles();
            for (File f : listFiles) {
                f.delete();
            }
            
            flag = file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
