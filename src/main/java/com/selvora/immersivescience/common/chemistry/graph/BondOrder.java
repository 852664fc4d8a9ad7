/*
 * Maps bond multiplicities 1, 2 and 3 to constants; fromByte returns null for any other byte,
 * including 0.
 */
package com.selvora.immersivescience.common.chemistry.graph;

public enum BondOrder {
	SINGLE(1),
	DOUBLE(2),
	TRIPLE(3);

	private final int value;

	BondOrder(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	public static BondOrder fromByte(byte value) {
		return switch (value) {
			case 1 -> BondOrder.SINGLE;
			case 2 -> BondOrder.DOUBLE;
			case 3 -> BondOrder.TRIPLE;
			default -> null;
		};
	}
}
