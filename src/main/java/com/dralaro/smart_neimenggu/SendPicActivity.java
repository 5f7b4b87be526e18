/*
 * Composes a picture post: a grid of up to nine chosen photos, a text, the current address and a
 * footprint toggle, then hands everything to PicUploadService. On start it registers for location
 * broadcasts and immediately opens SelectPhotoActivity, asking only for as many photos as there
 * are free slots. Returned photos are copied into the pic/wode folder and put in front of
 * picInfoList, whose last entry is an "add" placeholder while there is room; the grid adapter
 * draws straight from that list. Sending needs a cached user and at least one photo.
 */
package com.dralaro.smart_neimenggu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralaro.services.ILocationUpdate;
import com.dralaro.services.IRegistSuccess;
import com.dralaro.services.LocationUpdateReceiver;
import com.dralaro.services.picUpload.PicUploadService;
import com.dralaro.smart_neimenggu.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.FileTool;
import com.dralaro.utils.Mlog;
import com.dralaro.utils.Utils;
import com.dralaro.utils.loctionpic.ImageItem;
import com.dralaro.utils.picloctionpic.SelectPhotoAdapter;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.PicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class SendPicActivity extends StyleSlidingBackAnimActivity implements IRegistSuccess, ILocationUpdate {
    private Context mContext;
    private EditText ed_content;
    private GridView gv_pic;
    private TextView tv_addr;
    private MyAdapter myAdapter;
    /**
     * Photos in newest-first order, followed by addPicInfo while fewer than MAXNUM photos are
     * held, so a list of one entry is the placeholder alone.
     */
    private List<PicInfo> picInfoList;
    /**
     * Placeholder entry with no path and isAdd true; the grid shows it as the add tile.
     */
    private PicInfo addPicInfo;
    private final int MAXNUM = 9;

    /**
     * id and type come from the starting intent (-1 when absent) and are only forwarded to the
     * upload service.
     */
    private int id;
    private int type;

    private UserInfo userInfo;

    private ImageView iv_check;
    /**
     * Footprint flag, on by default; toggled by iv_check and sent as "zujiFlag".
     */
    private boolean zuJiFlag = true;
    private LocationUpdateReceiver locationUpdateReceiver;

    @Override
    public int layoutResID() {
        return R.layout.activity_send_pic;
    }

    @Override
    public void findView() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.bn_send).setOnClickListener(this);
        gv_pic = (GridView) findViewById(R.id.gv_pic);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        ed_content = (EditText) findViewById(R.id.ed_content);
        iv_check.setOnClickListener(this);

    }

    @Override
    public void init() {
        mContext = this;
        id = getIntent().getIntExtra("id", -1);
        type = getIntent().getIntExtra("type", -1);
        picInfoList = new ArrayList<>();
        addPicInfo = new PicInfo(null, true);
        picInfoList.add(addPicInfo);
        myAdapter = new MyAdapter();
        gv_pic.setAdapter(myAdapter);
        // The address follows the location updates.
        locationUpdateReceiver = new LocationUpdateReceiver(this);
        // The action name ends with the app key from ConfigFiles, so only broadcasts built with
        // the same key reach this receiver.
        registerReceiver(locationUpdateReceiver, new IntentFilter("com.hollysmary.locupdate.map."
                + ConfigFiles.getConfigFiles().getAPPKEY()));
        // Fills the address right away instead of waiting for the first broadcast.
        locationUpdate();
        // Opens the picker as soon as the screen starts.
        addPic();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in init, so the receiver is released before the activity
        // goes away.
        unregisterReceiver(locationUpdateReceiver);
        super.onDestroy();
    }

    private void addPic() {

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // Free slots are MAXNUM + 1 minus the list size, counting the placeholder: an empty grid
        // (size 1) asks for 9, and three photos plus the placeholder (size 4) ask for 6.
        intent.putExtra("num", MAXNUM + 1 - picInfoList.size());
        startActivityForResult(intent, 10);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.bn_send:

                // Sign-in is checked first; without it the login screen opens and the post stays
                // here.
                if (isLogin()) {
                    // More than one entry means at least one photo besides the placeholder.
                    if (picInfoList.size() > 1) {
                        String content = ed_content.getText().toString().trim();
                        Intent picUploadService = new Intent(mContext, PicUploadService.class);
                        picUploadService.putExtra("id", id);
                        picUploadService.putExtra("type", type);
                        picUploadService.putExtra("title", content);
                        // The list is sent as is, placeholder included when present.
                        picUploadService.putExtra("picInfoList", (Serializable) picInfoList);
                        picUploadService.putExtra("zujiFlag", zuJiFlag);
                        // The upload runs in the service, so this screen can close straight after
                        // starting it.
                        startService(picUploadService);
                        Utils.showToast(mContext, "图片正在上传，请在通知栏中查看进度");
                        finish();
                    } else {
                        Utils.showToast(mContext, "请选择至少一张美图");
                    }

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_check:
                if (zuJiFlag) {
                    zuJiFlag = false;
                    iv_check.setImageResource(R.mipmap.check_off);
                } else {
                    zuJiFlag = true;
                    iv_check.setImageResource(R.mipmap.check_on);
                }
                break;
        }

    }

    /**
     * Returns true once a UserInfo has been cached here or found in ACache under
     * "user"/"userInfo"; a found value is kept, so later calls skip the cache.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            Object obj = ACache.get(this, "user").getAsObject("userInfo");
            if (obj != null) {
                userInfo = (UserInfo) obj;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void userInfoChange() {
        // Reloads from the cache; a null result makes the next isLogin look again.
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
    }

    @Override
    public void locationUpdate() {
        tv_addr.setText(LocationInfo.getInstance().getAddr());
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter() {
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return picInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and the tile is chosen by the entry's isAdd
            // flag.
            View view = inflater.inflate(R.layout.item_sent_pic, null);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
            final PicInfo picInfo = picInfoList.get(position);
            Mlog.d("is Add = " + picInfo.isAdd() + "    " + picInfo.getPicPath() + "      position =" + position);
            if (picInfo.isAdd()) {
                iv_del.setVisibility(View.GONE);
                iv_pic.setImageResource(R.mipmap.pic_add);
            } else {
                iv_del.setVisibility(View.VISIBLE);

                // Loads the file at up to 600x600, center-cropped, bypassing the memory cache.
                Glide.with(SendPicActivity.this).load(new File(picInfo.getPicPath())).
                        skipMemoryCache(true).override(600, 600).
                        centerCrop().into(iv_pic);

                iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores the placeholder at the end before removing the photo, so a full
                        // grid of nine gets its add tile back.
                        if (!picInfoList.contains(addPicInfo)) {
                            picInfoList.add(addPicInfo);
                        }
                        picInfoList.remove(picInfo);
                        myAdapter.notifyDataSetChanged();
                        // Also deletes the pic/wode copy; a path left at the user's own photo,
                        // when copying failed, is kept.
                        File f = new File(picInfo.getPicPath());
                        if (picInfo.getPicPath().startsWith(Values.SDCARD_FILE("pic/wode"))) {
                            f.delete();
                        }
                    }
                });
            }
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the placeholder tile reacts to taps; photo tiles do nothing here.
                    if (picInfo.isAdd()) {
                        addPic();
                    }
                }
            });
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result code 1 carries a single path, while 2 carries a list of ImageItem under
                // the same "picPath" key.
                if (resultCode == 1) {
                    String path = data.getStringExtra("picPath");
                    PicInfo picInfo = new PicInfo();
                    picInfo.setAdd(false);
                    picInfo.setPicPath(path);
                    // New photos go to index 0, leaving the placeholder last.
                    picInfoList.add(0, picInfo);
                    // At MAXNUM + 1 entries the one at index MAXNUM is dropped: with eight photos
                    // plus the placeholder, adding one gives ten entries, and the placeholder at
                    // index 9 is removed, leaving nine photos and no add tile.
                    if (picInfoList.size() >= MAXNUM + 1) {
                        picInfoList.remove(MAXNUM);
                    }
                    myAdapter.notifyDataSetChanged();

                } else if (resultCode == 2) {
                    List<ImageItem> selectedPics = (List<ImageItem>) data.getSerializableExtra("picPath");
                    Mlog.d("选择数量 = " + selectedPics.size());
                    for (ImageItem imageItem : selectedPics) {
                        String path = imageItem.imagePath;
                        Mlog.d("path = " + path);

                        File f = new File(path);
                        try {
                            // Copies into pic/wode and switches to the copy; if copying throws,
                            // the original path is kept.
                            FileTool.copy(path, Values.SDCARD_FILE("pic/wode") + f.getName());
                            path = Values.SDCARD_FILE("pic/wode") + f.getName();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        PicInfo picInfo = new PicInfo();
                        picInfo.setPicPath(path);
                        picInfo.setAdd(false);
                        picInfoList.add(0, picInfo);
                    }

                    if (picInfoList.size() >= MAXNUM + 1) {
                        picInfoList.remove(MAXNUM);
                    }
                    myAdapter.notifyDataSetChanged();

                }

                break;
            case 10:
                // Results of the picker opened by addPic, which uses request code 10.
                if (data != null && resultCode == SelectPhotoActivity.SELECT_PHOTO_OK) {
                    data.getBooleanExtra("isFromCamera", false);
                    ArrayList<SelectPhotoAdapter.SelectPhotoEntity> selectedPhotos =
                            data.getParcelableArrayListExtra("selectPhotos");
                    Log.i("Rowan", "选择的图片是" + selectedPhotos);
                    for (SelectPhotoAdapter.SelectPhotoEntity imageItem : selectedPhotos) {
                        String path = imageItem.url;
                        Mlog.d("path = " + path);
                        File f = new File(path);
                        try {
                            // Same copy-then-switch as for result code 2.
                            FileTool.copy(path, Values.SDCARD_FILE("pic/wode") + f.getName());
                            path = Values.SDCARD_FILE("pic/wode") + f.getName();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        PicInfo picInfo = new PicInfo();
                        picInfo.setPicPath(path);
                        picInfo.setAdd(false);
                        picInfoList.add(0, picInfo);
                    }

                    // Trims back to MAXNUM entries in the same way as above.
                    if (picInfoList.size() >= MAXNUM + 1) {
                        picInfoList.remove(MAXNUM);
                    }
                    myAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
