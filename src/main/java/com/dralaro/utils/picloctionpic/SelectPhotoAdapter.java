/*
 * Backs the photo-picker grid. Position 0 is always a camera tile, and each later position shows
 * allPhotoList at index position minus one, so getCount is the list size plus one. Tapping a photo
 * toggles it in selectedPhotosSet, up to maxSelectedPhotoCount, and notifies the activity if it
 * implements CallBackActivity. Tapping the camera tile checks the camera permission, then starts a
 * capture whose output file name is stored before the camera is launched. The hosting activity
 * must forward permission results to onRequestPermissionsResult and handles the capture result
 * itself.
 */
package com.dralaro.utils.picloctionpic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.Utils;
import com.dralaro.values.Values;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 选图网格的适配器: 第一格是拍照, 其后每张图片可勾选 (最多 maxSelectedPhotoCount 张).
 * 勾选变化时回调 activity 的 CallBackActivity.updateSelectActivityViewUI().
 * 拍照存到 Values.SDCARD_FILE("pic/wode"), 文件名写入 SharedPreferences "Camera"/"photoUrl",
 * 以 requestCode 1000 启动相机, 结果由 activity 处理.
 */
public class SelectPhotoAdapter extends BaseAdapter {
    /**
     * Request code for the capture intent, so the activity's result handling must check for this
     * value.
     */
    public static final int REQUEST_CAMERA = 1000;
    /**
     * Kept separate from REQUEST_CAMERA so permission results are not mistaken for capture
     * results.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    /**
     * getUriForFile resolves files only through a FileProvider registered under this authority,
     * and throws otherwise.
     */
    private static final String AUTHORITY = "com.dralaro.smart_neimenggu.fileprovider";

    /**
     * Held by reference from the caller, so changing it needs notifyDataSetChanged to redraw the
     * grid.
     */
    public ArrayList<SelectPhotoEntity> allPhotoList;
    public int maxSelectedPhotoCount = 9;
    /**
     * Keeps tap order, so iterating it returns photos in the order they were picked. Membership
     * uses SelectPhotoEntity's url-based equality.
     */
    public LinkedHashSet<SelectPhotoEntity> selectedPhotosSet = new LinkedHashSet<>();
    private final Activity activity;

    public interface CallBackActivity {
        void updateSelectActivityViewUI();
    }

    public interface LookUpPhotosCallback {
        void onSuccess(ArrayList<SelectPhotoEntity> photoArrayList);
    }

    /** 一张图片, url 是文件路径 */
    public static class SelectPhotoEntity implements Parcelable, Serializable {
        public String url;

        public SelectPhotoEntity() {
        }

        @Override
        public boolean equals(Object o) {
            // Two entities are equal when their url strings are equal, including when both are
            // null. This keeps a photo selected even after the grid is rebuilt with new entity
            // objects. hashCode follows the same rule, as hash-set lookups require.
            return o instanceof SelectPhotoEntity && (url == null ? ((SelectPhotoEntity) o).url == null
                    : url.equals(((SelectPhotoEntity) o).url));
        }

        @Override
        public int hashCode() {
            return url == null ? 0 : url.hashCode();
        }

        @Override
        public String toString() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only url is written, and createFromParcel reads it back in the same order.
            dest.writeString(url);
        }

        public static final Creator<SelectPhotoEntity> CREATOR = new Creator<SelectPhotoEntity>() {
            @Override
            public SelectPhotoEntity createFromParcel(Parcel in) {
                SelectPhotoEntity e = new SelectPhotoEntity();
                e.url = in.readString();
                return e;
            }

            @Override
            public SelectPhotoEntity[] newArray(int size) {
                return new SelectPhotoEntity[size];
            }
        };
    }

    public SelectPhotoAdapter(Activity activity, ArrayList<SelectPhotoEntity> list) {
        this.activity = activity;
        this.allPhotoList = list;
    }

    /** 最近的 500 张图片, 新的在前 */
    public static void get500PhotoFromLocalStorage(Activity activity, final LookUpPhotosCallback callback) {
        final ArrayList<SelectPhotoEntity> photos = new ArrayList<>();
        List<String[]> images = AlbumBean.queryImages(activity);
        // Stops after 500 entries or when the index runs out, whichever comes first, keeping the
        // newest-first order.
        for (int i = 0; i < images.size() && i < 500; i++) {
            SelectPhotoEntity entity = new SelectPhotoEntity();
            entity.url = images.get(i)[0];
            photos.add(entity);
        }
        AlbumBean.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(photos);
            }
        });
    }

    @Override
    public int getCount() {
        return allPhotoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : allPhotoList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the camera tile and the photo cells in separate recycling pools. A
        // recycled view at position 0 is therefore always a camera tile, and one at any other
        // position always carries a Holder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The camera tile has no per-position state, so a recycled one is returned unchanged.
            return convertView != null ? convertView : cameraTile();
        }
        Holder holder;
        if (convertView == null) {
            SquareFrame frame = new SquareFrame(activity);
            holder = new Holder();
            holder.iv_photo = new ImageView(activity);
            holder.iv_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frame.addView(holder.iv_photo, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            holder.iv_check = new ImageView(activity);
            int size = dp(24), pad = dp(4);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size + pad * 2, size + pad * 2,
                    Gravity.TOP | Gravity.RIGHT);
            holder.iv_check.setPadding(pad, pad, pad, pad);
            frame.addView(holder.iv_check, lp);
            // The Holder is kept as the tag so a recycled cell reuses its two image views without
            // rebuilding them.
            frame.setTag(holder);
            convertView = frame;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final SelectPhotoEntity entity = allPhotoList.get(position - 1);
        Glide.with(activity).load(new File(entity.url)).centerCrop()
                .placeholder(R.mipmap.morentu_pic).error(R.mipmap.no_photo).into(holder.iv_photo);
        final ImageView iv_check = holder.iv_check;
        // The check mark is reset on every bind, because a recycled cell may have shown another
        // photo's state.
        iv_check.setImageResource(selectedPhotosSet.contains(entity) ? R.mipmap.check_on : R.mipmap.check_off);
        // A new listener is set on each bind so that it captures this position's entity, not the
        // one the view was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPhotosSet.contains(entity)) {
                    selectedPhotosSet.remove(entity);
                } else if (selectedPhotosSet.size() >= maxSelectedPhotoCount) {
                    Utils.showToast(activity, "最多选择" + maxSelectedPhotoCount + "张图片");
                    return;
                } else {
                    selectedPhotosSet.add(entity);
                }
                iv_check.setImageResource(selectedPhotosSet.contains(entity) ? R.mipmap.check_on : R.mipmap.check_off);
                // Activities that do not implement the interface get no notice of the change.
                if (activity instanceof CallBackActivity) {
                    ((CallBackActivity) activity).updateSelectActivityViewUI();
                }
            }
        });
        return convertView;
    }

    /** 第一格: 拍照 */
    private View cameraTile() {
        SquareFrame frame = new SquareFrame(activity);
        frame.setBackgroundColor(Color.parseColor("#DDDDDD"));
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.mipmap.pic_add);
        box.addView(icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView text = new TextView(activity);
        text.setText("拍照");
        box.addView(text);
        frame.addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        return frame;
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            // The result arrives through onRequestPermissionsResult, which calls openCamera again
            // when the permission is granted.
            return;
        }
        File dir = new File(Values.SDCARD_FILE("pic/wode"));
        dir.mkdirs();
        // The timestamp gives each capture its own file name: "camera_", the current milliseconds,
        // then ".jpg".
        String name = "camera_" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, name);
        Uri uri;
        // From Android N on, handing a file URI to another app throws, so a content URI from
        // FileProvider is used instead. The grant flags below let the camera app write to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With no app to handle the capture intent, starting it would fail, so only a toast is
        // shown.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Utils.showToast(activity, "没有可用的相机");
            return;
        }
        // SelectPhotoActivity 在 requestCode 1000 的结果里按这个文件名找照片
        activity.getSharedPreferences("Camera", Context.MODE_PRIVATE).edit()
                .putString("photoUrl", name).commit();
        // The commit above writes synchronously, so the file name is saved before the camera app
        // takes over.
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 相机权限的结果 (activity 转过来) */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // Only the first result is checked, since only the camera permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Utils.showToast(activity, "请在权限管理中允许使用相机");
        }
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                activity.getResources().getDisplayMetrics());
    }

    private static class Holder {
        ImageView iv_photo;
        ImageView iv_check;
    }

    /** 正方形格子 */
    private static class SquareFrame extends FrameLayout {
        SquareFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes each cell as tall as it is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
