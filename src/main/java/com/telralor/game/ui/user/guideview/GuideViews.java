/*
 * Helpers for the guide layout: one inflates a component with its margins, the other measures a
 * view's rectangle in window coordinates.
 */
package com.telralor.game.ui.user.guideview;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class GuideViews {

	static View inflateComponent(LayoutInflater inflater, GuideComponent component) {
		View view = component.createView(inflater);
		GuideLayout.LayoutParams params = new GuideLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = component.getRightMargin();
		params.bottomMargin = component.getBottomMargin();
		params.leftMargin = component.getLeftMargin();
		params.topMargin = component.getTopMargin();
		view.setLayoutParams(params);
		return view;
	}

	static Rect getRectInWindow(View target, int offsetX, int offsetY) {

		int[] pos = new int[2];
		target.getLocationInWindow(pos);
		Rect rect = new Rect();
		// Uses the measured size, so the target must already be measured. For example, position
		// (40,300), size 100x50 and offsetY 72 give (40,228,140,278).
		rect.set(pos[0], pos[1], pos[0] + target.getMeasuredWidth(), pos[1]
				+ target.getMeasuredHeight());
		rect.offset(-offsetX, -offsetY);

		return rect;
	}
}
