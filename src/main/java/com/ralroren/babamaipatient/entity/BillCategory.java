/*
 * Holds one selectable bill category for display: an icon Drawable, a text label, a balance kept
 * as text and a checked flag. It is not Serializable, and each value is only what was last set.
 */
package com.ralroren.babamaipatient.entity;

import android.graphics.drawable.Drawable;

public class BillCategory {
	private Drawable imageLabel;
	private String txtLabel;
	/**
	 * Starts unchecked. The isChecked and setChecked pair follows the boolean bean naming, so the
	 * property is seen as "checked".
	 */
	private boolean isChecked=false;
	private String balance; 
	
	public Drawable getImageLabel() {
		return imageLabel;
	}
	public void setImageLabel(Drawable imageLabel) {
		this.imageLabel = imageLabel;
	}
	public String getTxtLabel() {
		return txtLabel;
	}
	public void setTxtLabel(String txtLabel) {
		this.txtLabel = txtLabel;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	
}
