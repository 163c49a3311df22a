/*
 * Smooths orientation readings before passing them to onOrientationChangedWithFilter, a no-op hook
 * that subclasses override. The nested filter remembers the last reading and the direction of
 * travel. A step that continues that direction passes through at any size, while a step that
 * starts or reverses motion passes only if it is larger than the threshold. enable resets the
 * filter.
 */
package com.teltario.livewallpaper.asusdayscene.listener;

import android.content.Context;
import android.view.OrientationEventListener;

public class MyGSensorListener extends OrientationEventListener {

	public static class GSensorJitterFilter {
		private int mJitterThreshold = 1;
		private int mTurn = 0; // -1: --, 0: -/+, 1: +
		private int mLastOrientation = -1;
		private int mCurOrientation = -1;

		/**
		 * Signed shortest turn from 'from' to 'to', in (-180, 180]. For example, 10 from 350 gives
		 * 20, 350 from 10 gives -20, and equal angles give 0.
		 */
		static final int getCircleDegreeDiffer(int to, int from) {
			int diff = to - from;

			diff = diff % 360;
			diff = diff <= 0 ? diff + 360 : diff;
			diff = diff > 180 ? diff - 360 : diff;

			return diff;
		}

		GSensorJitterFilter() {}

		GSensorJitterFilter(int jitterThreshold) {
			mJitterThreshold = jitterThreshold;
		}

		public int watch(int orientation) {
			// An unknown orientation clears the direction and returns -1 until a new reading is
			// accepted. The last raw reading is kept.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
				reset();
				return mCurOrientation;
			}

			int step = getCircleDegreeDiffer(orientation, mLastOrientation);
			mLastOrientation = orientation;
			boolean isjitter = (step >= -mJitterThreshold) && (step <= mJitterThreshold);

			switch (mTurn) {
			case -1:
				if (step < 0) {
					mCurOrientation = orientation;
				} else if (step > 0) {
					if (!isjitter) {
						mCurOrientation = orientation;
					}
					mTurn = 1;
				} else {
					mTurn = 0;
				}
				break;
			case 0:
				// From rest with threshold 1, readings of 90 then 91 leave the output unchanged
				// but record upward motion, so a following 92 is accepted.
				if (step > 0) {
					if (!isjitter) {
						mCurOrientation = orientation;
					}
					mTurn = 1;
				} else if (step < 0) {
					if (!isjitter) {
						mCurOrientation = orientation;
					}
					mTurn = -1;
				} else {
					mCurOrientation = orientation;
				}
				break;
			case 1:
				if (step > 0) {
					mCurOrientation = orientation;
				} else if (step < 0) {
					if (!isjitter) {
						mCurOrientation = orientation;
					}
					mTurn = -1;
				} else {
					mTurn = 0;
				}
				break;
			}

			return mCurOrientation;
		}

		public void reset() {
			mCurOrientation = -1;
			mTurn = 0;
		}
	}

	private GSensorJitterFilter mGSensorNoiseFilter = new GSensorJitterFilter(1);

	public MyGSensorListener(Context context) {
		super(context);
	}

	public MyGSensorListener(Context context, int rate) {
		super(context, rate);
	}

	public void onOrientationChangedWithFilter(int orientation) {}

	@Override
	public void onOrientationChanged(int orientation) {
		onOrientationChangedWithFilter(mGSensorNoiseFilter.watch(orientation));
	}

	@Override
	public void enable() {
		super.enable();
		mGSensorNoiseFilter.reset();
	}

	@Override
	public void disable() {
		super.disable();
	}

}
