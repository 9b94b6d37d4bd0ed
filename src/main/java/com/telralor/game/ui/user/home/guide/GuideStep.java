package com.telralor.game.ui.user.home.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.ui.user.guideview.GuideComponent;
import com.telralor.game.wakuang.R;

/**
 * Base for guide overlays. Subclasses supply the layout and margins. Text set through setText
 * must be set before createView runs.
 */
public abstract class GuideStep implements GuideComponent {
    protected String text;
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(getLayoutRes(), null);
        ((TextView)rootView.findViewById(R.id.tv_first_content)).setText(text);
        return rootView;
    }

    /**
     * Package-private, so only classes in this guide package can implement it.
     */
    abstract int getLayoutRes();
}
