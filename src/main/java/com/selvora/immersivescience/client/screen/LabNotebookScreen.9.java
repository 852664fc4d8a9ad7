package com.selvora.immersivescience.client.screen;
import com.selvora.immersivescience.client.state.ChemistryClientSettings;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.state.NotebookUiPreferences;
import com.selvora.immersivescience.common.chemistry.element.ElementCategory;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.presentation.ChemistryPresentation;
import com.selvora.immersivescience.common.notebook.NotebookCatalogEntry;
import com.selvora.immersivescience.common.notebook.NotebookMedicationEntry;
import com.selvora.immersivescience.common.notebook.NotebookMoleculeEntry;
import com.selvora.immersivescience.common.notebook.PeriodicTableLayout;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class LabNotebookScreen extends class_437 {
	private final UUID ownerUuid;
	private Tab tab = Tab.HOME;
	private String query = "";
	private class_342 renameField;
	@Nullable private class_342 pageJumpField;
	@Nullable private class_342 searchField;
	@Nullable private KnownAtomTarget knownAtomTarget;

	/**
	 * This draws a 7 by 7 px ring with a 3 px handle at the bottom right, 9 by 9 px overall.
	 */
	private static void drawMagnifier(class_332 g, int x, int y, int color) {
		g.method_25294(x + 1, y, x + 6, y + 1, color);
		g.method_25294(x, y + 1, x + 1, y + 6, color);
		g.method_25294(x + 6, y + 1, x + 7, y + 6, color);
		g.method_25294(x + 1, y + 6, x + 6, y + 7, color);
		g.method_25294(x + 6, y + 6, x + 9, y + 9, color);
	}

	public boolean method_25421() {return false;}

	public boolean method_25402(double mouseX, double mouseY, int button) {
		// A left click on a known atom opens that element first. If no atom is hit or opening
		// fails, the click goes on to the normal widget handling.
		if (button == 0 && knownAtomTarget != null) {
			var atom = knownAtomTarget.atomicNumberAt(mouseX, mouseY);
			if (atom.isPresent() && openKnownElementFromMolecule(atom.getAsInt())) return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	public boolean method_25401(double x, double y, double horizontal, double vertical) {
		// Scrolling turns pages, except while the rename field is shown or the page-jump field has focus.
		if (vertical != 0.0 && renameField != null && !renameField.field_22764
				&& (pageJumpField == null || !pageJumpField.method_25370())) {
			int direction = vertical < 0.0 ? 1 : -1;
			navigatePage(direction);
			return true;
		}
		return super.method_25401(x, y, horizontal, vertical);
	}

	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// Escape is checked before every text-field check, so it closes the screen even while a
		// field has focus.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			method_25419();
			return true;
		}
		// This is read before the Enter checks so that the E shortcut is skipped whenever any text
		// box has focus. Typing an "e" into search or rename must not trigger navigation.
		boolean textEntryFocused = method_25399() instanceof class_342;
		// When both fields could claim Enter, the page-jump field wins over the search field.
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
				&& pageJumpField != null && pageJumpField.method_25370()) {
			submitPageJump();
			return true;
		}
		if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
				&& searchField != null && searchField.method_25370()) {
			// A search submitted with Enter always requests results starting from page 0.
			sendPageRequest(0);
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_E && !textEntryFocused) {
			navigateBackward();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/**
	 * Each call unwinds one level, in this order: return to a parent detail, close the detail, go
	 * back a page, go back to HOME, and finally close the screen.
	 */
	private void navigateBack() {
		if (inDetailView() && NotebookNavigationState.returnToParent()) {
			clearAllDetails();
			rebuild();
			return;
		}
		if (inDetailView()) {
			// The list's query is read back from navigation state before the detail view closes.
			query = NotebookNavigationState.listQuery();
			closeDetail();
		} else if (visiblePageIndex() > 0) navigatePage(-1);
		else if (tab != Tab.HOME) switchTab(Tab.HOME);
		else method_25419();
	}

	/**
	 * The tab is stored by its enum constant name, so renaming a Tab constant makes previously
	 * saved preferences stop matching.
	 */
	public void method_25432() {
		ChemistryClientSettings.setNotebookPreferences(tab.name(), query);
		NotebookUiPreferences.setPreferredTab(ownerUuid, tab.name());
		super.method_25432();
	}

	/**
	 * Colors are packed ARGB ints; with an opaque alpha byte they are negative as Java ints.
	 */
	private enum Tab {
		/**
		 * The non-zero bits are distinct powers of two. HOME and BOOKMARKS use 0 and are marked
		 * alwaysVisible, and PERIODIC_TABLE is alwaysVisible despite having its own bit.
		 */
		HOME("container.immersive-science.lab_notebook.home", 0, -13411491, -14928585, -4595747, true),
		SUBSTANCES("container.immersive-science.lab_notebook.substances", 1, -13987448, -15380147, -7479081, false),
		SPECIMENS("container.immersive-science.lab_notebook.specimens", 2, -10776989, -13347526, -4859479, false),
		PROCEDURES("container.immersive-science.lab_notebook.procedures", 4, -12681562, -14398104, -5318934, false),
		EXPERIMENT_LOG("container.immersive-science.lab_notebook.experiment_log", 8, -4094921, -9418978, -867210, false),
		REACTIONS("container.immersive-science.lab_notebook.reactions", 64, -4829624, -9688793, -18521, false),
		BOOKMARKS("container.immersive-science.lab_notebook.bookmarks", 0, -6005646, -10078904, -1004608, true),
		PERIODIC_TABLE("container.immersive-science.lab_notebook.periodic_table", 32, -8885595, -12174487, -3490582, true);

		private final String translationKey;
		private final int bit;
		private final int accent;
		private final int darkAccent;
		private final int lightInk;
		private final boolean alwaysVisible;

		Tab(String translationKey, int bit, int accent, int darkAccent, int lightInk, boolean alwaysVisible) {
			this.translationKey = translationKey;
			this.bit = bit;
			this.accent = accent;
			this.darkAccent = darkAccent;
			this.lightInk = lightInk;
			this.alwaysVisible = alwaysVisible;
		}
	}

	private static final class SectionTabButton extends class_4185 {
		private final Tab tab;
		private final boolean selected;

		private SectionTabButton(int x, int y, int width, int height, Tab tab, boolean selected,
				class_4185.class_4241 action) {
			super(x, y, width, height, notebookText(class_2561.method_43471(tab.translationKey)), action, field_40754);
			this.tab = tab;
			this.selected = selected;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int left = method_46426(), top = method_46427(), right = left + method_25368(),
					bottom = top + method_25364();
			// The dark outline shows only when the tab is neither selected nor hovered.
			int outline = !selected && !method_49606() ? tab.darkAccent : tab.lightInk;
			int body = selected ? tab.accent : method_49606() ? -923700 : -2568524;
			g.method_25294(left, top + 1, right, bottom - 1, outline);
			g.method_25294(left + 2, top + 2, right - 2, bottom - 2, body);
			g.method_25294(left, top + 4, left + 7, bottom - 4, tab.darkAccent);
			g.method_25294(left + 7, top + 3, right - 3, top + 4, selected ? tab.lightInk : -2130708514);
			int mark = selected ? -2859 : tab.darkAccent;
			drawSectionMark(g, tab, left + 8, top + 3, mark);
			class_327 font = class_310.method_1551().field_1772;
			String label = method_25369().getString();
			// Clamping to at least 1 keeps the scale division finite for an empty label.
			int naturalWidth = Math.max(1, font.method_1727(label));
			// 25 px are reserved for the left strip and section mark. Example: a 100 px label on
			// an 85 px tab gives 60/100, so the scale is 0.6. The scale never exceeds 0.68.
			int availableWidth = Math.max(5, method_25368() - 25);
			float scale = Math.min(0.68F, (float) availableWidth / naturalWidth);
			int ink = selected ? -2859 : -13619671;
			g.method_51448().method_22903();
			// The text is centred vertically from its scaled 8 px glyph height.
			g.method_51448().method_46416(left + 20, top + (method_25364() - 8.0F * scale) / 2.0F, 0.0F);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, ink, false);
			g.method_51448().method_22909();
		}

		/**
		 * Every mark fits a 9 by 9 px box starting at x, y.
		 */
		private static void drawSectionMark(class_332 g, Tab tab, int x, int y, int ink) {
			switch (tab) {
				case HOME -> {
					g.method_25294(x + 1, y + 4, x + 8, y + 8, ink);
					g.method_25294(x + 2, y + 3, x + 7, y + 7, ink);
					g.method_25294(x + 4, y + 1, x + 5, y + 3, ink);
				}
				case SUBSTANCES -> {
					g.method_25294(x + 3, y, x + 6, y + 1, ink);
					g.method_25294(x + 4, y + 1, x + 5, y + 4, ink);
					g.method_25294(x + 2, y + 4, x + 7, y + 5, ink);
					g.method_25294(x + 1, y + 5, x + 8, y + 8, ink);
				}
				case SPECIMENS -> {
					g.method_25294(x + 1, y + 5, x + 8, y + 6, ink);
					g.method_25294(x + 3, y + 3, x + 8, y + 5, ink);
					g.method_25294(x + 5, y + 1, x + 8, y + 3, ink);
					g.method_25294(x + 2, y + 6, x + 3, y + 8, ink);
				}
				case PROCEDURES -> {
					g.method_25294(x + 1, y + 1, x + 8, y + 8, ink);
					g.method_25294(x + 3, y, x + 6, y + 2, ink);
					g.method_25294(x + 3, y + 3, x + 7, y + 4, tab.accent);
					g.method_25294(x + 3, y + 5, x + 7, y + 6, tab.accent);
				}
				case EXPERIMENT_LOG -> {
					g.method_25294(x, y + 4, x + 2, y + 5, ink);
					g.method_25294(x + 2, y + 2, x + 3, y + 7, ink);
					g.method_25294(x + 3, y + 4, x + 5, y + 5, ink);
					g.method_25294(x + 5, y + 1, x + 6, y + 8, ink);
					g.method_25294(x + 6, y + 4, x + 9, y + 5, ink);
				}
				case REACTIONS -> {
					g.method_25294(x + 1, y + 1, x + 3, y + 8, ink);
					g.method_25294(x + 3, y + 3, x + 6, y + 5, ink);
					g.method_25294(x + 6, y + 1, x + 8, y + 8, ink);
					g.method_25294(x + 2, y + 4, x + 7, y + 5, tab.accent);
				}
				case BOOKMARKS -> {
					g.method_25294(x + 2, y, x + 8, y + 8, ink);
					g.method_25294(x + 3, y + 6, x + 5, y + 8, tab.accent);
					g.method_25294(x + 5, y + 6, x + 7, y + 8, tab.accent);
				}
				case PERIODIC_TABLE -> {
					// This draws a 3 by 3 grid of 2 px squares with 1 px gaps, 8 px across.
					for (int column = 0; column < 3; column++) for (int row = 0; row < 3; row++)
						g.method_25294(x + column * 3, y + row * 3, x + column * 3 + 2, y + row * 3 + 2, ink);
				}
			}
		}
	}

	private static final class NotebookButton extends class_4185 {
		private final boolean folder;

		private NotebookButton(
				int x, int y, int width, int height, class_2561 message, class_4185.class_4241 pressAction
		) {
			this(x, y, width, height, message, pressAction, false);
		}

		private NotebookButton(
				int x, int y, int width, int height, class_2561 message, class_4185.class_4241 pressAction,
				boolean folder
		) {
			super(x, y, width, height, notebookText(message), pressAction, field_40754);
			this.folder = folder;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			String labelText = method_25369().getString();
			// The accent is chosen by matching words in the displayed label. A translated label
			// without these words falls back to the default color.
			boolean hazard = labelText.contains("Safety") || labelText.contains("SDS");
			boolean source = labelText.contains("Sources") || labelText.contains("Methods");
			// A folder button takes precedence over a hazard label, and a hazard label over a
			// source label.
			int tab = folder ? -4683203 : hazard ? -5673362 : source ? -10055768 : -12615043;
			int outline = field_22763 ? method_49606() ? -11753569 : tab : 1888199834;
			int body = folder ? method_49606() ? -5438 : -3633 : method_49606() ? 950259396 :
					150994943;

			int rectLeft = method_46426(), rectTop = method_46427(), rectRight = rectLeft + method_25368(),
					rectBottom = rectTop + method_25364();
			g.method_25294(rectLeft, rectTop, rectRight, rectBottom, body);
			g.method_25294(rectLeft + 3, rectBottom - 2, rectRight - 3, rectBottom - 1, outline);
			g.method_25294(rectLeft + 4, rectTop + 3, rectLeft + 6, rectBottom - 3, tab);
			if (folder) {
				g.method_25294(rectLeft + 7, rectTop, Math.min(rectRight - 6, rectLeft + 39), rectTop + 3, tab);
				g.method_25294(rectLeft + 7, rectTop + 3, rectRight - 2, rectTop + 4, 1220053565);
			} else if (field_22763 && method_25368() > 70) g.method_25294(
					rectRight - 9, rectTop + 7, rectRight - 5, rectTop + 10, method_49606() ? -8861762 : tab
			);

			int ink = field_22763 ? -14205639 : -11904428;
			class_327 font = class_310.method_1551().field_1772;
			// Narrow buttons (70 px or less) and the arrow glyphs are centred with 5 px padding.
			// Wider ones are left aligned with 17 px kept on the right for the corner marker.
			boolean glyph = method_25368() <= 70 || labelText.equals("<") || labelText.equals(">");
			int horizontalPadding = glyph ? 5 : 10;
			int rightPadding = glyph ? 5 : 17;
			int availableWidth = Math.max(4, method_25368() - horizontalPadding - rightPadding);
			int naturalWidth = Math.max(1, font.method_27525(method_25369()));
			// Text only ever shrinks, never grows. Example: width 120 and text 110 px give an
			// available width of 93, so the scale is about 0.845.
			float scale = Math.min(1.0F, (float) availableWidth / naturalWidth);
			float drawnWidth = naturalWidth * scale;
			float textX = glyph ? rectLeft + (method_25368() - drawnWidth) / 2.0F :
					rectLeft + horizontalPadding;
			g.method_51448().method_22903();
			g.method_51448().method_46416(textX, rectTop + (method_25364() - 8.0F * scale) / 2.0F,
					0.0F
			);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, ink, false);
			g.method_51448().method_22909();
		}
	}

	private static final class ExperimentLogEntryButton extends class_4185 {
		private final int logNumber;
		private final class_2561 title;
		private final class_2561 description;

		private ExperimentLogEntryButton(
				int x, int y, int width, int height, int logNumber, String title, String description,
				class_4185.class_4241 pressAction
		) {
			super(x, y, width, height, notebookText("Log #" + logNumber), pressAction, field_40754);
			this.logNumber = logNumber;
			this.title = notebookText(title);
			this.description = notebookText(description);
			method_47400(class_7919.method_47407(notebookText("Open Log #" + logNumber)));
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int left = method_46426(), top = method_46427(), right = left + method_25368(),
					bottom = top + method_25364();
			int ink = method_49606() ? -14716564 : -14669786;
			class_327 font = class_310.method_1551().field_1772;

			g.method_25294(left + 2, top, right - 2, top + 1, -14341335);
			g.method_25294(left + 2, bottom - 1, right - 2, bottom, -14341335);
			class_2561 badge = notebookText("Log #" + logNumber);
			g.method_51439(font, badge, left + 5, top + 5, ink, false);
			int titleX = left + 12 + font.method_27525(badge);
			int titleWidth = Math.max(8, right - titleX - 5);
			// The title wraps beside the badge and is cut to at most two lines.
			List<class_5481> titleLines = font.method_1728(title, titleWidth);
			int titleLineCount = Math.min(2, titleLines.size());
			for (int index = 0; index < titleLineCount; index++)
				g.method_51430(font, titleLines.get(index), titleX, top + 5 + index * 10, -13417151,
						false
				);

			// The description starts 17 px down, plus 10 px for a second title line.
			int cursorY = top + 17 + Math.max(0, titleLineCount - 1) * 10;
			int textWidth = Math.max(8, method_25368() - 12);
			for (class_5481 line : font.method_1728(description, textWidth)) {
				// Lines stop before they would come within 4 px of the bottom edge, and any
				// further lines are dropped.
				if (cursorY + font.field_2000 >= bottom - 4) break;
				g.method_51430(font, line, left + 6, cursorY, -13417151, false);
				cursorY += 10;
			}
		}
	}

	private static final class PeriodicCellButton extends class_4185 {
		private static final float NUMBER_SCALE = 0.60F;
		private final int atomicNumber;
		private final ElementCategory category;
		private final boolean discovered;

		private PeriodicCellButton(
				int x, int y, int width, int height, int atomicNumber, ElementCategory category, boolean discovered,
				class_4185.class_4241 pressAction
		) {
			// An undiscovered cell gets an empty label, so its symbol is never rendered.
			super(x, y, width, height, notebookText(discovered ?
							ChemistryPresentation.symbolForSlot(atomicNumber) : ""), pressAction,
					field_40754
			);
			this.atomicNumber = atomicNumber;
			this.category = category;
			this.discovered = discovered;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			int base = LabNotebookScreen.periodicCategoryColor(category);
			int outline = method_49606() && discovered ? -13987448 : base;
			// Undiscovered cells are blended 91% toward the paper color instead of 78%, so they
			// appear paler.
			int fill = discovered ? blend(base, -462375, 78) : blend(base, -462375, 91);
			g.method_25294(method_46426(), method_46427(), method_46426() + method_25368(),
					method_46427() + method_25364(), outline
			);
			g.method_25294(method_46426() + 1, method_46427() + 1, method_46426() + method_25368() - 1,
					method_46427() + method_25364() - 1, fill
			);
			// Undiscovered cells show no number, symbol or tooltip.
			if (!discovered) return;

			class_327 font = class_310.method_1551().field_1772;
			String number = String.valueOf(atomicNumber);
			class_2561 atomicNumberText = notebookText(number);
			g.method_51448().method_22903();
			g.method_51448().method_46416(method_46426() + 2, method_46427() + 1, 0.0F);
			g.method_51448().method_22905(NUMBER_SCALE, NUMBER_SCALE, 1.0F);
			g.method_51439(font, atomicNumberText, 0, 0, -10851742, false);
			g.method_51448().method_22909();

			class_2561 symbol = method_25369();
			int categoryHue = ClientWorldElementCache.getHue(atomicNumber);
			// A hue of -1 means no cached hue, and the default ink is used instead.
			int symbolColor = categoryHue == -1 ? -14205639 : categoryHue;
			int symbolWidth = font.method_27525(symbol);
			int scaledNumberWidth = Math.round(font.method_27525(atomicNumberText) * NUMBER_SCALE);
			int scaledNumberHeight = Math.round(font.field_2000 * NUMBER_SCALE);
			// The symbol is given a fixed 8 px height, and it is placed using the scaled number's
			// size so it keeps clear of the number.
			int[] offset = PeriodicTableLayout.symbolOffset(
					method_25368(), method_25364(), symbolWidth, 8, scaledNumberWidth, scaledNumberHeight
			);
			g.method_51439(font, symbol, method_46426() + offset[0], method_46427() + offset[1],
					symbolColor, false
			);
			if (method_49606()) {
				var slot = PeriodicSlot.byAtomicNumber(atomicNumber);
				// Mass is stored in milli-daltons. Example: 12011 becomes 12.011.
				var mass = slot.atomicMassMilliDaltons() / 1_000.0F;
				g.method_51434(font, List.of(
						notebookText(ChemistryPresentation.nameForSlot(atomicNumber)).method_27661().method_54663(
								symbolColor),
						notebookText(String.format(Locale.ROOT, "Atomic mass: %.3f u", mass)).method_27661()
								.method_27692(class_124.field_1080)
				), mouseX, mouseY);
			}
		}

		/**
		 * Weights are percentages from 0 to 100, and integer division truncates. Example: blending
		 * pure red with pure blue at weight 25 gives red 191 and blue 63. The input alpha is
		 * ignored and the result is always opaque.
		 */
		private static int blend(int first, int second, int secondWeight) {
			int firstWeight = 100 - secondWeight;
			int red = ((first >> 16 & 0xFF) * firstWeight + (second >> 16 & 0xFF) * secondWeight) / 100;
			int green = ((first >> 8 & 0xFF) * firstWeight + (second >> 8 & 0xFF) * secondWeight) / 100;
			int blue = ((first & 0xFF) * firstWeight + (second & 0xFF) * secondWeight) / 100;
			return (255 << 24) | (red << 16) | (green << 8) | blue;
		}
	}

	private static final class PeriodicLegendEntry extends class_4185 {
		private final int categoryColor;

		private PeriodicLegendEntry(int x, int y, int width, String label, int categoryColor) {
			// The height is fixed at 10 px, and the text is centred within it.
			super(x, y, width, 10, notebookText(label), ignored -> {}, field_40754);
			this.categoryColor = categoryColor;
			// Marked inactive so the entry acts as a label; its press action does nothing in any
			// case.
			field_22763 = false;
		}

		protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
			g.method_25294(method_46426(), method_46427() + 2, method_46426() + 6,
					method_46427() + 8, categoryColor
			);
			class_327 font = class_310.method_1551().field_1772;
			int available = Math.max(1, method_25368() - 9);
			float scale = Math.min(1.0F, (float) available / Math.max(1, font.method_27525(method_25369())));
			g.method_51448().method_22903();
			g.method_51448().method_46416(method_46426() + 9,
					method_46427() + (10.0F - 8.0F * scale) / 2.0F, 0.0F
			);
			g.method_51448().method_22905(scale, scale, 1.0F);
			g.method_51439(font, method_25369(), 0, 0, -11905198, false);
			g.method_51448().method_22909();
		}
	}

	/**
	 * The factories set either uuid or medication, never both. The disease flag tells a disease
	 * uuid apart from a molecule uuid.
	 */
	private record Selection(
			@Nullable UUID uuid, boolean disease, @Nullable NotebookMedicationEntry medication, class_4185 button
	) {
		static Selection molecule(UUID uuid, class_4185 button) {
			return new Selection(uuid, false, null, button);
		}

		static Selection disease(UUID uuid, class_4185 button) {
			return new Selection(uuid, true, null, button);
		}

		static Selection medication(NotebookMedicationEntry medication, class_4185 button) {
			return new Selection(null, false, medication, button);
		}

		@Nullable
		public UUID uuid() {
			return uuid;
		}

		@Nullable
		public NotebookMedicationEntry medication() {
			return medication;
		}
	}

	private record ElementOrb(int x, int y, int size, int slotId) {}

	private record ListSlot(int x, int y, int width) {}

	private record AnalyticalFolder(NotebookMoleculeEntry molecule, NotebookCatalogEntry.Category category) {}
}
