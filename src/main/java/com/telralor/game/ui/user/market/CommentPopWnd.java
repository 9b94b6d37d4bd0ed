/*
 * Shows a popup with an editable text field prefilled with tipText and two buttons. Each button
 * dismisses the popup and then calls the matching OnConfirmListener method, and getTipText reads
 * the field's current text.
 */
package com.telralor.game.ui.user.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telralor.game.ui.component.BasePopupWindow;
import com.telralor.game.wakuang.R;

public class CommentPopWnd extends BasePopupWindow {

	private View popupView = null;
	/**
	 * Labels set before createContentView are held here and applied when the view is built.
	 */
	private String okText;
	private String cancelText;
	private Button okButton;
	private Button cancelButton;
	private OnConfirmListener listener;
	private String tipText;

	public CommentPopWnd(Context context, String tipText, OnConfirmListener listener) {
		super(context);
		this.listener = listener;
		this.tipText = tipText;
	}

	/**
	 * Safe to call before the view exists: the text is stored and applied in createContentView.
	 */
	public void setOkText(String text) {
		this.okText = text;
		setButtonText(okButton, okText);
	}
	
	/**
	 * Uses the same deferral as setOkText.
	 */
	public void setCancelText(String text) {
		this.cancelText = text;
		setButtonText(cancelButton, cancelText);
	}
	
	/**
	 * Null or empty text is ignored, so a label cannot be set blank and the layout's own label
	 * stays.
	 */
	private void setButtonText(Button button, String text) {
		if (button != null && text != null && text.length() > 0) {
			button.setText(text);
		}
	}
	
	/**
	 * Only usable after createContentView has run; popupView is null before that. Surrounding
	 * whitespace is trimmed.
	 */
	public String getTipText() {
		return ((EditText)this.popupView.findViewById(R.id.confirm_tip)).getText().toString().trim();
	}
	
	@Override
	protected View createContentView(LayoutInflater inflater) {
		this.popupView = inflater.inflate(R.layout.coin_replay_comment_popwnd, null,false);

		okButton = (Button)this.popupView.findViewById(R.id.confirm_ok);
		cancelButton = (Button)this.popupView.findViewById(R.id.confirm_cancel);
		((EditText)this.popupView.findViewById(R.id.confirm_tip)).setText(tipText);
		
		setButtonText(okButton, okText);
		setButtonText(cancelButton, cancelText);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dismiss() runs before the callback on both buttons.
				dismiss();
				// A null listener is allowed; the popup still closes.
				if (CommentPopWnd.this.listener != null) {
					CommentPopWnd.this.listener.onConfirm();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (CommentPopWnd.this.listener != null) {
					CommentPopWnd.this.listener.onCancel();
				}
			}
		});
		
		return this.popupView;
	}

	public interface OnConfirmListener {
		public abstract void onConfirm();
		public abstract void onCancel();
	}

}
