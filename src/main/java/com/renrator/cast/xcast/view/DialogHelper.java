/*
 * Builds an AlertDialog through chained setters that each return this, then shows and dismisses it
 * only while the context is an Activity that is neither finishing nor destroyed. With any other
 * context show does nothing.
 */
package com.renrator.cast.xcast.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

	private AlertDialog.Builder builder;
	private Context context;
	/**
	 * Null until show succeeds; each successful show makes a new dialog from the same builder and
	 * replaces this reference.
	 */
	private AlertDialog dialog;


	public DialogHelper(Context context ) {
		builder = new AlertDialog.Builder(context);
		this.context = context;
	}

	public DialogHelper setLayout(@LayoutRes int layoutRes) {
		builder.setView(layoutRes);
		return this;
	}

	public DialogHelper setTitle(@StringRes  int titleRes) {
		builder.setTitle(titleRes);
		return this;
	}

	public DialogHelper setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId,listener);
		return this;
	}

	public DialogHelper setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId,listener);
		return this;
	}

	public void show() {
		if(context instanceof Activity && !((Activity) context).isFinishing()
				&& !((Activity) context).isDestroyed())
			dialog = builder.show();
	}

	public void dismiss() {
		// The null check makes a dismiss before any show, or after a skipped show, do nothing.
		if(context instanceof Activity && !((Activity) context).isFinishing()
				&& !((Activity) context).isDestroyed() && dialog != null)
			dialog.dismiss();
	}

}
