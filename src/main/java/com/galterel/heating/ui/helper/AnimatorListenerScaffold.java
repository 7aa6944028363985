package com.galterel.heating.ui.helper;

import android.animation.Animator;

/**
 * Empty {@link Animator.AnimatorListener}; subclasses override only the callbacks they need.
 */
public class AnimatorListenerScaffold implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }
}
