/*
 * Modal waiting dialog with one line of text. setRoundName stores the text, and onCreate applies
 * it once the layout's TextView exists, so the text can be set before or after creation. Touches
 * outside never cancel it; the back key dismisses it.
 */
package com.garralia.nathan.android_browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;

public class WaitingDialog extends Dialog {

	public TextView txtView;

	private String text;

	public WaitingDialog(Context context) {
		super(context, R.style.WaitingDialog);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(keylistener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_waiting_dialog);
		txtView = (TextView) this.findViewById(R.id.text_waiting_dialog);
		txtView.setText(text);
	}

	public void setRoundName(String name) {
		text = name;
		if (txtView != null) {
			txtView.setText(name);
		}
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// A repeat count of 0 limits this to the first press, and returning true consumes the
			// key.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				dismiss();
				return true;
			}
			return false;
		}
	};
}
