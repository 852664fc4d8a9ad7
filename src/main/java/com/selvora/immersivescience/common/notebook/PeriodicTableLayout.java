package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;

/**
 * Canonical pure layout model for the periodic-table book screen. Main-table coordinates use
 * rectangular grid cells so an element has the same rectangular hit target throughout the table.
 * The two f-block rows are realized as detached 15-column portions of lanthanum and actinium.
 */
public final class PeriodicTableLayout {
	public static final int COLUMN_COUNT = 18;
	public static final int MAIN_ROW_COUNT = 7;
	public static final int DETACHED_ROW_COUNT = 2;
	public static final int KEY_START_COLUMN = 2;
	public static final int KEY_END_COLUMN = 12;

	private PeriodicTableLayout() {
	}

	public static int columnOf(int atomicNumber) {
		validateAtomicNumber(atomicNumber);
		if (isLanthanoid(atomicNumber)) {
			// Lanthanoids fill detached columns 2 to 16: lanthanum (57) maps to 2 and lutetium
			// (71) to 16, which gives 15 columns.
			return atomicNumber - 55;
		}
		if (isActinoid(atomicNumber)) {
			// Actinoids use the same columns 2 to 16: actinium (89) maps to 2 and lawrencium (103)
			// to 16.
			return atomicNumber - 87;
		}
		// Groups are 1-based and columns are 0-based, so group 18 lands in column 17.
		return PeriodicSlot.byAtomicNumber(atomicNumber).group() - 1;
	}

	public static int yOffsetOf(int atomicNumber, int cellHeight) {
		validateAtomicNumber(atomicNumber);
		validateCellHeight(cellHeight);
		if (isLanthanoid(atomicNumber)) {
			// The lanthanoid row sits below all seven main rows plus the gap, and the actinoid row
			// sits one cell lower.
			return MAIN_ROW_COUNT * cellHeight + detachedGap(cellHeight);
		}
		if (isActinoid(atomicNumber)) {
			return (MAIN_ROW_COUNT + 1) * cellHeight + detachedGap(cellHeight);
		}
		return (PeriodicSlot.byAtomicNumber(atomicNumber).period() - 1) * cellHeight;
	}

	/**
	 * The main-table row of the marker for an f-block range: row 5 for lanthanum, row 6 for
	 * actinium.
	 */
	public static int markerRowFor(int rangeStartAtomicNumber) {
		return switch (rangeStartAtomicNumber) {
			case 57 -> MAIN_ROW_COUNT - 2;
			case 89 -> MAIN_ROW_COUNT - 1;
			default -> throw new IllegalArgumentException("Not an f-block range start: " + rangeStartAtomicNumber);
		};
	}

	/**
	 * The explicit separation between the principal table and the detached f-block rows. It grows
	 * with the cell height.
	 */
	public static int detachedGap(int cellHeight) {
		validateCellHeight(cellHeight);
		// For example, height 12 gives 12 + 4 = 16 and height 30 gives 30 + 10 = 40. The 4-pixel
		// floor applies below height 15.
		return cellHeight + Math.max(4, cellHeight / 3);
	}

	public static int totalHeight(int cellHeight) {
		validateCellHeight(cellHeight);
		// Nine rows plus the gap. For example, height 12 gives 108 + 16 = 124.
		return (MAIN_ROW_COUNT + DETACHED_ROW_COUNT) * cellHeight + detachedGap(cellHeight);
	}

	public static int centeredOffset(int containerSize, int contentSize) {
		// Integer division truncates toward zero. The result is negative when the content is
		// larger, e.g. (10, 15) gives -2.
		return (containerSize - contentSize) / 2;
	}

	/** Keys span the columns from KEY_START_COLUMN up to KEY_END_COLUMN. */
	public static int keyWidth(int cellWidth) {
		if (cellWidth <= 0) {
			throw new IllegalArgumentException("Cell width must be positive");
		}
		// The end column is exclusive, so the key spans 10 cells. For example, width 20 gives 200.
		return (KEY_END_COLUMN - KEY_START_COLUMN) * cellWidth;
	}

	/**
	 * A compact key height, never less than one pixel.
	 */
	public static int keyHeight(int cellHeight) {
		validateCellHeight(cellHeight);
		// For example, height 12 gives min(21, 25) = 21. From height 3 down, the floor of 1
		// applies.
		int blankTwoRowsBelowMarkers = 3 * cellHeight - 11;
		return Math.max(1, Math.min(2 * cellHeight - 3, blankTwoRowsBelowMarkers));
	}

	/**
   * The raw main-table row at which wrapped key text may begin: 1 for groups 1 and 18, 2 for
   * group 2 and groups 13–17, and 4 otherwise. The value is intentionally unclamped.
   */
  public static int topPeriodForGroup(int group) {
    if (group < 1 || group > 18) {
      throw new IllegalArgumentException("Periodic-table group out of range: " + group);
    }
    if (group == 1 || group == 18) {
      return 1;
    }
    if (group == 2 || group >= 13) {
      return 2;
    }
    return 4;
  }

	public static int[] symbolOffset(int cellWidth, int cellHeight,
			int symbolWidth, int symbolHeight, int numberWidth, int numberHeight) {
		int centeredX = centeredOffset(cellWidth, symbolWidth);
		int centeredY = centeredOffset(cellHeight, symbolHeight);
		int numberRight = 1 + numberWidth;
		int numberBottom = 1 + numberHeight;
		// The atomic number is drawn from (1, 1), so the symbol only moves when its top-left
		// corner falls inside that box.
		boolean overlaps = centeredX < numberRight && centeredY < numberBottom;
		if (!overlaps) {
			return new int[]{centeredX, centeredY};
		}
		// Moving below is preferred when the symbol fits under the number. Otherwise it moves
		// right of the number.
		if (numberBottom + symbolHeight <= cellHeight) {
			int belowY = numberBottom + centeredOffset(cellHeight - numberBottom, symbolHeight);
			// The Math.max keeps the clamp range valid when the symbol is taller than the cell,
			// pinning it to 0.
			return new int[]{centeredX, clamp(belowY, 0, Math.max(0, cellHeight - symbolHeight))};
		}
		int rightX = numberRight + centeredOffset(cellWidth - numberRight, symbolWidth);
		// The same clamp pins an over-wide symbol to x = 0.
		return new int[]{clamp(rightX, 0, Math.max(0, cellWidth - symbolWidth)), centeredY};
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	private static boolean isLanthanoid(int atomicNumber) {
		// These ranges are tested before PeriodicSlot, so f-block elements never take their group
		// or period from it.
		return atomicNumber >= 57 && atomicNumber <= 71;
	}

	private static boolean isActinoid(int atomicNumber) {
		return atomicNumber >= 89 && atomicNumber <= 103;
	}

	private static void validateAtomicNumber(int atomicNumber) {
		if (atomicNumber < 1 || atomicNumber > 118) {
			throw new IllegalArgumentException("Atomic number out of range: " + atomicNumber);
		}
	}

	private static void validateCellHeight(int cellHeight) {
		if (cellHeight <= 0) {
			throw new IllegalArgumentException("Cell height must be positive");
		}
	}
}
