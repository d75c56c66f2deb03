/*
 * Turns vertical drags on a view into local broadcasts of the given action with an "isUp" flag. A
 * broadcast goes out only when the direction flips after more than 30 pixels of travel. The first
 * move after a press sets the reference point, and each flip moves that point to the current
 * position.
 */
package com.ralroren.babamaipatient.listener;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.ULog;

public class TitleChangedListener implements View.OnTouchListener {
	private boolean isUp;
	private float preY;
	private LocalBroadcastManager lbm;
	private boolean newTrip;
	private String action;

	public TitleChangedListener(String action) {
		lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
		newTrip = true;
		this.action = action;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			newTrip = true;
			break;
		case MotionEvent.ACTION_UP:
			newTrip = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with preY at 500, moving to 460 is 40 up, so isUp becomes true and preY
			// 460. Moving back to 480 is only 20 down, so nothing is sent.
			if (newTrip) {
				preY = event.getY();
				newTrip = false;
			} else {
				if (preY > event.getY()) {
					if (!isUp) {
						if (preY - event.getY() > 30) {
							isUp = true;
							preY = event.getY();
							ULog.e("setOnTouchListener","上拉");
							Intent intent = new Intent();
							intent.setAction(action);
							intent.putExtra("isUp", isUp);
							lbm.sendBroadcast(intent);
						}
					}

				} else {
					if (isUp) {
						if (event.getY() - preY > 30) {
							isUp = false;
							preY = event.getY();
							ULog.e("setOnTouchListener","下拉");
							Intent intent = new Intent();
							intent.setAction(action);
							intent.putExtra("isUp", isUp);
							lbm.sendBroadcast(intent);
						}
					}
				}
			}
			break;

		default:
			break;
		}
		// Returning false leaves the touch to the view, so its own scrolling still works.
		return false;
	}
}
