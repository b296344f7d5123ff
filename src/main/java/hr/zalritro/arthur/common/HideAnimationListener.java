/*
 * Animation listener for ArthurWebView that ignores start and repeat and acts only when the
 * animation it is attached to ends.
 */
package hr.zalritro.arthur.common;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the owner's web view once its fade-out has run.
 */
class HideAnimationListener implements Animation.AnimationListener {
    final private ArthurWebView mOwner;

    HideAnimationListener(ArthurWebView owner) {
        mOwner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE frees the view's layout space as well; ArthurWebViewCore.setBounds makes the view
        // visible again.
        mOwner.mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
