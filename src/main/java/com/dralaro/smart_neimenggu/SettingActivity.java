/*
 * Shows the settings screen, where the user can see the app version and how much disk the local
 * cache uses, clear that cache, open the profile, about and feedback screens, and log out. The
 * cache size is measured on a background task when the screen starts. Clearing is a
 * confirm-then-delete flow that runs off the UI thread and updates the size label afterwards.
 * Logging out reads the cached user, wipes the "user" cache and broadcasts an exit action scoped
 * by the app key so other listeners can react, then closes this screen.
 */
package com.dralaro.smart_neimenggu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.dialog.LoadingProgressDialog;
import com.dralaro.smart_neimenggu.user.GeRenActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.utils.ACache;
import com.dralaro.utils.FileTool;
import com.dralaro.utils.Utils;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

import java.io.File;

public class SettingActivity extends StyleSlidingBackAnimActivity {

    /**
     * tv_clear shows the formatted cache size, or "无" after a successful clear; tv_verson shows
     * the version as "v" plus the package version name.
     */
    private TextView tv_clear, tv_verson;

    /**
     * Lazily filled by isLogin from the "user" cache and reused afterwards, so the cache is read
     * at most once while a user is found.
     */
    private UserInfo userInfo;

    @Override
    public int layoutResID() {
        return R.layout.activity_setting;
    }

    @Override
    public void findView() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.rl_geren).setOnClickListener(this);
        findViewById(R.id.rl_clear).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);
        findViewById(R.id.rl_fankui).setOnClickListener(this);
        findViewById(R.id.bn_exit).setOnClickListener(this);

        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_xiaoxi);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_verson = (TextView) findViewById(R.id.tv_verson);

        // If the package lookup fails, the version label keeps its layout text and only a stack
        // trace is printed.
        try {
            String verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            tv_verson.setText("v" + verName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // Starts the asynchronous size scan; the label is filled later in onPostExecute, not here.
        folderSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_back:
                finish();
                break;
            case R.id.rl_geren:
                startActivity(new Intent(this, GeRenActivity.class));
                break;
            case R.id.rl_clear:
                clearDialog();
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_fankui:
                startActivity(new Intent(this, FanKuiActivity.class));
                break;
            case R.id.bn_exit:

                exitLogin();
                break;
        }
    }

    /**
     * 缓存
     */
    private void folderSize() {
        // The folder walk can be slow, so it runs in doInBackground; onPostExecute runs on the UI
        // thread, which is required before touching tv_clear.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... values) {
                String path = Values.SDCARD_DIR;
                File file = new File(path);

                long size = FileTool.getFolderSize(file);
                return FileTool.getFormatSize(size);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                tv_clear.setText(s);
            }
        }.execute();
    }

    /**
     * Deletion only happens from the positive button; the negative button and dismissing the
     * dialog do nothing.
     */
    private void clearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要删除本地缓存吗");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                clear();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.create().show();
    }

    private void clear() {

        // The progress dialog is shown before the task starts and is cancelled in onPostExecute on
        // both the success and the failure path, so it never stays on screen after the task
        // finishes.
        final LoadingProgressDialog dialog = new LoadingProgressDialog();
        dialog.setTitle("温馨提示");
        dialog.setMessage("数据删除中，请稍等...");
        dialog.create(this,0);
        dialog.show();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... values) {
                // The four folders are deleted in order inside one try; an exception in any of
                // them skips the rest and reports failure, leaving the size label unchanged.
                try {
                    FileTool.deleteFolderFile(Values.SDCARD_FILE(".JqData"), false);
                    FileTool.deleteFolderFile(Values.SDCARD_FILE("pic"), false);
                    FileTool.deleteFolderFile(Values.SDCARD_FILE(".diskCache"), false);
                    FileTool.deleteFolderFile(Values.SDCARD_FILE(".data"), false);
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();

                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean bool) {
                super.onPostExecute(bool);

                dialog.cancel();

                if (bool) {

                    Utils.showToast(getApplicationContext(), "清除成功");

                    // The label is set to "无" directly instead of re-running folderSize, so it is
                    // not re-measured after the delete.
                    tv_clear.setText("无");
                } else {
                    Utils.showToast(getApplicationContext(), "清除失败，请重试");
                }

            }
        }.execute();
    }
    /**
     * 是否登录
     */
    public boolean isLogin() {
        // Returns true as soon as a cached UserInfo exists; if the "user" cache has no "userInfo"
        // object, nothing is stored and false is returned, so the next call checks the cache
        // again.
        if (userInfo == null) {
            Object obj = ACache.get(getApplicationContext(), "user").getAsObject("userInfo");

            if (obj != null) {
                userInfo = (UserInfo) obj;

            } else {
                return false;
            }
        }

        return true;
    }


    /** 退出登录 */
    private void exitLogin(){
        // With no logged-in user the exit button does nothing. Both branches clear the "user"
        // cache, send the same broadcast and finish; a user type other than 1 also shows a "退出成功"
        // toast first.
        if(isLogin()){
            if(userInfo.getUserType() != 1){

                exitSnsLogin(userInfo.getUserType());

            } else {
                ACache.get(getApplicationContext(), "user").clear();
                // The action ends with the app key, so only receivers registered for this key's
                // action receive the logout.
                Intent intent = new Intent("com.dralaro.exitLogin." + ConfigFiles.getConfigFiles().getAPPKEY());
                sendBroadcast(intent);
                finish();
            }
        }

    }

    /**
     * type is received but not read; the steps below are the same for every type.
     */
    private void exitSnsLogin(int type){
        Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
        ACache.get(getApplicationContext(), "user").clear();
        Intent intent = new Intent("com.dralaro.exitLogin." + ConfigFiles.getConfigFiles().getAPPKEY());
        sendBroadcast(intent);
        finish();
    }

}
