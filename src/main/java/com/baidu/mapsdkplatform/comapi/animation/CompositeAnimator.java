/*
 * Combines several marker animations into one Android AnimatorSet. addAnimation collects Animation
 * objects. startAnimation turns each one into a child ObjectAnimator through the createAnimator of
 * the matching single animator, applies the duration and interpolator for the whole set, arranges
 * the children by play mode and attaches the listener to the set alone. start then runs the set,
 * and cancel stops it and drops it. Each child keeps the repeat count, repeat mode, duration and
 * interpolator recorded on its own animator, except where the set's duration or interpolator
 * overrides them.
 */
package com.baidu.mapsdkplatform.comapi.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

import com.baidu.mapapi.animation.AlphaAnimation;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.RotateAnimation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.animation.SingleScaleAnimation;
import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;

public class CompositeAnimator extends BaseAnimator {

	private AnimatorSet animatorSet = null;
	private long duration = 0L;
	private Interpolator interpolator = null;
	private Animation.AnimationListener listener = null;
	// 0: play all together, 1: play one after another
	private int playMode = 0;
	/**
	 * In mode 1 the children play in insertion order.
	 */
	private ArrayList<Animation> animations = new ArrayList<Animation>();

	@TargetApi(11)
	private ObjectAnimator createChildAnimator(Marker marker, Animation ani) {
		ObjectAnimator animator = null;
		if (!(ani instanceof AlphaAnimation)) {
			if (!(ani instanceof RotateAnimation)) {
				if (!(ani instanceof Transformation)) {
					if (!(ani instanceof ScaleAnimation)) {	
						if (ani instanceof SingleScaleAnimation) {
							animator = ((SingleScaleAnimator) ani.bdAnimation).createAnimator(marker);
						}
					}else{
						animator = ((ScaleAnimator) ani.bdAnimation).createAnimator(marker);
					}
				}else{
					animator = ((TransformationAnimator) ani.bdAnimation).createAnimator(marker);
				}
			}else{
				animator = ((RotateAnimator) ani.bdAnimation).createAnimator(marker);
			}
		}else{
			animator = ((AlphaAnimator) ani.bdAnimation).createAnimator(marker);
		}
		return animator;
	}
	
	@Override
	@TargetApi(11)
	public void start() {
		if (null != animatorSet) {
			animatorSet.start();
		}
	}
	/**
	 * The set keeps no repeat mode; repeats come only from each child's own animator settings.
	 */
	@Override
	public void setRepeatMode(int repeatMode) {
		
	}
	@Override
	public void setDuration(long duration) {
		boolean isDurationLegal = (duration >= 0);
		this.duration = isDurationLegal ? duration : 0;
	}
	@Override
	@TargetApi(11)
	protected void attachListener(Animator animator) {
		if (null != animator) {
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
	
	public void addAnimation(Animation animation) {
        // contains uses equals, so adding the same animation twice keeps one entry; a null entry
        // can be stored but is skipped when the set is built.
        if (!animations.contains(animation)) {
            animations.add(animation);
        }
    }
	
	@Override
	@TargetApi(11)
	public void startAnimation(Marker marker, Animation animation) {
		// A new set on each call, so animations added since the last call are included and the old
		// set is no longer started by start.
		this.animatorSet = new AnimatorSet();
		ArrayList<Animation> anis = animations;
		ArrayList<Animator> animators = new ArrayList<Animator>();
		animators.clear();
		for (int i = 0; i < anis.size(); i++) {
			Animation ani = anis.get(i);
			if (null == ani) {
				continue;
			}
			ObjectAnimator animator = createChildAnimator(marker, ani);
			if (null != animator) {
				animators.add(animator);
			}
		}
		// A duration of 0 (the default, or a negative value that was clamped) leaves each child's
		// own duration; any other value is applied by AnimatorSet to every child.
		if (duration != 0L) {
			this.animatorSet.setDuration(duration);
		}
		// AnimatorSet passes this interpolator on to each child and replaces the child's own
		// interpolator.
		if (null != interpolator) {
			this.animatorSet.setInterpolator(interpolator);
		}
		// With no children the set stays empty, and a play mode other than 0 or 1 also adds none.
		if (animators.size() != 0) {
			if (playMode == 0) {
				this.animatorSet.playTogether(animators);
			}else if (playMode == 1) {
				this.animatorSet.playSequentially(animators);
			}
		}
		// Only the set gets the listener, so events describe the whole group rather than each
		// child.
		attachListener(this.animatorSet);
	}
	@Override
	@TargetApi(11)
	public void cancel() {
		if (null != animatorSet) {
			animatorSet.cancel();
			animatorSet = null;
		}
	}
	
	/**
	 * Ignored: the set has no repeat count of its own here.
	 */
	@Override
	public void setRepeatCount(int count) {
		
	}
	
	@Override
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}
}
