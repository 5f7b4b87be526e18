/*
 * Drives the picture screens against a StandIn server, signed in as demo and with DS_ID taken from
 * the appId resource. It covers the pictures tab with its two grids, the picture, album and
 * big-picture viewers, a unit's picture list, sending photos that become a footprint, and editing
 * a footprint. Helpers write real JPEG files, upload extra pictures through PicUploadAPI, find the
 * first RecyclerView in a view tree, and scroll or tap a position only after its holder is bound.
 * Expected counts add the uploads to the server's seeded pictures, in pages of 10 up to the total.
 * Likes and footprints are read back from the server through standIn.server.domain.
 */
package com.dralaro.smart_neimenggu;

import static com.dralaro.StandIn.type;
import static com.dralaro.StandIn.view;
import static com.dralaro.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dralaro.StandIn;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicUploadAPI;
import com.dralaro.apis.ZuJiUploadAPI;
import com.dralaro.fragments.ShiJingFragment;
import com.dralaro.fragments.ShijingPicFragment;
import com.dralaro.fragments.ShijingPicMeiFragment;
import com.dralaro.services.picUpload.PicUploadService;
import com.dralaro.utils.picloctionpic.SelectPhotoAdapter;
import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.ImageInfo;
import com.dralaro.values.PicInfo;
import com.dralaro.values.Values;
import com.dralaro.values.ZuJiDataBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Footprints;
import standin.Likes;

/** D1-D8: the pictures tab, the picture viewers, a unit's pictures, sending photos, footprints. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private StandIn standIn;

    @Before
    public void start() throws Exception {
        standIn = new StandIn();
        // DS_ID is set from the appId integer resource before any screen reads it.
        ConfigFiles.getConfigFiles().setDS_ID(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.appId));
        // Every test starts signed in as demo; tests that need another user sign in again.
        StandIn.signIn("demo@example.com", "demo123");
    }

    @After
    public void stop() {
        standIn.stop();
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** A JPEG photo made on the device. */
    private static File photo(String name) throws IOException {
        File f = new File(Values.SDCARD_FILE("pic/wode") + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real 64x48 JPEG at quality 90, so code that decodes the file gets a valid image,
            // not an empty file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** n more pictures by the signed-in user on owner id of attachType, sent through PicUploadAPI. */
    private static void upload(int attachType, int id, int n) throws IOException {
        int[] done = {0};
        OnNetRequestListener counted = new OnNetRequestListener() {
            @Override
            public void OnNext(int taskTag, Object data, int total) {
                // Only OnNext with taskTag 0 counts as a finished upload; other tags and the
                // success and failure callbacks add nothing.
                done[0] += taskTag == 0 ? 1 : 0;
            }

            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onSuccess() {
            }
        };
        for (int i = 0; i < n; i++) {
            // Each upload gets its own file, up0.jpg, up1.jpg and so on, titled Upload i; all
            // requests are sent before the wait.
            new PicUploadAPI(attachType, id, null, photo("up" + i + ".jpg").getPath(), "Upload " + i, null,
                    StandIn.cachedUser().getToken(), counted).request();
        }
        // If fewer than n uploads report, waitFor returns false and the test fails here, not at a
        // later count.
        assertTrue(waitFor(() -> done[0] == n));
    }

    /** The grid inside a PullLoadMoreRecyclerView. */
    private static RecyclerView grid(View root) {
        // Depth-first: returns the root if it is a RecyclerView, else the first one found among
        // the children in order, or null when there is none or root is null.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int count(RecyclerView grid) {
        // A missing grid or adapter counts as 0, so waitFor can poll before the page has laid out.
        return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Scrolls the grid to its end, as a user asking for more, and waits for the answer. */
    private static void scrollToEnd(RecyclerView grid) {
        // Two scroll-and-settle passes, so a page that arrives after the first pass is scrolled
        // past as well and any further page would be requested.
        grid.scrollBy(0, 100000);
        StandIn.settle();
        grid.scrollBy(0, 100000);
        StandIn.settle();
    }

    private static void tap(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        // scrollToPosition only requests a layout; waitFor polls until that adapter position has a
        // bound holder before it is clicked.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String title(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static PicListActivity pictureList(int unitId, int attachType) {
        // unitId and attachType choose whose pictures are listed; attachType 2 is used for units
        // here.
        PicListActivity list = Robolectric.buildActivity(PicListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PicListActivity.class).putExtra("unitId", unitId).putExtra("attachType", attachType)).setup().get();
        StandIn.settle();
        return list;
    }

    @Test
    public void picturesTabFillsBothGridsPagesToTheTotalAndOpensTheViewer() throws Exception {
        // 8 uploads push both totals past one page of 10.
        upload(4, 1, 8); // place 1: 3 seeded + 8 = 11; its daily pictures: 9 seeded + 8 = 17
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = screen.get();
        ShiJingFragment tab = new ShiJingFragment();
        // commitNow adds the fragment synchronously, so its child pages exist once polling starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView[] grids = new RecyclerView[2]; // the place's pictures, its daily pictures
        // The child pages and their views appear over several passes, so each poll finds both
        // grids again and passes only when each shows a first page of 10.
        assertTrue(waitFor(() -> {
            List<Fragment> pages = tab.getChildFragmentManager().getFragments();
            // A null fragment list is read as empty.
            for (Fragment page : pages == null ? new ArrayList<Fragment>() : pages) {
                if (page instanceof ShijingPicFragment) {
                    grids[0] = grid(page.getView());
                } else if (page instanceof ShijingPicMeiFragment) {
                    grids[1] = grid(page.getView());
                }
            }
            return count(grids[0]) == 10 && count(grids[1]) == 10;
        }));
        RecyclerView place = grids[0];
        RecyclerView daily = grids[1];

        scrollToEnd(place);
        // 11 = 10 on the first page plus 1 on the second; index 10 is the last item.
        assertEquals(11, count(place));
        assertEquals("Morning on the grassland", title(place, 10));
        scrollToEnd(place); // nothing more past the total
        assertEquals(11, count(place));
        scrollToEnd(daily);
        // 17 = 10 + 7, and index 16 is the last item.
        assertEquals(17, count(daily));
        assertEquals("First snow", title(daily, 16));

        tap(place, 9);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9, open.getIntExtra("index", -1));
        // The viewer gets the whole loaded list of 11 plus the tapped index 9, not a single
        // picture.
        List<AssetsPicInfo> infos = (List<AssetsPicInfo>) open.getSerializableExtra("infos");
        assertEquals(11, infos.size());
        assertEquals("Yurts at dusk", infos.get(9).getTitle());

        // the screen made again (turned) keeps its pages: a refresh takes the grid back to its first page
        screen.recreate();
        ShiJingFragment again = (ShiJingFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        StandIn.settle();
        // listFragment is read by name from the rebuilt tab; scrolling it loads a second page, and
        // refreshData has to bring it back to 10.
        scrollToEnd(grid(((Fragment) ReflectionHelpers.getField(again, "listFragment")).getView()));
        again.refreshData();
        assertTrue(waitFor(() -> count(grid(((Fragment) ReflectionHelpers.getField(again, "listFragment")).getView())) == 10));
    }

    /**
     * The gallery for "save": MediaStore's insertImage(cr, path, …) decodes the file with
     * ImageDecoder.nCreate(FileDescriptor, long, boolean, Source), which Robolectric 4.18.1 (legacy
     * graphics, SDK 35) does not shadow (the decoder comes back null). This one files the path.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
                throws FileNotFoundException {
            // A path that is not a regular file throws; otherwise the file's own URI is returned
            // as the inserted image.
            if (!new File(imagePath).isFile()) {
                throw new FileNotFoundException(imagePath);
            }
            return Uri.fromFile(new File(imagePath)).toString();
        }
    }

    @Test
    @Config(shadows = Gallery.class)
    public void viewerSwipesLikesOnceSavesAndDeletesOnlyOwnPictures() throws Exception {
        PicListActivity list = pictureList(1, 2); // unit 1: "Stables" (demo's), "Riding trail" (guest's, 4 likes)
        // Item 0 is Stables, the signed-in user's own picture.
        tap(grid(view(list, R.id.rv_pic)), 0);
        ActivityController<PicDetailActivity> shown = Robolectric.buildActivity(PicDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        PicDetailActivity viewer = shown.get();
        // The label is (position + 1/total): index 0 of 2 reads (1/2).
        assertEquals("(1/2)", text(viewer, R.id.tv_page));
        assertEquals("Stables", text(viewer, R.id.tv_name));
        assertEquals("Demo", text(viewer, R.id.tv_author));
        assertEquals(View.VISIBLE, view(viewer, R.id.tv_del).getVisibility());

        ((ViewPager) view(viewer, R.id.vp_pic_detail)).setCurrentItem(1);
        assertEquals("(2/2)", text(viewer, R.id.tv_page));
        assertEquals("Riding trail", text(viewer, R.id.tv_name));
        assertEquals("Hulunbuir grassland", text(viewer, R.id.tv_didian));
        assertEquals("4", text(viewer, R.id.tv_zanNum));
        assertEquals(View.GONE, view(viewer, R.id.tv_del).getVisibility()); // another's picture: no delete

        view(viewer, R.id.ll_zan).performClick();
        assertTrue(waitFor(() -> toast("点赞成功")));
        // One like raises the shown count from 4 to 5 and disables the like control; the server's
        // like table also holds 5 for picture 4.
        assertEquals("5", text(viewer, R.id.tv_zanNum));
        assertFalse(view(viewer, R.id.ll_zan).isClickable());
        assertEquals(5, standIn.server.domain(Likes.class).count(Likes.PICTURE, 4));

        // a second like of the same picture is refused; the count stays
        final String[] second = new String[1];
        // Same picture id 4 and the same demo token; ok is false, so the callback stores the
        // refusal message.
        new DianZanAPI(4, null, "3", StandIn.cachedUser().getToken(), (ok, msg, saygood) -> second[0] = ok ? "ok" : msg).request();
        assertTrue(waitFor(() -> second[0] != null));
        assertEquals("已经赞过了", second[0]);
        assertEquals(5, standIn.server.domain(Likes.class).count(Likes.PICTURE, 4));

        view(viewer, R.id.ll_pinglun).performClick();
        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CommentMoreActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("image", comments.getStringExtra("type"));
        // The comments screen opens with type image and rid 4, the picture on screen.
        assertEquals(4, comments.getIntExtra("rid", -1));

        view(viewer, R.id.tv_save).performClick();
        assertTrue(waitFor(() -> toast("保存成功")));
        // Saving goes through the Gallery shadow and also leaves the picture's file in pic as
        // seed-4.jpg.
        assertTrue(new File(Values.SDCARD_FILE("pic") + "seed-4.jpg").length() > 0);

        ((ViewPager) view(viewer, R.id.vp_pic_detail)).setCurrentItem(0);
        // Page 0 holds demo's own picture, so delete is offered; the reloaded list keeps only the
        // other picture.
        view(viewer, R.id.tv_del).performClick();
        assertTrue(waitFor(viewer::isFinishing));
        assertTrue(toast("美图删除成功"));
        shown.pause().stop().destroy(); // gone, as the system does with a finished screen
        RecyclerView after = grid(view(pictureList(1, 2), R.id.rv_pic));
        assertEquals(1, count(after));
        assertEquals("Riding trail", title(after, 0));
    }

    @Test
    public void viewerLikesAsTheUserWhoSignedInWhileItWasOpen() {
        // Demo's token is kept so demo can like again after the viewer has switched to guest.
        String demo = StandIn.cachedUser().getToken();
        PicListActivity list = pictureList(1, 2);
        tap(grid(view(list, R.id.rv_pic)), 1);
        PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        StandIn.signIn("guest@example.com", "guest123");
        // The success broadcast reaches the open viewer, after which its like goes out under
        // guest.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dralaro.success."
                + ConfigFiles.getConfigFiles().getAPPKEY()));
        StandIn.settle();
        view(viewer, R.id.ll_zan).performClick();
        assertTrue(waitFor(() -> toast("点赞成功")));

        // the like was the guest's, so the first user may still like it
        final Boolean[] again = new Boolean[1];
        new DianZanAPI(4, null, "3", demo, (ok, msg, saygood) -> again[0] = ok).request();
        assertTrue(waitFor(() -> again[0] != null));
        assertTrue(again[0]);
    }

    @Test
    public void albumViewerPagesThroughFootprintPhotos() {
        List<PicInfo> photos = new ArrayList<>();
        for (String key : Arrays.asList("seed-1.jpg", "seed-5.jpg", "seed-9.jpg")) {
            // Each PicInfo takes a server file URL and the flag false.
            photos.add(new PicInfo(Values.HOST + "files/" + key, false));
        }
        PicDetail2Activity album = Robolectric.buildActivity(PicDetail2Activity.class, new Intent(RuntimeEnvironment.getApplication(),
                PicDetail2Activity.class).putExtra("infos", (Serializable) photos).putExtra("index", 1)).setup().get();
        assertEquals("(2/3)", text(album, R.id.tv_page));
        // The album viewer keeps ll_bm hidden.
        assertEquals(View.GONE, view(album, R.id.ll_bm).getVisibility());

        ViewPager pager = view(album, R.id.vp_pic_detail);
        pager.setCurrentItem(2);
        assertEquals("(3/3)", text(album, R.id.tv_page));
        // ViewPager clamps index 3 of three pages to 2, so the label stays (3/3).
        pager.setCurrentItem(3); // past the last photo: stays there
        assertEquals("(3/3)", text(album, R.id.tv_page));

        pager.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.GONE, view(album, R.id.rl_title).getVisibility());
        // Each tap on the image toggles rl_title: hidden after the first tap, shown again after
        // the second.
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, view(album, R.id.rl_title).getVisibility());
    }

    @Test
    public void unitPicturesPageToTheTotalAndTheCameraOpensSendPic() throws Exception {
        // 11 for unit 2 means a first page of 10 and 1 more on the second page.
        upload(2, 2, 10); // unit 2: 1 seeded + 10
        PicListActivity list = pictureList(2, 2);
        RecyclerView pictures = grid(view(list, R.id.rv_pic));
        assertEquals(10, count(pictures));
        scrollToEnd(pictures);
        assertEquals(11, count(pictures));
        assertEquals("Lake shore", title(pictures, 10));
        scrollToEnd(pictures); // past the total: no more, no repeats
        assertEquals(11, count(pictures));

        view(list, R.id.ib_zhaoxiang).performClick();
        Intent send = shadowOf(list).getNextStartedActivity();
        assertEquals(SendPicActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(2, send.getIntExtra("id", -1));
        // The camera button passes this list's unit as id 2 and its attachType as type 2.
        assertEquals(2, send.getIntExtra("type", -1));
    }

    @Test
    public void sentPhotosAreUploadedListedAndMadeAFootprint() throws Exception {
        // Each row holds two values, so the picker's query must ask for exactly two columns;
        // addRow places them in projection order.
        String[][] gallery = {{photo("ride.jpg").getPath(), "Camera"}, {photo("yurt.jpg").getPath(), "Camera"}};
        // Registered under MediaStore.AUTHORITY, every MediaStore query gets these two photos
        // whatever its selection or sort.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // the device's photos
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor photos = new MatrixCursor(projection);
                Arrays.stream(gallery).forEach(photos::addRow);
                return photos;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Both storage permissions are granted so the picker reads the gallery without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PicListActivity list = pictureList(1, 2);
        view(list, R.id.ib_zhaoxiang).performClick();
        SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // SendPicActivity starts the picker for a result as soon as it opens.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());

        view(send, R.id.bn_send).performClick(); // no photo yet
        assertTrue(toast("请选择至少一张美图"));
        // With nothing picked, send shows the toast and starts no service.
        assertNull(shadowOf(send).getNextStartedService());

        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick.intent).setup().get();
        GridView album = view(picker, R.id.gv_loctionPic);
        // Position 0 is the camera tile, so the photos sit at positions 1 and 2.
        assertTrue(waitFor(() -> album.getAdapter().getCount() == 3)); // camera tile + 2 photos
        album.getAdapter().getView(1, null, album).performClick();
        album.getAdapter().getView(2, null, album).performClick();
        // The label counts the picked photos against the limit of 9.
        assertEquals("保存(2/9)", text(picker, R.id.tv_num));
        view(picker, R.id.tv_num).performClick();
        // Robolectric does not route the result between two built activities, so the picker's code
        // and intent are passed on by hand.
        shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, ((GridView) view(send, R.id.gv_pic)).getAdapter().getCount()); // 2 photos + the add tile

        type(view(send, R.id.ed_content), "Riding at dawn");
        view(send, R.id.bn_send).performClick();
        assertTrue(toast("图片正在上传，请在通知栏中查看进度"));
        assertTrue(send.isFinishing());
        Intent upload = shadowOf(send).getNextStartedService();
        assertEquals(PicUploadService.class.getName(), upload.getComponent().getClassName());
        // Sending hands the work to PicUploadService with zujiFlag true and finishes the screen at
        // once.
        assertTrue(upload.getBooleanExtra("zujiFlag", false));

        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(PicUploadService.class, upload).create().startCommand(0, 1);
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's text has to become the footprint success message.
        assertTrue(waitFor(() -> !shadowOf(notes).getAllNotifications().isEmpty() && "足迹生成成功".equals(String.valueOf(
                shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)))));
        StandIn.settle();

        RecyclerView pictures = grid(view(list, R.id.rv_pic)); // refreshed by the upload broadcast
        // 4 = the two seeded pictures of unit 1 plus the two sent photos, both titled with the
        // typed text.
        assertEquals(4, count(pictures));
        assertEquals("Riding at dawn", title(pictures, 0));
        assertEquals("Riding at dawn", title(pictures, 1));
        List<Map<String, Object>> footprints = standIn.server.domain(Footprints.class).footprints("demo@example.com");
        assertEquals(1, footprints.size());
        assertEquals("Riding at dawn", footprints.get(0).get("description"));
        // The footprint joins the two uploaded images with commas, so splitting on commas gives 2.
        assertEquals(2, String.valueOf(footprints.get(0).get("images")).split(",").length);
    }

    @Test
    public void photosTheAppCannotFileAreNeitherDeletedNorHandedOn() throws Exception {
        // A photo outside the app's own folder, so removing it from the selection must leave the
        // file.
        File own = new File(Environment.getExternalStorageDirectory(), "DCIM/ride.jpg");
        own.getParentFile().mkdirs();
        own.createNewFile();
        new File(Values.SDCARD_FILE("pic/wode") + "ride.jpg").mkdirs(); // a folder in the way: no copy
        SendPicActivity send = Robolectric.buildActivity(SendPicActivity.class).setup().get();
        SelectPhotoAdapter.SelectPhotoEntity picked = new SelectPhotoAdapter.SelectPhotoEntity();
        picked.url = own.getPath();
        // The selection comes back with result code 20 and the picked entity under selectPhotos.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, 20,
                new Intent().putParcelableArrayListExtra("selectPhotos", new ArrayList<>(Arrays.asList(picked))));
        GridView photos = view(send, R.id.gv_pic);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_del).performClick();
        // Removing the only photo leaves one item, the add tile.
        assertEquals(1, photos.getAdapter().getCount());
        assertTrue(own.exists());

        // the camera's photo name taken by that folder: the gallery refuses it, nothing is handed back
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, new Intent().putExtra("num", 9)).setup().get();
        picker.getSharedPreferences("Camera", Context.MODE_PRIVATE).edit().putString("photoUrl", "ride.jpg").commit();
        // 1000 with -1 (RESULT_OK) is the camera's return; with a folder on the camera's file name
        // the result is refused and the picker stays open.
        picker.onActivityResult(1000, -1, null);
        assertFalse(picker.isFinishing());
    }

    @Test
    public void bigPictureViewerShowsPositionOfTotal() {
        List<ImageInfo> infos = new ArrayList<>();
        // A null file name makes the name view GONE on that page.
        for (String name : Arrays.asList("Demo", null, "Guest")) {
            ImageInfo info = new ImageInfo();
            // infos.size() + 1 numbers the thumbnails seed-1 to seed-3 as the list grows.
            info.setThumb_url(Values.HOST + "files/seed-" + (infos.size() + 1) + ".jpg");
            info.setFile_name(name);
            infos.add(info);
        }
        BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigPicActivity.class)
                .putExtra("infos", (Serializable) infos).putExtra("index", 1).putExtra("isLoction", false)).setup().get();
        // This viewer's label has no brackets: index 1 of 3 reads 2/3.
        assertEquals("2/3", text(big, R.id.tv_page));
        assertEquals(View.GONE, view(big, R.id.tv_name).getVisibility());
        ViewPager pager = view(big, R.id.vp_big_pic);
        pager.setCurrentItem(0);
        assertEquals("1/3", text(big, R.id.tv_page));
        assertEquals("Demo", text(big, R.id.tv_name));

        BigPicActivity beyond = Robolectric.buildActivity(BigPicActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigPicActivity.class)
                .putExtra("infos", (Serializable) infos).putExtra("index", 7)).setup().get();
        assertEquals("3/3", text(beyond, R.id.tv_page)); // an index past the end shows the last

        // A tap on the pager's first child view finishes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void footprintGridOpensTheBigPictureAtTheTappedPhoto() {
        List<ImageInfo> infos = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            ImageInfo info = new ImageInfo();
            info.setThumb_url(Values.HOST + "files/seed-" + i + ".jpg");
            infos.add(info);
        }
        WangGePicActivity wangGe = Robolectric.buildActivity(WangGePicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WangGePicActivity.class).putExtra("infos", (Serializable) infos)).setup().get();
        RecyclerView photos = grid(view(wangGe, R.id.rv_pic));
        assertEquals(4, count(photos));

        tap(photos, 2);
        Intent big = shadowOf(wangGe).getNextStartedActivity();
        assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
        // The big picture opens at the tapped index 2 with all four infos.
        assertEquals(2, big.getIntExtra("index", -1));
        assertEquals(4, ((List<?>) big.getSerializableExtra("infos")).size());

        view(wangGe, R.id.iv_back).performClick();
        assertTrue(wangGe.isFinishing());
    }

    @Test
    public void footprintEditSavesTextAndTimeOnTheServer() {
        int[] made = {0};
        // code 1 means the footprint was made, which the waitFor below expects.
        new ZuJiUploadAPI(StandIn.cachedUser().getToken2(), 0, "Old note", "seed-5.jpg,seed-9.jpg", "Hulunbuir", 49.2, 119.7, null,
                code -> made[0] = code).request();
        assertTrue(waitFor(() -> made[0] == 1));
        Footprints footprints = standIn.server.domain(Footprints.class);
        Map<String, Object> held = footprints.footprints("demo@example.com").get(0);
        // The bean is filled from the server's stored row, so the edit screen starts from what the
        // server holds.
        ZuJiDataBean bean = new ZuJiDataBean();
        bean.setId((Integer) held.get("id"));
        bean.setArea((String) held.get("area"));
        bean.setDescription((String) held.get("description"));
        bean.setImages((String) held.get("images"));
        bean.setPublish_at((String) held.get("publish_at"));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ZuJiBianjiActivity.class).putExtra("data", bean);

        ZuJiBianjiActivity bianji = Robolectric.buildActivity(ZuJiBianjiActivity.class, edit).setup().get();
        assertEquals("Old note", text(bianji, R.id.ed_content));
        assertEquals("Hulunbuir", text(bianji, R.id.tv_addr));
        assertEquals(held.get("publish_at"), text(bianji, R.id.tv_time));
        type(view(bianji, R.id.ed_content), "Sunrise over the grassland");
        view(bianji, R.id.ll_time).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from 0, so month 4 is shown and saved as 05.
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens a time picker next; waitFor polls until it is the latest
        // dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog));
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The screen shows dots and an unpadded hour (9:05), while the server stores dashes and a
        // padded hour (09:05), so the value is converted on save.
        assertEquals("2024.05.06  9:05", text(bianji, R.id.tv_time));
        view(bianji, R.id.bn_ok).performClick();
        assertTrue(waitFor(() -> toast("足迹保存成功")));
        assertTrue(bianji.isFinishing());
        held = footprints.footprints("demo@example.com").get(0);
        assertEquals("Sunrise over the grassland", held.get("description"));
        assertEquals("2024-05-06 09:05", held.get("publish_at"));
        // Editing keeps the images field unchanged.
        assertEquals("seed-5.jpg,seed-9.jpg", held.get("images"));

        // signed in as someone else, the same footprint is not theirs to save
        StandIn.signIn("guest@example.com", "guest123");
        ZuJiBianjiActivity other = Robolectric.buildActivity(ZuJiBianjiActivity.class, edit).setup().get();
        type(view(other, R.id.ed_content), "Not mine");
        view(other, R.id.bn_ok).performClick();
        // Under guest's token the same footprint id fails to save, and demo's text stays.
        assertTrue(waitFor(() -> toast("足迹保存失败")));
        assertEquals("Sunrise over the grassland", footprints.footprints("demo@example.com").get(0).get("description"));
    }
}
