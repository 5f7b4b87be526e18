/*
 * Builds the album-picker data from the device image index. queryImages returns image paths with
 * their bucket names, newest first. The two public methods either group these into folders or
 * filter one folder's photos. Both run the query on the calling thread and then hand the result to
 * the callback through post, so the callback runs later on the main thread even when called from
 * it. SelectPhotoAdapter reuses queryImages and post for its own recent-photos list.
 */
package com.dralaro.utils.picloctionpic;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dralaro.utils.picloctionpic.SelectPhotoAdapter.SelectPhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册: 一个文件夹, 封面 (最新一张), 图片数. 图片来自 MediaStore.Images.
 * 查询在调用线程做, 结果投递到主线程回调.
 */
public class AlbumBean {
    public File albumFolder;
    /**
     * Path of the first image met for this folder. It is the folder's newest image because
     * queryImages sorts by modification time, descending.
     */
    public String topImagePath;
    public int imageCounts;
    public String folderName;

    public interface AlbumListCallback {
        void onSuccess(ArrayList<AlbumBean> result);
    }

    public interface AlbumPhotosCallback {
        void onSuccess(ArrayList<SelectPhotoEntity> photos);
    }

    /** 所有有图片的文件夹, 按最新图片排序 */
    public static void getAllAlbumFromLocalStorage(Activity activity, final AlbumListCallback callback) {
        // Keyed by absolute folder path. Insertion order is kept, so albums come out ordered by
        // their newest image.
        LinkedHashMap<String, AlbumBean> albums = new LinkedHashMap<>();
        for (String[] image : queryImages(activity)) {
            File folder = new File(image[0]).getParentFile();
            if (folder == null) {
                continue;
            }
            AlbumBean album = albums.get(folder.getAbsolutePath());
            if (album == null) {
                album = new AlbumBean();
                album.albumFolder = folder;
                album.topImagePath = image[0];
                // The index's bucket name wins. The folder's own name is used only when the bucket
                // name is null.
                album.folderName = image[1] != null ? image[1] : folder.getName();
                albums.put(folder.getAbsolutePath(), album);
            }
            album.imageCounts++;
        }
        final ArrayList<AlbumBean> result = new ArrayList<>(albums.values());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /** 一个相册里的图片 (新的在前); 存储根目录 ("相机胶卷") 表示最近的 500 张 */
    public static void getAlbumPhotosFromLocalStorage(Activity activity, AlbumBean album,
                                                      final AlbumPhotosCallback callback) {
        final ArrayList<SelectPhotoEntity> photos = new ArrayList<>();
        // A null album, or one without a folder, is treated like the storage root.
        String folder = album == null || album.albumFolder == null ? null : album.albumFolder.getAbsolutePath();
        boolean all = folder == null
                || folder.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (String[] image : queryImages(activity)) {
            File parent = new File(image[0]).getParentFile();
            // In "all" mode only the 500 cap matters, and the loop still walks the remaining rows
            // without adding any. Otherwise the image's parent must equal the folder exactly, so
            // images in its subfolders are left out.
            if (all ? photos.size() < 500 : parent != null && parent.getAbsolutePath().equals(folder)) {
                SelectPhotoEntity entity = new SelectPhotoEntity();
                entity.url = image[0];
                photos.add(entity);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(photos);
            }
        });
    }

    /** {文件路径, 相册名}, 新的在前, 只要存在的文件 */
    static List<String[]> queryImages(Context context) {
        List<String[]> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Column 0 is the file path and column 1 the bucket name, matching the array built
            // below.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Index rows can point at files that no longer exist, and those rows are dropped.
                if (path != null && new File(path).isFile()) {
                    list.add(new String[]{path, cursor.getString(1)});
                }
            }
        } catch (Exception e) {
            // Any query error is printed, and the rows read so far are returned, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    static void post(Runnable r) {
        // Builds a main-looper Handler on each call. Posting queues the runnable instead of
        // running it inline.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
