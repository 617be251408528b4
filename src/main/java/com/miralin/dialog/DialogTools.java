/*
 * Builds a non-cancellable ProgressDialog whose show() starts a thread that dismisses it after the
 * given number of seconds when that number is positive; the caller chooses whether it is shown at
 * once.
 */
package com.miralin.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogTools {
	
	public static ProgressDialog showProgressDialog(Context c,String title,String message,int second,boolean show){
		final ProgressDialog proDia = new ProgressDialog(c) {
			public void show() {
				super.show();
				if (second > 0) {
					final ProgressDialog dialog = this;
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(second * 1000);
							} catch (Exception e) {
							} finally {
								// Dismissing in finally closes the dialog even if the sleep is
								// interrupted.
								dialog.dismiss();
							}
						}
					}.start();
				}
			}
		};
		try {
			proDia.setCanceledOnTouchOutside(false);
			proDia.setCancelable(false);
			proDia.setTitle(title);
			proDia.setMessage(message);
			if(show){
				proDia.show();
			}
		} catch (Exception e1) {
			// If setup or show throws, the dialog is dismissed and still returned.
			proDia.dismiss();
		}
		return proDia;
	}
}
