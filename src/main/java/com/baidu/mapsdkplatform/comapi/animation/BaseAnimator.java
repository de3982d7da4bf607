package com.baidu.mapsdkplatform.comapi.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.map.Marker;

/**
 * What every marker animator does: take its settings, build its animator on a marker in
 * startAnimation, then start or cancel it; the listener hears the animator's events.
 */
public abstract class BaseAnimator {

	public abstract void start();

	public abstract void setRepeatMode(int repeatMode);

	public abstract void setDuration(long duration);

	protected abstract void attachListener(Animator animator);

	public abstract void setInterpolator(Interpolator interpolator);

	public abstract void setAnimationListener(Animation.AnimationListener listener);

	public abstract void startAnimation(Marker marker, Animation animation);

	public abstract void cancel();

	public abstract void setRepeatCount(int count);

	/**
	 * Only a composite uses it: 0 plays its animations together, 1 one after another.
	 */
	public abstract void setPlayMode(int playMode);
}
