/*
 * Lets the user choose photos from device storage, or shoot one with the camera, and hands them
 * back to the calling screen. Once the permission check succeeds, a photo list fills the grid, and
 * an album list is built from a default album for those photos plus the device's folders. Picking
 * an album in the popup swaps the grid contents. The adapter holds the selection, and
 * updateSelectActivityViewUI, its CallBackActivity hook, shows the count on the counter button;
 * tapping that button returns the selection, while the camera path returns a single gallery entry
 * instead. Both results use code SELECT_PHOTO_OK with "selectPhotos" and "isFromCamera" extras.
 */
package com.dralaro.smart_neimenggu;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.picloctionpic.AlbumBean;
import com.dralaro.utils.picloctionpic.AlxBitmapUtils;
import com.dralaro.utils.picloctionpic.AlxImageLoader;
import com.dralaro.utils.picloctionpic.AlxPermissionHelper;
import com.dralaro.utils.picloctionpic.PopupXiangCe;
import com.dralaro.utils.picloctionpic.SelectPhotoAdapter;
import com.dralaro.utils.picloctionpic.SelectPhotoAdapter.SelectPhotoEntity;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


public class SelectPhotoActivity extends StyleSlidingBackAnimActivity implements SelectPhotoAdapter.CallBackActivity {
    /**
     * Result code set on both return paths; callers compare resultCode against it.
     */
    public static final int SELECT_PHOTO_OK = 20;
    private TextView tv_num;
    private GridView gv_loctionPic;
    private LinearLayout ll_xiangce;
    SelectPhotoAdapter allPhotoAdapter = null;
    private PopupXiangCe popupXiangCe;
    private Context mContext;
    private TextView tv_title;
    /**
     * Upper bound on selected photos, read from the "num" extra and also given to the adapter as
     * its limit.
     */
    private int num;
    private ImageView iv_arrow;

    AlxPermissionHelper permissionHelper = new AlxPermissionHelper();

    /**
     * Albums shown by the popup, filled by the permission callbacks; positions passed back from
     * the popup index into this list.
     */
    private List<AlbumBean> albumList = new ArrayList<>();

    @Override
    public int layoutResID() {
        return R.layout.activity_select_photo;
    }


    @Override
    public void findView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num.setOnClickListener(this);
        gv_loctionPic = (GridView) findViewById(R.id.gv_loctionPic);
        ll_xiangce = (LinearLayout) findViewById(R.id.ll_xiangce);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_xiangce.setOnClickListener(this);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    public void init() {
        mContext = this;
        // Without a "num" extra the limit is 9; a caller passing 6 gets a counter reading "0/6".
        num = getIntent().getIntExtra("num", 9);
        tv_num.setText("0/" + num);
        popupXiangCe = new PopupXiangCe(this);
        popupXiangCe.setPopupListener(new MyInterface.PopupIF() {
            @Override
            public void onListener() {

            }


            @Override
            public void item(int position) {

                // The title changes only for an index inside the list that holds a non-null album.
                if (albumList != null && position < albumList.size() && albumList.get(position) != null) {
                    tv_title.setText(albumList.get(position).folderName);
                }

                // The chosen album's photos replace the grid list wholesale, so the adapter keeps
                // one list instance that is cleared and refilled.
                AlbumBean.getAlbumPhotosFromLocalStorage(SelectPhotoActivity.this, albumList.get(position), new AlbumBean.AlbumPhotosCallback() {
                    @Override
                    public void onSuccess(ArrayList<SelectPhotoEntity> photos) {
                        Log.i("Rowan", "new photo list是" + photos);
                        allPhotoAdapter.allPhotoList.clear();
                        allPhotoAdapter.allPhotoList.addAll(photos);
                        allPhotoAdapter.notifyDataSetChanged();

                    }
                });
            }

        });
        // The adapter starts empty; the grid fills only after permission is granted and the lookup
        // returns.
        allPhotoAdapter = new SelectPhotoAdapter(this, new ArrayList<SelectPhotoEntity>());
        allPhotoAdapter.maxSelectedPhotoCount = num;
        gv_loctionPic.setAdapter(allPhotoAdapter);
        permissionHelper.checkPermission(this, new AlxPermissionHelper.AskPermissionCallBack() {
            @Override
            public void onSuccess() {
                // A null or empty result leaves the grid empty and adds no default album.
                SelectPhotoAdapter.get500PhotoFromLocalStorage(SelectPhotoActivity.this,
                        new SelectPhotoAdapter.LookUpPhotosCallback() {
                            @Override
                            public void onSuccess(ArrayList<SelectPhotoEntity> photoArrayList) {
                                if (photoArrayList != null && photoArrayList.size() != 0) {
                                    Log.i("Rowan", "查找500张图片成功,数量是" + photoArrayList.size());
                                    allPhotoAdapter.allPhotoList.clear();
                                    allPhotoAdapter.allPhotoList.addAll(photoArrayList);
                                    allPhotoAdapter.notifyDataSetChanged();
                                    AlbumBean defaultAlbum = new AlbumBean();
                                    // The default album points at the external storage root and
                                    // uses the first photo as its cover and the list size as its
                                    // count.
                                    defaultAlbum.albumFolder = Environment.getExternalStorageDirectory();
                                    Log.i("Rowan", "folder是" + defaultAlbum.albumFolder.getAbsolutePath());
                                    defaultAlbum.topImagePath = photoArrayList.get(0).url;
                                    defaultAlbum.imageCounts = photoArrayList.size();
                                    defaultAlbum.folderName = "相机胶卷";
                                    // Inserting at index 0 keeps this album first in the popup
                                    // whichever of the two lookups reports back first.
                                    albumList.add(0, defaultAlbum);
                                }
                            }
                        });


                AlbumBean.getAllAlbumFromLocalStorage(SelectPhotoActivity.this, new AlbumBean.AlbumListCallback() {
                    @Override
                    public void onSuccess(ArrayList<AlbumBean> result) {
                        albumList.addAll(result);
                    }
                });
            }

            @Override
            public void onFailed() {
                // Without permission there is nothing to show, so the screen closes with no
                // result.
                finish();

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_xiangce:
                popupXiangCe.showPopuWindow(ll_xiangce, albumList);
                break;

            // The counter doubles as the confirm button; updateSelectActivityViewUI enables it
            // only while at least one photo is selected.
            case R.id.tv_num:
                if (selectedPhotoList == null) {
                    selectedPhotoList = new ArrayList<>(9);
                }
                // Copies the adapter's selected set into a list, since the extra carries an
                // ArrayList.
                for (SelectPhotoEntity p : allPhotoAdapter.selectedPhotosSet) {
                    selectedPhotoList.add(p);

                }

                Intent intent = new Intent();
                intent.putExtra("selectPhotos", selectedPhotoList);
                intent.putExtra("isFromCamera", false);
                setResult(SELECT_PHOTO_OK, intent);
                finish();


                break;
            default:
                break;
        }

    }

    /**
     * With a selection the counter is enabled and reads "保存(selected/num)", e.g. 2 of 9 gives
     * 保存(2/9); with none it is disabled and reset to "0/num".
     */
    @Override
    public void updateSelectActivityViewUI() {
        if (allPhotoAdapter.selectedPhotosSet != null && allPhotoAdapter.selectedPhotosSet.size() > 0) {
            tv_num.setClickable(true);
            tv_num.setEnabled(true);
            tv_num.setText("保存(" + allPhotoAdapter.selectedPhotosSet.size() + "/" + num + ")");
        } else {
            tv_num.setClickable(false);
            tv_num.setEnabled(false);
            tv_num.setText("0/" + num);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the adapter and the permission helper take part in permission requests, so the
        // result is forwarded to each.
        allPhotoAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.registActivityResult(requestCode, permissions, grantResults);
    }


    /**
     * Shared by the confirm path and the camera path; created lazily by whichever runs.
     */
    ArrayList<SelectPhotoEntity> selectedPhotoList = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        switch (requestCode) {
            case SelectPhotoAdapter.REQUEST_CAMERA:
                Log.i("Rowan", "现在是相机拍照完毕");
                if (RESULT_OK == resultCode) {

                    // The file name of the camera shot is read from the "Camera" preferences under
                    // "photoUrl", falling back to "file.jpg".
                    String cameraPhotoUrl = "file.jpg";
                    try {
                        SharedPreferences camerasp = getSharedPreferences("Camera", Context.MODE_PRIVATE);
                        if (null != camerasp) {
                            cameraPhotoUrl = camerasp.getString("photoUrl", "file.jpg");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    File dir = new File(Values.SDCARD_FILE("pic/wode"));
                    // Creates pic/wode so the path below resolves even on first use.
                    if (!dir.exists()) dir.mkdirs();
                    File file = new File(dir, cameraPhotoUrl);
                    String imageFilePath = file.getAbsolutePath();
                    Log.i("Rowan", "拍摄图片暂存到了" + imageFilePath +
                            "  角度是" + AlxImageLoader.readPictureDegree(imageFilePath));


                    // If the file is absent or cannot be filed in the gallery, no result is set
                    // and the picker stays open.
                    if (file.exists()) {
                        String albumUrl = null;
                        Log.i("Rowan", "准备存储到相册");
                        try {
                            ContentResolver cr = getContentResolver();
                            // Adds the shot to the system gallery; the returned value, not the
                            // file path, becomes the entity url.
                            albumUrl = AlxBitmapUtils.insertImage(this, cr, file, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Exits the switch, so nothing is returned and the activity keeps
                            // running.
                            break;
                        }

                        SelectPhotoEntity photoEntity = new SelectPhotoEntity();
                        photoEntity.url = albumUrl;
                        if (selectedPhotoList == null) {
                            selectedPhotoList = new ArrayList<>(1);
                        }
                        selectedPhotoList.add(photoEntity);
                        Intent intent = new Intent();
                        intent.putExtra("selectPhotos", selectedPhotoList);
                        intent.putExtra("isFromCamera", true);
                        setResult(SELECT_PHOTO_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }

    }


}
