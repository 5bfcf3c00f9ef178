package com.dalbelio.Utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * The load bar: the bar image clipped to the part done, with the divider at its edge. While the
 * state is INFINITY the bar can run an endless fill; in CONTROLL it shows the percent it is given.
 */
public class ClippingImageView extends View {

	public enum ProgressState {
		INFINITY,
		CONTROLL
	}

	/**
	 * One full sweep from empty to full takes 1.5 s and then repeats.
	 */
	private static final long INFINITY_PERIOD_MS = 1500;

	private Bitmap mBar = null;
	private Bitmap mDivider = null;
	private ProgressState mState = ProgressState.CONTROLL;
	float mPercent = 0f;
	ValueAnimator mAnimator = null;
	private final Rect mDst = new Rect();

	public ClippingImageView(Context context) {
		super(context);
	}

	public void setImage(Bitmap bar, Bitmap divider) {
		mBar = bar;
		mDivider = divider;
		invalidate();
	}

	/**
	 * Leaving INFINITY cancels a running fill; entering it starts nothing until playInfinity.
	 */
	public void changeStateProgress(ProgressState state) {
		mState = state;
		if (state != ProgressState.INFINITY) {
			stop();
		}
	}

	public ProgressState getStateProgress() {
		return mState;
	}

	public void playInfinity() {
		// The old animator is cancelled first, so two animators never both write mPercent.
		stop();
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(INFINITY_PERIOD_MS);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPercent = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	public void stop() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	/** Percent from 0 to 1; more shows the whole bar. No named progress frames exist, so status is unused. */
	public void setPercent(float percent, String status) {
		// Clamped: 1.3 shows the full bar and -0.2 an empty one.
		mPercent = Math.max(0f, Math.min(1f, percent));
		invalidate();
	}

	public void Destroy() {
		stop();
		mBar = null;
		mDivider = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBar == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// For example, width 400 at 0.25 clips the bar at 100 px.
		int edge = (int) (width * mPercent);
		canvas.save();
		canvas.clipRect(0, 0, edge, height);
		mDst.set(0, 0, width, height);
		canvas.drawBitmap(mBar, null, mDst, null);
		canvas.restore();
		if (mDivider != null) {
			// The divider is scaled to the view height with its aspect kept: 20x40 at height 80 is
			// 40 wide, so half is 20 and it spans edge-20 to edge+20.
			int half = mDivider.getWidth() * height / mDivider.getHeight() / 2;
			mDst.set(edge - half, 0, edge + half, height);
			canvas.drawBitmap(mDivider, null, mDst, null);
		}
	}
}
