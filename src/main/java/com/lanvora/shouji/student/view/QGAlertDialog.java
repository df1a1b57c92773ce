/*
 * Builder-style wrapper around a Dialog using the alertdialog style. The setters only store the
 * title, message, button labels and listeners and return this for chaining. show() builds the
 * content view from those stored values at that moment: a two-button layout when both labels are
 * set, otherwise the one-button layout. Setters must therefore run before show(true); show(false)
 * reuses whatever view the constructor or an earlier build produced. The two-button layout also
 * has a close icon, which this class handles through its own onClick.
 */
package com.lanvora.shouji.student.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvora.shouji.student.R;

public class QGAlertDialog implements View.OnClickListener {

	private Dialog dialog;
	private Context mContext;
	private String title;
	private String message;
	private String ok;
	private String cancel;
	private OnClickListener okListener;
	private OnClickListener cancelListener;
	private OnClickListener messageListener;
	private ViewGroup mContent;
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Type value that makes the second constructor build the two-button layout; any other value
	 * falls back to initView.
	 */
	public static final int LEFT_AND_RIGHT_CODE = 2;
	ImageView close;
	
	public QGAlertDialog(Context context) {
		this.mContext = context;
		dialog = new Dialog(mContext, R.style.alertdialog);
		initView();
	}

	public QGAlertDialog(Context context, int type) {
		this.mContext = context;
		dialog = new Dialog(mContext, R.style.alertdialog);
		switch (type) {
		case LEFT_AND_RIGHT_CODE:
			// Built before any setter can run, so both button labels are null here and the title
			// and message views are hidden; show(false) displays exactly this view.
			showLeftRightView();
			break;
		default:
			initView();
		}
	}

	public QGAlertDialog setTitle(int resId) {
		this.title = mContext.getResources().getString(resId);
		return this;
	}

	public QGAlertDialog setTitle(String title) {
		this.title = title;
		return this;
	}

	public QGAlertDialog setMessage(int resId) {
		this.message = mContext.getResources().getString(resId);
		return this;
	}

	public QGAlertDialog setMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * The message listener is wired only in the two-button layout; the one-button layout never
	 * attaches it.
	 */
	public QGAlertDialog setMessage(String message, OnClickListener listener) {
		this.message = message;
		this.messageListener = listener;
		return this;
	}

	public QGAlertDialog setOkButton(int resId, OnClickListener listener) {
		this.ok = mContext.getResources().getString(resId);
		this.okListener = listener;
		return this;
	}

	public QGAlertDialog setOkButton(String ok, OnClickListener listener) {
		this.ok = ok;
		this.okListener = listener;
		return this;
	}

	public QGAlertDialog setCancelButton(int resId, OnClickListener listener) {
		this.cancel = mContext.getResources().getString(resId);
		this.cancelListener = listener;
		return this;
	}

	public QGAlertDialog setCancelButton(String cancel, OnClickListener listener) {
		this.cancel = cancel;
		this.cancelListener = listener;
		return this;
	}

	public QGAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.dismissListener = listener;
		return this;
	}

	public void show() {
		show(true);
	}

	/**
	 * True rebuilds mContent from the current fields, so values set since construction take
	 * effect; false keeps the existing mContent unchanged.
	 */
	public void show(boolean isInitView) {
		if (isInitView) {
			initView();
		}
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		// Called before setContentView because Android accepts window features only before content
		// is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mContent);
		dialog.show();
	}

	private void initView() {
		if (dialog == null) {
			return;
		}
		// Both labels give two buttons; only one label gives the one-button layout showing that
		// label; no labels give the one-button layout with its button left as the layout defines
		// it.
		if (ok != null && cancel != null) {
			showLeftRightView();
		} else if (ok != null) {
			mContent = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_alert_dialog_one_button, null);
			setTitleAndMessage();
			Button button = (Button) mContent.findViewById(R.id.button1);
			button.setText(ok);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (okListener != null) {
						okListener.OnClick();
					}
					// Dismissed after the listener runs, so the callback still sees the dialog
					// showing.
					dialog.dismiss();
				}
			});
		} else if (cancel != null) {
			mContent = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_alert_dialog_one_button, null);
			setTitleAndMessage();
			Button button = (Button) mContent.findViewById(R.id.button1);
			button.setText(cancel);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cancelListener != null) {
						cancelListener.OnClick();
					}
					dialog.dismiss();
				}
			});
		} else {
			mContent = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_alert_dialog_one_button, null);
			// No click handler is set here, so the button does whatever the layout gives it.
			setTitleAndMessage();
		}
	}

	/**
	 * Fills both buttons even when a label is null, in which case setText(null) leaves that button
	 * blank.
	 */
	public void showLeftRightView() {
		mContent = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.layout_alert_dialog_two_button, null);
		setTitleAndMessage();
		Button button1 = (Button) mContent.findViewById(R.id.button1);
		button1.setText(ok);
		close=(ImageView) mContent.findViewById(R.id.close);
		// Routes the close icon to this class's onClick, which dismisses the dialog.
		close.setOnClickListener(this);
		mContent.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (messageListener != null) {
					messageListener.OnClick();
				}
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (okListener != null) {
					okListener.OnClick();
				}
				dialog.dismiss();
			}
		});

		Button button2 = (Button) mContent.findViewById(R.id.button2);
		button2.setText(cancel);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.OnClick();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requires mContent from one of the builders; a null title or message hides its view instead
	 * of showing empty text.
	 */
	public void setTitleAndMessage() {
		if (mContent == null) {
			return;
		}
		if (title != null) {
			((TextView) mContent.findViewById(R.id.title)).setText(title);
		} else {
			mContent.findViewById(R.id.title).setVisibility(View.GONE);
		}
		if (message != null) {
			((TextView) mContent.findViewById(R.id.message)).setText(message);
		} else {
			mContent.findViewById(R.id.message).setVisibility(View.GONE);
		}
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		if (dialog != null) {
			dialog.setOnKeyListener(onKeyListener);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancel);
		}
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Argument-free callback for the dialog's buttons and message, separate from
	 * View.OnClickListener.
	 */
	public static interface OnClickListener {
		public void OnClick();
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is handled; clicks on other views that reach here do nothing.
		switch (v.getId()) {
		case R.id.close:
			dismissDialog();
			break;
		}
	}

}
