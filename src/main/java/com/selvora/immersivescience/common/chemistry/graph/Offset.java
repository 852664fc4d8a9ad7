package com.selvora.immersivescience.common.chemistry.graph;

public enum Offset {
	LEFT(-1, 0),
	DOWN_LEFT(-1, 1),
	DOWN_RIGHT(0, 1),
	RIGHT(1, 0),
	UP_RIGHT(1, -1),
	UP_LEFT(0, -1);

	public static final Offset[] VALUES = values();

	public final byte x;
	public final byte y;

	Offset(int x, int y) {
		this.x = (byte) x;
		this.y = (byte) y;
	}

	// The opposite direction lies three steps further around the hexagon.
	public Offset getOpposite() {
		return VALUES[(this.ordinal() + 3) % 6];
	}
}
