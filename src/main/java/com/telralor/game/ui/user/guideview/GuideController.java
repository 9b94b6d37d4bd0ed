/*
 * Builds and manages one guide overlay. On the first show, createGuideView turns the Configuration
 * and components into a GuideLayout, measures the anchor and highlight views against the status
 * bar height, and attaches the layout to the activity's content view. After the optional enter
 * animation, the listener's onShown runs. dismiss detaches the layout, after any exit animation,
 * then calls onDismiss, and reset clears every reference. setConfiguration and setComponents must
 * therefore be called again before the next show.
 */
package com.telralor.game.ui.user.guideview;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

public class GuideController implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Created lazily on the first show and set back to null by reset.
	 */
	private GuideLayout guideView;
	private GuideComponent[] components;
	private Configuration configuration;
	/**
	 * Read only inside createGuideView, so it must be set before the first show.
	 */
	private boolean fitStatusBar = true;
	private GuideViewBuilder.GuideListener listener;

	GuideController() {

	}

	void setConfiguration(Configuration config) {
		configuration = config;
	}

	void setComponents(GuideComponent[] components) {
		this.components = components;
	}

	void setListener(GuideViewBuilder.GuideListener listener) {
		this.listener = listener;
	}

	/**
	 * Show guide view
	 */
	public void show(Activity activity) {

		if (guideView == null) {
			guideView = createGuideView(activity);
		}

		ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
		// A layout that is already attached is left alone, and onShown is not called a second
		// time.
		if (guideView.getParent() == null) {
			decorView.addView(guideView);
			// With an enter animation, onShown waits until the animation ends. Without one, it
			// runs immediately.
			if (configuration.enterAnimation != View.NO_ID) {

				Animation enterAnimation = AnimationUtils.loadAnimation(activity,
						configuration.enterAnimation);
				assert enterAnimation != null;
				enterAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (listener != null) {
							listener.onShown();
						}

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				guideView.startAnimation(enterAnimation);
			} else {
				if (listener != null) {
					listener.onShown();
				}
			}
		}
	}

	/**
	 * Dismiss guide view
	 */
	public void dismiss() {
		if (guideView != null) {
			final ViewGroup parent = (ViewGroup) guideView.getParent();
			// A layout that was never attached, or is already removed, makes dismiss a no-op.
			if (parent != null) {

				if (configuration.exitAnimation != View.NO_ID) {
					Context context = guideView.getContext();
					assert context != null;
					Animation exitAnimation = AnimationUtils.loadAnimation(context,
							configuration.exitAnimation);
					assert exitAnimation != null;
					exitAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Removal waits for the exit animation to end, so the animation plays
							// on a view that is still attached.
							parent.removeView(guideView);

							if (listener != null) {
								listener.onDismiss();
							}

							// reset runs after onDismiss because it sets listener to null.
							reset();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					guideView.startAnimation(exitAnimation);
				} else {
					parent.removeView(guideView);
					if (listener != null) {
						listener.onDismiss();
					}
					reset();
				}
			}
		}
	}

	public void setFitStatusBar(boolean fitStatusBar) {
		this.fitStatusBar = fitStatusBar;
	}

	public void setCancelable(boolean cancelable) {
		// Writes straight into configuration, which is null after reset, so this needs a
		// configuration that is still set.
		configuration.dismissOnBack = cancelable;
	}

	private GuideLayout createGuideView(Activity activity) {

		ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);

		GuideLayout guideView = new GuideLayout(activity);
		guideView.setMaskColor(activity.getResources().getColor(configuration.maskColor));
        guideView.setMaskAlpha(configuration.maskAlpha);
		guideView.setTipGravity(configuration.tipGravity);
		guideView.setOffsetLeft(configuration.offsetLeft);
		guideView.setOffsetTop(configuration.offsetTop);
		guideView.setOffsetRight(configuration.offsetRight);
		guideView.setOffsetBottom(configuration.offsetBottom);
		guideView.setHighlightShape(configuration.highlightShape);
		guideView.setHighlightCorner(configuration.highlightCorner);
		guideView.setTipMargin(configuration.tipMargin);
        guideView.setTransparentBackground(configuration.transparentBackground);
		// The key listener lets onKey handle the back key while the layout is focused.
		guideView.setOnKeyListener(this);

		// Use the content view's top as status bar height; if it is 0, read the
		// system status bar height instead.
		int statusHeight = 0;

		int[] point = new int[2];
		// The content view's y position in the window is taken as the status bar height. For
		// example, content starting 72px down gives statusHeight 72.
		decorView.getLocationInWindow(point);
		statusHeight = point[1];

		// A height of 0 with fitStatusBar set falls back to the platform's internal
		// status_bar_height dimension. If any of the caught exceptions occurs, the height stays 0.
		if (fitStatusBar && statusHeight == 0 ) {
			try {
				Class c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int heightResId = Integer.parseInt(field.get(obj).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(heightResId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}

        // An explicit anchorView takes priority over looking up tipViewId.
        if (configuration.anchorView != null) {
            guideView.setAnchorRect(GuideViews.getRectInWindow(configuration.anchorView, 0, statusHeight));
        } else {
            View anchor = activity.findViewById(configuration.tipViewId);
            if (anchor != null) {
                guideView.setAnchorRect(GuideViews.getRectInWindow(anchor, 0, statusHeight));
            }
        }

	    // When no view has highlightViewId, no highlight rect is set.
	    View highlight = activity.findViewById(configuration.highlightViewId);
        if (highlight != null) {
            guideView.setHighlightRect(GuideViews.getRectInWindow(highlight, 0, statusHeight));
        }

		// With clickThrough, the mask is not clickable and gets no listener, so a tap never
		// dismisses it.
		if (configuration.clickThrough) {
			guideView.setClickable(false);
		} else {
			guideView.setOnClickListener(this);
		}

		// Components are added in array order, each sized and margined by
		// GuideViews.inflateComponent.
		for (GuideComponent component : components) {
			guideView.addView(GuideViews.inflateComponent(activity.getLayoutInflater(), component));
		}

		return guideView;
	}

	private void reset() {
		configuration = null;
		components = null;
		listener = null;
		// Child views are removed before the layout reference is dropped.
		guideView.removeAllViews();
		guideView = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// true is returned only for a back-key ACTION_UP while dismissOnBack is set. For example,
		// the ACTION_DOWN of the same press returns false.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP
					&& configuration != null && configuration.dismissOnBack) { // dismiss if needed
				dismiss();
			} else {
				result = false;
			}
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onClick(View v) {

		// A tap on the mask dismisses under the same dismissOnBack flag as the back key.
		if (configuration != null && configuration.dismissOnBack) { // dismiss if needed
			dismiss();
		}
	}
}
