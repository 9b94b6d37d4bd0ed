/*
 * Declares the contract a guide overlay piece fulfils: it supplies its own view and four margins,
 * alongside shared gravity, shape and tip constants.
 */
package com.telralor.game.ui.user.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Describes a component of a guide view.
 */
public interface GuideComponent {

	int GRAVITY_CENTER = 16;
	int GRAVITY_TOP = 48;
	int GRAVITY_BOTTOM = 32;

	int SHAPE_CIRCLE = 1;
	int SHAPE_RECTANGLE = 3;
	int SHAPE_OVAL = 4;
	int SHAPE_ROUND_RECT = 2;

	int ALIGN_EDGE = 5;

	int TIP_NONE = 0;
	int TIP_DEFAULT = 1;

	View createView(LayoutInflater inflater);


	int getLeftMargin();
	int getTopMargin();
	int getRightMargin();
	int getBottomMargin();
}
