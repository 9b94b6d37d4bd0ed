/*
 * Collects the settings for one guide into a Configuration and a list of steps; build then hands
 * both, plus the listener, to a new GuideController. The setters that return this can be chained,
 * while setListener and addStep return nothing. The controller receives the builder's own
 * Configuration instance, not a copy made here, so set everything before calling build.
 */
package com.telralor.game.ui.user.guideview;

import android.view.View;

import java.util.ArrayList;

/**
 * Builds the guide overlay for one target view: the mask's alpha, the hole's shape, corner and
 * padding around the target, the steps shown beside it, and the listener.
 */
public class GuideViewBuilder {
    private final Configuration configuration = new Configuration();
    private final ArrayList<GuideComponent> steps = new ArrayList<GuideComponent>();
    private GuideListener listener;

    /**
     * The view that the hole is cut over and that the steps are placed beside.
     */
    public GuideViewBuilder setTargetView(View target) {
        configuration.anchorView = target;
        // Only the view and its id are recorded; the view's position is not read here.
        configuration.highlightViewId = target.getId();
        return this;
    }

    public GuideViewBuilder setAlpha(int alpha) {
        configuration.maskAlpha = alpha;
        return this;
    }

    public GuideViewBuilder setHighlightStyle(int shape) {
        configuration.highlightShape = shape;
        return this;
    }

    public GuideViewBuilder setHighlightCorner(int corner) {
        configuration.highlightCorner = corner;
        return this;
    }

    public GuideViewBuilder setHighlightPaddingLeft(int padding) {
        configuration.offsetLeft = padding;
        return this;
    }

    public GuideViewBuilder setHighlightPaddingTop(int padding) {
        configuration.offsetTop = padding;
        return this;
    }

    public GuideViewBuilder setHighlightPaddingRight(int padding) {
        configuration.offsetRight = padding;
        return this;
    }

    public GuideViewBuilder setHighlightPaddingBottom(int padding) {
        configuration.offsetBottom = padding;
        return this;
    }

    /**
     * With a transparent overlay nothing is dimmed and only the steps show.
     */
    public GuideViewBuilder setOverlayTarget(boolean transparent) {
        configuration.transparentBackground = transparent;
        return this;
    }

    /**
     * With outside touches on, taps pass through the overlay to the screen.
     */
    public GuideViewBuilder setOutsideTouchable(boolean touchable) {
        configuration.clickThrough = touchable;
        return this;
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public void addStep(GuideComponent step) {
        // Steps are kept in the order they are added.
        steps.add(step);
    }

    public GuideController build() {
        GuideController controller = new GuideController();
        controller.setConfiguration(configuration);
        // Steps are copied into a new array, so steps added after build do not reach this
        // controller.
        controller.setComponents(steps.toArray(new GuideComponent[steps.size()]));
        // The listener stays null when setListener was never called.
        controller.setListener(listener);
        return controller;
    }

    public interface GuideListener {
        void onShown();

        void onDismiss();
    }
}
