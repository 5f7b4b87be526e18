/*
 * Builds the horizontal route picker for the map screen. On construction, routeInfo loads every
 * stored route from the offline database. For each route it picks one random stop image and puts a
 * synthetic first entry in front. setView then inflates the layout and binds a MaxGallery to an
 * adapter over that list. Selection and click events are forwarded through RouteIF. routeBeanList
 * and iconInfos are parallel lists: index i of one always matches index i of the other.
 */
package com.dralaro.newmaps.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.newmaps.beans.ImageBean;
import com.dralaro.newmaps.beans.RouteBean;
import com.dralaro.newmaps.db.DBHelper;
import com.dralaro.newmaps.db.ImageDao;
import com.dralaro.newmaps.db.RouteDao;
import com.dralaro.smart_neimenggu.R;
import com.dralaro.utils.CCM_Bitmap;
import com.dralaro.utils.Cai_Null;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.Values;
import com.dralaro.views.MaxGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class JqMapRouteView {
    private Context context;
    private View view;
    private MaxGallery gy_route;
    private List<RouteBean> routeBeanList;
    private List<String> iconInfos;
    private RouteIF routeIF;

    /**
     * routeInfo must run before setView, because the adapter reads routeBeanList as soon as the
     * gallery lays out. routeIF is assigned before setView so the listeners have a target when
     * events fire.
     */
    public JqMapRouteView(Context context, RouteIF routeIF) {
        this.context = context;
        routeInfo();
        this.routeIF = routeIF;
        setView();
    }

    public View getView() {
        return view;
    }

    public void setView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_main_route, null);
        gy_route = (MaxGallery) view.findViewById(R.id.gy_route);
        gy_route.setAdapter(new MyAdapter());
        gy_route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The index counts the synthetic first entry, so index 0 is that entry and stored
                // routes start at 1.
                routeIF.select(i, routeBeanList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        gy_route.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks carry no position; the receiver relies on the index last passed to
                // select.
                routeIF.onclick();
            }
        });
    }

    /**
     * Runs the load only while routeBeanList is null, so repeated calls do not reload or prepend
     * the first entry twice.
     */
    private void routeInfo() {
        if (routeBeanList == null) {
            routeBeanList = new RouteDao(DBHelper.getInstance(ConfigFiles.getConfigFiles().getLixianAppkey()))
                    .getAllData();

            iconInfos = new ArrayList<>();

            for (int i = 0; i < routeBeanList.size(); i++) {
                String[] route_data = null;
                try {
                    // units is a comma-separated list of image ids, so "12,15,20" yields three
                    // ids.
                    route_data = new JSONObject(routeBeanList.get(i).getRoute_data()).getString("units").split(",");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A route without its units has no stops to show and is left out.
                    routeBeanList.remove(i--);
                    continue;
                }

                Random random = new Random();

                int max = route_data.length;// 随机数上界(不含)

                // nextInt(max) returns 0..max-1; with three ids, index is 0, 1 or 2, so each
                // route's icon can differ between launches.
                int index = random.nextInt(max);
                ImageBean imageBean = new ImageDao(DBHelper.getInstance(ConfigFiles.getConfigFiles().getLixianAppkey()))
                        .getSingleData(Integer.parseInt(route_data[index]));
                // Adding exactly one name per kept route keeps iconInfos aligned with
                // routeBeanList.
                iconInfos.add(imageBean.getFile_name());
            }

            // This entry has no route_data, so its row shows no content text; type 1 gives it the
            // built-in icon.
            RouteBean routeBean = new RouteBean();
            routeBean.setRoute_name(context.getResources().getString(R.string.str_zhiyouluxian));
            routeBean.setTravel_time("");
            routeBean.setType(1);

            routeBeanList.add(0, routeBean);
            // The empty placeholder keeps the two lists aligned after the insert at position 0.
            iconInfos.add(0, "");
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public int getCount() {
            return routeBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view is ignored.
            View itemView = inflater.inflate(R.layout.item_jq_route, null);

            ImageView iv_route_icon = itemView.findViewById(R.id.iv_route_icon);
            TextView tv_route_name = itemView.findViewById(R.id.tv_route_name);
            TextView tv_route_time = itemView.findViewById(R.id.tv_route_time);
            TextView tv_route_content = itemView.findViewById(R.id.tv_route_content);

            tv_route_name.setText(routeBeanList.get(i).getRoute_name());
            tv_route_time.setText(routeBeanList.get(i).getTravel_time());

            try {
                String route_data = routeBeanList.get(i).getRoute_data();
                if (route_data != null) {
                    // Only routes with route_data show the info text; parse errors are printed and
                    // leave the text unset.
                    tv_route_content.setText(Cai_Null.setText(new JSONObject(route_data).getString("info")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Type 0 is treated as 2. Type 1 uses icon01, type 2 uses the downloaded stop image,
            // and type 3 uses icon02. Any other value leaves the icon unset.
            switch (routeBeanList.get(i).getType() == 0 ? 2 : routeBeanList.get(i).getType()) {
                case 1:
                    iv_route_icon.setImageBitmap(CCM_Bitmap.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), R.mipmap.luxian_icon01), 90));
                    break;
                case 2:
                    // The path joins the per-appkey image directory with the file name chosen in
                    // routeInfo for this row.
                    String path = Values.SDCARD_FILE(".JqData/" + ConfigFiles.getConfigFiles().getLixianAppkey() + "/image") + iconInfos.get(i);
                    try {
                        iv_route_icon.setImageBitmap(CCM_Bitmap.toRoundCorner(
                                CCM_Bitmap.PicZoom(BitmapFactory.decodeFile(path), 96, 96), 90));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    iv_route_icon.setImageBitmap(CCM_Bitmap.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), R.mipmap.luxian_icon02), 90));
                    break;
            }

            return itemView;
        }
    }

    public interface RouteIF {
        void onclick();

        void select(int index, List<RouteBean> routeBeanList);
    }
}
