package com.dralaro.style;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dralaro.smart_neimenggu.R;

/**
 * Base of the app's screens. onCreate sets mContext, then calls setContentView(layoutResID()),
 * findView() and init() in that order.
 * The int extra "animType" picks the transition used on start and on finish:
 * 2 = up from the bottom, down on finish; anything else (4, or absent) = in from the right,
 * out to the right on finish.
 */
public abstract class StyleAnimActivity extends FragmentActivity implements View.OnClickListener {
	public static final int ANIM_BOTTOM = 2;

	protected Context mContext;
	private int animType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		animType = getIntent().getIntExtra("animType", 0);
		if (animType == ANIM_BOTTOM) {
			overridePendingTransition(R.anim.translate_shang, 0);
		} else {
			overridePendingTransition(R.anim.activity_enter_left, 0);
		}
		setContentView(layoutResID());
		findView();
		init();
	}

	@Override
	public void finish() {
		super.finish();
		// 子类可在 finish() 之后再调用 overridePendingTransition 覆盖这里的动画
		if (animType == ANIM_BOTTOM) {
			overridePendingTransition(0, R.anim.translate_xia);
		} else {
			overridePendingTransition(0, R.anim.activity_exit_right);
		}
	}

	/** The layout set as content view. */
	public abstract int layoutResID();

	/** Looks up the views; runs before init(). */
	public abstract void findView();

	public abstract void init();
}
