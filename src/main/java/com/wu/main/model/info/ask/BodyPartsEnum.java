/*
 * Maps numeric body-part ids to constants and gives each constant a Chinese display label.
 */
package com.wu.main.model.info.ask;

public enum BodyPartsEnum {
	header(1),//头部
	neck(2),//颈部
	belly(3),//腹部
	chest(4);//胸部

	private int id;

	BodyPartsEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static BodyPartsEnum getType(int id) {
		switch (id) {
		case 1:
			return header;
		case 2:
			return neck;
		case 3:
			return belly;
		case 4:
			return chest;
		// Any id outside 1 to 4, including 0 or negatives, falls back to header.
		default:
			return header;
		}
	}

	public String getName() {
		// Every constant has a case below, so the empty starting value is never returned.
		String name = "";
		switch (this) {
		case header:
			name = "头部";
			break;
		case neck:
			name = "颈部";
			break;
		case belly:
			name = "腹部";
			break;
		case chest:
			name = "胸部";
			break;
		}
		return name;
	}
}
