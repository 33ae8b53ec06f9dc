/*
 * A modal progress dialog for a pending payment order that ignores back presses and outside
 * touches, so its only exit is a cancel button or an explicit dismiss call. Each time the dialog
 * appears, onShow hides the button and queues message 1001 on cancelHandler with a five second
 * delay. When that message arrives, handleMessage makes the button visible. removeMsg lets a
 * caller withdraw the queued message before it fires.
 */
package com.brilavan.pay.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.libPay.WeChat.R;
import com.brilavan.core.common.utils.LogUtil;

public class OrderProgressDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener {

	private Button cancelButton;

	public OrderProgressDialog(Context context) {
		this(context, R.style.PayDialogStyle);
	}

	public OrderProgressDialog(Context context, int theme) {
		super(context, theme);
		// Outside touches are ignored and onBackPressed is a no-op, so only the cancel button or
		// code can close the dialog.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.pay_progress_dialog_layout);
		cancelButton = (Button) findViewById(R.id.pay_progress_cancel);
		cancelButton.setOnClickListener(this);

		// Registering here means every show, including a show after an earlier dismiss, hides the
		// button again and restarts the delay.
		setOnShowListener(this);
		getWindow().setGravity(Gravity.CENTER);

	}

	private void scheduleShowCancelBtn() {
		LogUtil.d("pay-wechat", "send cancel btn");
		Message msg = new Message();
		msg.what = 1001;
		// The 5000 ms delay is what keeps the button hidden at first. Code 1001 must match the
		// case in handleMessage and the value a caller passes to removeMsg.
		cancelHandler.sendMessageDelayed(msg, 5000);
	}

	@Override
	public void dismiss() {

		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Returning without calling super swallows the back key, which would otherwise cancel the
		// dialog.
		return;
	}

	@Override
	public void onClick(View v) {

		if (v == null) {
			return;
		}

		if (v.getId() == R.id.pay_progress_cancel) {
			dismiss();
		}

	};

	@Override
	public void onShow(DialogInterface dialog) {
		setCancelBtnVisibility(View.GONE);
		scheduleShowCancelBtn();
	}

	@SuppressLint("HandlerLeak")
	private Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg == null) {
				return;
			}

			int what = msg.what;
			switch (what) {
			case 1001:
				// The isShown check skips the call when the button is already on screen, so a
				// second queued 1001 changes nothing.
				if (cancelButton != null && !cancelButton.isShown()) {
					LogUtil.d("pay-wechat", "show cancel btn");
					setCancelBtnVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	public void removeMsg(int what) {
		if (cancelHandler != null) {
			LogUtil.d("pay-wechat", "remove cancel btn");
			// Only messages still queued with this code are dropped, so a button that is already
			// visible stays visible.
			cancelHandler.removeMessages(what);
		}
	}

	public void setCancelBtnVisibility(int visibility) {
		if (cancelButton != null) {
			cancelButton.setVisibility(visibility);
		}
	}
}
