package com.baidu.mapapi.animation;

import com.baidu.mapsdkplatform.comapi.animation.BaseAnimator;

/**
 * Plain stand-in for the map SDK's marker animation: it only carries the animator that does the
 * work, and the listener type the animators report to.
 */
public abstract class Animation {

    public BaseAnimator bdAnimation;

    public interface AnimationListener {

        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
