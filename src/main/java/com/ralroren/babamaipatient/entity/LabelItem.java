/*
 * Label text and its price, both kept as strings, so the price must be parsed before any
 * arithmetic.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 加号时段的一个价格标签.
 */
public class LabelItem implements Serializable {
	private String label;
	private String price;

	public String getLabel() {
		return label;
	}

	public String getPrice() {
		return price;
	}
}
