package com.dralaro.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose top view (list position 0, set by setTopView) grows when the list is pulled down
 * at its top, so a centerCrop picture in it zooms. Letting go after a pull of at least a quarter
 * of the top view's height calls OnRefreshListener.onRefresh(); either way the top view springs
 * back by itself (callers never end the refresh).
 */
public class PullZoomListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mRefreshListener;
    private View mTopView;
    private int mTopHeight;      // measured height of the top view before the pull
    private int mOrigLayoutHeight;
    private float mPull;         // extra height in px
    private float mLastY = -1;

    public PullZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(View topView) {
        mTopView = topView;
        addHeaderView(topView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY < 0) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mTopView != null && mTopView.getLayoutParams() != null && getFirstVisiblePosition() == 0
                        && mTopView.getTop() >= 0 && (dy > 0 || mPull > 0)) {
                    if (mPull == 0) {
                        mTopHeight = mTopView.getHeight();
                        mOrigLayoutHeight = mTopView.getLayoutParams().height;
                    }
                    setPull(Math.max(0, mPull + dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPull > 0) {
                    if (mRefreshListener != null && mPull >= mTopHeight / 4f) {
                        mRefreshListener.onRefresh();
                    }
                    ValueAnimator back = ValueAnimator.ofFloat(mPull, 0).setDuration(200);
                    back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setPull((Float) animation.getAnimatedValue());
                        }
                    });
                    back.start();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setPull(float pull) {
        mPull = pull;
        ViewGroup.LayoutParams lp = mTopView.getLayoutParams();
        lp.height = pull > 0 ? mTopHeight + (int) pull : mOrigLayoutHeight;
        mTopView.setLayoutParams(lp);
    }
}
