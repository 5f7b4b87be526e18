/*
 * Renders a marker layout into a bitmap. The constructor inflates icon_marker once and keeps its
 * image and count views. setBackground and makeIcon(String) change those views, and makeIcon()
 * measures, lays out and draws the whole container onto a new transparent ARGB_8888 bitmap. The
 * same container is reused for every icon, so each bitmap shows whatever image, padding and text
 * were set last.
 */
package com.baidu.mapapi.clusterutil.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaro.smart_neimenggu.R;

public class CaiIconGenerator {

    private ViewGroup mContainer;
    /**
     * Quarter-turn count read by makeIcon(); nothing in this class assigns it, so it stays at its
     * default of 0.
     */
    private int mRotation;

    private ImageView iv_pic;
    private TextView tv_num;

    public CaiIconGenerator(Context mContext){
        mContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.icon_marker,null);

        iv_pic = (ImageView) mContainer.findViewById(R.id.iv_pic);
        tv_num = (TextView) mContainer.findViewById(R.id.tv_num);

    }

    public void setBackground(Drawable background) {
        iv_pic.setImageDrawable(background);
        if (background != null) {
            // Set padding for the icon
            Rect rect = new Rect();
            background.getPadding(rect);
            // Copies the drawable's own padding onto the image view, so drawables that declare
            // padding keep their content inset.
            iv_pic.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            // Clears any padding left by an earlier background.
            iv_pic.setPadding(0, 0, 0, 0);
        }
    }

    public Bitmap makeIcon(String text){
        // If the layout has no tv_num view, the text is dropped and only the image is drawn.
        if (tv_num != null){
            tv_num.setText(text);
        }

        return makeIcon();
    }

    public Bitmap makeIcon(){
        // An UNSPECIFIED spec lets the detached container take its natural size, since it has no
        // parent to bound it.
        int measureSpec = View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(measureSpec, measureSpec);

        int measuredWidth = mContainer.getMeasuredWidth();
        int measuredHeight = mContainer.getMeasuredHeight();

        // Layout must follow measure before draw, otherwise the children have no positions and
        // nothing appears.
        mContainer.layout(0, 0, measuredWidth, measuredHeight);

        // mRotation: 0 = 0°, 1 = 90°, 2 = 180°, 3 = 270°
        if (mRotation == 1 || mRotation == 3) {
            // For 90° and 270° the bitmap's sides swap; for example, a 40x60 view gives a 60x40
            // bitmap.
            measuredHeight = mContainer.getMeasuredWidth();
            measuredWidth = mContainer.getMeasuredHeight();
        }
        Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight,
                Bitmap.Config.ARGB_8888);
        r.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(r);
        if (mRotation != 0) {
            if (mRotation == 1) {
                // Shifts right by the bitmap width first, because a 90° turn about the origin
                // would put the content at negative x.
                canvas.translate(measuredWidth, 0);
                canvas.rotate(90);
            } else if (mRotation == 2) {
                canvas.rotate(180, measuredWidth / 2, measuredHeight / 2);
            } else {// 270°
                // Likewise, shifts down by the height so that content turned 270° lands inside the
                // bitmap.
                canvas.translate(0, measuredHeight);
                canvas.rotate(270);
            }
        }
        mContainer.draw(canvas);
        return r;
    }
}
