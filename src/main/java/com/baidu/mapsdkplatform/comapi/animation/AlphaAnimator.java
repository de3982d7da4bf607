/*
 * Fades a map marker by building an Android ObjectAnimator over the marker's "alpha" property from
 * the float values given at construction. The setters only record duration, repeat, interpolator
 * and listener in fields. startAnimation copies them into a new animator and hooks up the
 * listener, and start then runs that animator, so a setting changed after startAnimation waits for
 * the next startAnimation. CompositeAnimator in the same package also calls createAnimator to get
 * a child for its set, without a listener.
 */
package com.baidu.mapsdkplatform.comapi.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.map.Marker;

public class AlphaAnimator extends BaseAnimator {

	/**
	 * Set by startAnimation and cleared by cancel; start and cancel do nothing while it is null.
	 */
	private Animator animator = null;
	private long duration = 0L;
	private Interpolator interpolator = null;
	private Animation.AnimationListener listener = null;
	/**
	 * ValueAnimator.RESTART: each repeat replays from the first value.
	 */
	private int repeatMode = ValueAnimator.RESTART;
	/**
	 * The default 0 plays the values once with no repeats.
	 */
	private int repeatCount = 0;
	
	private float[] values;
	
	/**
	 * The values are the keyframes for ObjectAnimator.ofFloat, e.g. (1f, 0f) animates alpha from 1
	 * down to 0.
	 */
	public AlphaAnimator(float... values) {
	    this.values = values;
	}

	@TargetApi(11)
	ObjectAnimator createAnimator(Marker marker) {
		// ObjectAnimator finds the setter for the property by its name at run time.
		ObjectAnimator animator = ObjectAnimator.ofFloat(marker, "alpha", this.values);
		if (null != animator) {
			animator.setRepeatCount(repeatCount);
			animator.setRepeatMode(getRepeatMode());
			animator.setDuration(duration);
			if (null != interpolator) {
				animator.setInterpolator(interpolator);
			}
		}
		return animator;
	}
	
	@Override
	@TargetApi(11)
	public void start() {
		if (null != animator) {
			animator.start();
		}
	}
	@Override
	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}
	@Override
	public void setDuration(long duration) {
		boolean isDurationLegal = (duration >= 0);
		// A negative duration becomes 0, e.g. -200 gives 0 ms.
		this.duration = isDurationLegal ? duration : 0;
	}
	@Override
	@TargetApi(11)
	protected void attachListener(Animator animator) {
		if (null != animator) {
			// The callbacks read the listener field each time they fire, so a listener set after
			// startAnimation still gets events, and a null field silences them.
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator arg0) {
					if (null != listener) {
						listener.onAnimationCancel();
					}
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (null != listener) {
						listener.onAnimationEnd();
					}
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
					if (null != listener) {
						listener.onAnimationRepeat();
					}
				}

				@Override
				public void onAnimationStart(Animator arg0) {
					if (null != listener) {
						listener.onAnimationStart();
					}
				}});
		}
	}
	@Override
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator; 
	}
	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
		this.listener = listener;
	}
	@Override
	@TargetApi(11)
	public void startAnimation(Marker marker, Animation animation) {
		// The animation argument is not used; each call builds a new animator from the current
		// settings.
		this.animator = createAnimator(marker);
		attachListener(this.animator);
	}
	@Override
	@TargetApi(11)
	public void cancel() {
		if (null != animator) {
			animator.cancel();
			// Dropping the reference means start does nothing until startAnimation runs again.
			animator = null;
		}
	}
	@Override
	public void setRepeatCount(int count) {
		// Zero, a count or ValueAnimator.INFINITE (-1) is taken; other negative counts keep the
		// previous count.
		if (count >= 0 || count == ValueAnimator.INFINITE) {
			this.repeatCount = count;
		}
	}
	public int getRepeatMode() {
		return this.repeatMode;
	}
	@Override
	public void setPlayMode(int playMode) {
	}
}
