/*
 * Defines the chemistry textbook's fixed content as immutable records and offers lookups over it.
 * Each Page bundles Sections, equipment ids, Hotspots and ReferenceTables under a chapter id, an
 * Unlock and a Diagram. A page with a non-blank parentId is a continuation leaf of that parent.
 * CHAPTERS and PAGES are built once at class initialization through the private factory helpers,
 * which also read VesselProfile, SpectralSignature and TextbookModeText into the text. Every
 * public query scans PAGES in list order, so that order fixes page numbers, chapter listings and
 * topic grouping; Page.matches adds substring search over the same data.
 */
package com.selvora.immersivescience.common.textbook;

import com.selvora.immersivescience.common.chemistry.analysis.SpectralSignature;
import com.selvora.immersivescience.common.chemistry.vessel.VesselProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Static holder whose state cannot change after initialization. Every list it exposes comes from
 * List.of, List.copyOf or Stream.toList, and the records copy their list components. Hotspot holds
 * only floats and a label, and the enum fields are final, so a caller holding a Page or Chapter
 * cannot alter what another caller sees. The private constructor at the end keeps instances from
 * being made, so the fields and methods are reached statically.
 */
public final class ChemistryTextbookCatalog {
	/**
	 * Progress tag stored on every Page. It has ten constants, each pairing an advancement path
	 * string with a readable display name. START is the only constant whose path is null, so any
	 * caller that turns advancementPath() into a lookup key must handle null for pages tagged
	 * START. Within this class the path and display name are stored and returned but never read.
	 * Each Page simply carries one constant, and several pages of a topic often share the same
	 * tag.
	 */
	public enum Unlock {
		/**
		 * The null path is what sets START apart from the other nine constants, which all pass a
		 * non-null, lowercase, underscore-separated string. The display text is still an ordinary
		 * label, so code that lists display names can treat START like the rest, while code that
		 * builds keys from the path has to branch on it first.
		 */
		START(null, "Available from the start"),
		EXTRACTION("complete_extraction", "Extraction field notes"),
		CHROMATOGRAPHY("complete_chromatogram", "Chromatography field notes"),
		IDENTIFICATION("identify", "Identification field notes"),
		REAGENT("prepare_reagent", "Reagent preparation field notes"),
		TITRATION("complete_titration", "Titration field notes"),
		SYNTHESIS("complete_synthesis", "Synthesis field notes"),
		FULL_ANALYSIS("fully_analyze", "Complete analysis field notes"),
		SEPARATION("separate", "Separation field notes"),
		GAS_HANDLING("handle_gas", "Gas-handling field notes");

		/**
		 * Stored verbatim from the constructor argument, with no trimming or validation; null only
		 * for START.
		 */
		private final String advancementPath;
		/**
		 * Label text for the tag; every constant in the list above supplies a non-null value.
		 */
		private final String displayName;

		/**
		 * Enum constructors run once per constant when the enum class initializes. Arguments are
		 * stored as given with no null or blank checks, which is why START's null path is accepted
		 * without complaint. Adding a constant needs both arguments in the same order: path first,
		 * then display name.
		 */
		Unlock(String advancementPath, String displayName) {
			this.advancementPath = advancementPath;
			this.displayName = displayName;
		}

		/**
		 * Plain accessor that can return null for START, so comparisons are safest written as a
		 * literal or known path calling equals on the returned value, or guarded by a null check.
		 */
		public String advancementPath() {
			return advancementPath;
		}

		/**
		 * Never null for the declared constants, so it can be shown directly without a fallback.
		 */
		public String displayName() {
			return displayName;
		}

		// Every leaf is readable regardless of recorded milestones.
		public boolean available(int unlockedMask) {
			return true;
		}
	}

	/**
	 * Figure selector stored on each Page. This class assigns one constant per page and never
	 * branches on it, so adding or renaming a constant changes nothing in the catalog's own logic;
	 * its effect shows only where Page.diagram() is read. Several pages share a value: the three
	 * Glossary and Index leaves all use INDEX, and both diffraction leaves use DIFFRACTION.
	 */
	public enum Diagram {
		/**
		 * Chosen by most text-only leaves, including every reaction-family, reaction-condition and
		 * inorganic-chemistry continuation page.
		 */
		NONE,
		INDEX,
		ITEMS,
		WORKFLOW,
		CHROMATOGRAM,
		TITRATION,
		IR_SPECTRUM,
		NMR_SPECTRUM,
		DIFFRACTION,
		/**
		 * Shared by the atomic_structure and elemental_property_reference pages, whose text
		 * discusses the filed element report.
		 */
		ATOM_REPORT
	}

	/**
	 * One chapter of the book. id is the key pages reference through chapterId, while title is the
	 * displayed name and can differ from it: id "transform" is titled "Reactions". overview and
	 * scope are prose strings. accentColor is an int written as a hex literal in CHAPTERS. Nothing
	 * checks ids for uniqueness or against PAGES. A chapter whose id no page uses yields empty
	 * lists from the chapter queries rather than an error.
	 */
	public record Chapter(String id, String title, String overview, String scope, int accentColor) {
	}

	/**
	 * One heading-and-body paragraph of a page. Bodies are often assembled by string concatenation
	 * with TextbookModeText and VesselProfile calls. That assembly happens once, while PAGES is
	 * being built, so a Section holds finished text rather than a template that is re-evaluated
	 * later. Page.matches searches both heading and body.
	 */
	public record Section(String heading, String body) {
	}

	/**
	 * Two-column table with a title, a heading for each column, and its rows. Row is nested so the
	 * pair type is always written ReferenceTable.Row. Several consecutive pages carry different
	 * slices of one underlying row list, cut by the private builders with from/to indices. The
	 * same title and headings can therefore appear on two or three leaves in a row, each showing a
	 * different run of rows.
	 */
	public record ReferenceTable(String title, String leftHeading, String rightHeading, List<ReferenceTable.Row> rows) {
		public ReferenceTable {
			// The compact constructor replaces the argument with an unmodifiable copy before the
			// field is assigned. A later change to the list that was passed in never reaches the
			// table, and callers cannot modify rows(). List.copyOf throws NullPointerException for
			// a null list or any null row. Every row must therefore exist when the table is built,
			// which the row helper guarantees for the literals in this class.
			rows = List.copyOf(rows);
		}

		/**
		 * One left/right cell pair. Both strings are stored exactly as given, and nothing in this
		 * class checks them for null or blank.
		 */
		public record Row(String left, String right) {
		}
	}

	/**
	 * Labelled point with coordinates kept in the range 0 to 1 on each axis. The compact
	 * constructor clamps out-of-range input rather than rejecting it. A mistyped coordinate in the
	 * PAGES literal therefore lands on the nearest edge instead of throwing during class
	 * initialization and taking the whole catalog down with it.
	 */
	public record Hotspot(float x, float y, String label) {
		public Hotspot {
			// The inner min caps at 1 and the outer max floors at 0. hotspot(1.4f, -0.2f, label)
			// stores x 1.0 and y 0.0, while hotspot(0.52f, 0.48f, label) passes through unchanged.
			// A NaN coordinate survives both calls, because Math.min and Math.max return NaN when
			// either argument is NaN.
			x = Math.max(0f, Math.min(1f, x));
			// Same clamp applied to y on its own, so an out-of-range value on one axis never
			// alters the other.
			y = Math.max(0f, Math.min(1f, y));
		}
	}

	/**
	 * One leaf of the book. id is the key used by pageById, pageNumber and pagesForTopic.
	 * chapterId ties the page to a Chapter id. parentId is null for a top-level page and, for a
	 * subpage, names the top-level page it continues. The page number comes from the record's
	 * position in PAGES, not from any field. Record equality compares every component, including
	 * the copied lists.
	 */
	public record Page(
			String id,
			String chapterId,
			String title,
			String subtitle,
			Unlock unlock,
			Diagram diagram,
			List<Section> sections,
			List<String> equipmentIds,
			List<Hotspot> hotspots,
			String parentId,
			List<ReferenceTable> tables
	) {
		/**
		 * Runs before the fields are assigned, so the stored lists are the unmodifiable copies.
		 * Each list argument must be non-null with no null elements, or List.copyOf throws
		 * NullPointerException. The factory helpers pass lists built by List.of, which already
		 * refuse nulls. Code calling the public constructor directly has to meet the same rule.
		 */
		public Page {
			sections = List.copyOf(sections);
			equipmentIds = List.copyOf(equipmentIds);
			hotspots = List.copyOf(hotspots);
			// parentId, the strings and the two enum values are left exactly as passed; only the
			// four list components are copied.
			tables = List.copyOf(tables);
		}

		/**
		 * Treats null and blank parentId alike as top level, so a parentId made only of spaces
		 * still counts as a root page. The page() helpers pass null and subpage() passes its
		 * parentId argument. rootPagesForChapter and pagesForTopic both rely on this test to tell
		 * the two kinds apart.
		 */
		public boolean isSubpage() {
			return parentId != null && !parentId.isBlank();
		}

		/**
		 * Substring search over a page's text fields. The checks run from cheapest to most costly:
		 * first title, subtitle and equipment ids, then section headings and bodies, then table
		 * titles, headings and every cell. Each stage stops at the first hit. Matching is plain
		 * contains, not whole-word, so a short query such as "ion" hits many pages. chapterId, id,
		 * unlock and diagram are never consulted.
		 */
		public boolean matches(String rawQuery) {
			// Null and whitespace-only input both collapse to the empty query. strip removes
			// leading and trailing Unicode whitespace. Lowercasing with Locale.ROOT keeps the
			// result independent of the JVM default locale, so "  BURETTE " becomes "burette"
			// everywhere.
			String query = rawQuery == null ? "" : rawQuery.strip().toLowerCase(Locale.ROOT);
			// An empty query matches every page, so filtering PAGES with a null or blank query
			// keeps the full list.
			if (query.isEmpty()) {
				// Returns before any field is touched, so the empty case does no per-page work.
				return true;
			}
			// Title and subtitle go through TextbookModeText.searchable before comparison, while
			// the query side is only stripped and lowercased. A field matches only when its
			// searchable form contains that lowercased text. Equipment ids skip searchable and
			// just swap underscores for spaces. "volumetric flask" therefore hits the id
			// volumetric_flask, but the query "volumetric_flask" does not, because the id side no
			// longer contains an underscore.
			if (TextbookModeText.searchable(title).contains(query)
					|| TextbookModeText.searchable(subtitle).contains(query)
					|| equipmentIds.stream().anyMatch(id -> id.replace('_', ' ').contains(query))) {
				return true;
			}
			// Reached only when the header fields and equipment ids all miss. A hit in either a
			// heading or a body is enough, and each section is tried in list order until one
			// matches.
			if (sections.stream().anyMatch(section ->
					TextbookModeText.searchable(section.heading()).contains(query)
							|| TextbookModeText.searchable(section.body()).contains(query))) {
				return true;
			}
			// Final stage: each table's title, both column headings, and then the left and right
			// cell of every row. Rows derived at initialization by irReferenceTable and
			// nmrReferenceTable are stored as plain strings, so their printed positions pass
			// through searchable like any other cell text. Pages with no tables fall through to
			// false here.
			return tables.stream().anyMatch(table ->
					TextbookModeText.searchable(table.title()).contains(query)
							|| TextbookModeText.searchable(table.leftHeading()).contains(query)
							|| TextbookModeText.searchable(table.rightHeading()).contains(query)
							|| table.rows().stream().anyMatch(row ->
							TextbookModeText.searchable(row.left()).contains(query)
									|| TextbookModeText.searchable(row.right()).contains(query)));
		}
	}

	/**
	 * Eight chapters in list order, built with List.of so the list is unmodifiable and null-free.
	 * The chapterId values used in PAGES are exactly these ids: home, foundations, labware,
	 * methods, separate, analyze, transform and reference. Nothing cross-checks the two lists. A
	 * new page with a mistyped chapterId does not fail; it simply appears in no chapter listing,
	 * though pageById and search still reach it.
	 */
	public static final List<Chapter> CHAPTERS = List.of(
			new Chapter("home", "Home",
					"Begin with the purpose of the book, safe laboratory habits, and the structure of a defensible experiment.",
					"Orientation, safety, experimental design, and the searchable index.", 0x2B7A78),
			new Chapter("foundations", "Foundations",
					"Build the chemical ideas needed to predict what matter will do before choosing an apparatus or method.",
					"Matter, measurement, bonding, forces, energy, equilibrium, and acid-base behavior.", 0x5A6F9C),
			new Chapter("labware", "Labware",
					"Choose glassware by the operation it performs, then assemble it without sacrificing measurement or containment.",
					"Working vessels, precision volume, transfer tools, stands, bottles, and gas apparatus.", 0x2878A8),
			new Chapter("methods", "Methods",
					"Turn a chemical question into a repeatable procedure with controlled preparation, transfer, and conditions.",
					"Mass and solution preparation, heating, pH, gas handling, and procedural records.", 0xB27835),
			new Chapter("separate", "Separate",
					"Exploit a real physical or chemical difference to divide a mixture into useful, labeled fractions.",
					"Filtration, crystallization, extraction, centrifugation, chromatography, and distillation.", 0x9B5C8F),
			new Chapter("analyze", "Analyze",
					"Combine independent measurements into an evidence-based account of composition and structure.",
					"Sampling, spectroscopy, chromatography, diffraction, uncertainty, and interpretation.", 0x397E65),
			new Chapter("transform", "Reactions",
					"Use analyzed properties to predict compatible reactants, run a controlled reaction, then isolate and test what was produced.",
					"Reaction clues, supported reaction types, apparatus conditions, workup, yield, purity, and scale.", 0xB5524B),
			new Chapter("reference", "Reference",
					"Check compact comparisons and troubleshooting notes while planning or diagnosing laboratory work.",
					"pH, concentration, separation choice, transfer compatibility, troubleshooting, and waste.", 0x6A5E84)
	);

	/**
	 * Every leaf in reading order; a page's 1-based position here is its page number. Each run of
	 * subpages is written after its parent, though pagesForTopic does not depend on that. The list
	 * is built once at class initialization, after CHAPTERS. Values from TextbookModeText,
	 * VesselProfile and SpectralSignature are frozen into the strings then, and an exception from
	 * any of them fails class initialization. List.of rejects nulls but not duplicate ids;
	 * pageById would only return the first.
	 */
	public static final List<Page> PAGES = List.of(
			page(
					"welcome", "home", "Chemistry",
					"Matter, measurement, evidence, and change",
					Unlock.START, Diagram.NONE,
					sections(
							section("A field guide to chemistry",
									"Chemistry connects what matter is made of with what it does. The chapters move from measurement and structure through laboratory technique, separation, analysis, and controlled reactions."),
							section("Read across the experiment",
									"A useful conclusion joins preparation, conditions, observations, and measurements. No single color, peak, or successful transfer carries the whole argument."),
							section("Keep uncertainty visible",
									"Unknown material stays unknown until evidence supports a stronger claim. Record what was observed first; interpretation can be revised when better evidence arrives.")
					),
					equipment("chemistry_textbook", "lab_notebook"),
					hotspots()
			),
			page(
					"using_the_book", "home", "How to Use This Book",
					"Begin broad, then follow a question",
					Unlock.START, Diagram.NONE,
					sections(
							section("Chapters",
									"A side tab opens its category introduction and chapter list. Choose a chapter to give its printed text, figures, tables, and continuations the full two-page spread."),
							section("Turning pages",
									"Use the bottom-corner arrows or the mouse wheel to turn authored leaves. The book never hides chapter text in an internal scrolling panel; longer subjects continue onto another numbered leaf."),
							section("Finding a topic",
									"Use the search line above Chemistry on the Home leaf, or the same line in the Glossary and Index. Type an apparatus, property, element identity, group, or method and press Enter. The editable page number at the upper-left accepts a page number and Enter."),
							section("Bookmarks",
									"The star at the upper-right saves the current leaf. The Bookmarks tab keeps that player's saved leaves in alphabetical order."),
							section("Textbook versus Notebook",
									"Use this Textbook to learn why a method works and how to interpret it. Use the Lab Notebook for the actual source, procedure, conditions, measurements, reports, and conclusions from your world. Keeping explanation separate from results makes both easier to audit."),
							section("Complete contents",
									"Every chemistry leaf is available from the first reading. Laboratory milestones record work completed; they do not hide reference material needed to plan that work.")
					),
					equipment(),
					hotspots()
			),
			page(
					"chemistry_language", "home", "Chemistry from Zero",
					"The small vocabulary every later chapter uses",
					Unlock.START, Diagram.NONE,
					sections(
							section("Atom and element",
									"An atom is one electrically neutral or charged particle built from a nucleus and electrons. An element is the identity shared by every atom with the same number of protons: carbon atoms always have six protons, even when their neutron count or charge differs."),
							section("Molecule, compound, and formula unit",
									"A molecule is a bonded, countable group of atoms. A compound contains two or more elements in a fixed chemical relationship. Ionic solids are better described by formula units, the smallest whole-number ion ratio, because their lattice is not made from separate little molecules."),
							section("Ion, cation, and anion",
									"An ion has a net electric charge because electrons and protons are unequal. Losing electrons makes a positive cation; gaining electrons makes a negative anion. Opposite charges attract, but charge balance and realistic coordination still constrain an ionic formula."),
							section("Pure substance, mixture, and solution",
									"A pure substance has one chemical identity. A mixture contains several identities without requiring new bonds between them. A solution is a uniform mixture in which one or more solutes are dispersed through a solvent; dissolving does not mean the solute has vanished."),
							section("Physical and chemical change",
									"A physical change alters phase, size, position, or mixture without necessarily changing chemical identity. A chemical reaction rearranges bonding, ions, or electrons to make different species. A new color or crystal is a clue, not proof by itself."),
							section("Observation, evidence, and model",
									"An observation is what the player measured or saw. Evidence is an observation used to test a claim. A model is the explanation or representation that connects evidence to unseen particles. Keep those three separate so a later result can improve the model without rewriting the original observation.")
					),
					equipment("chemistry_textbook", "lab_notebook"),
					hotspots()
			),
			page(
					"chemical_safety", "home", "Chemical Safety",
					"Control contact, splashes, heat, and vapor",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Goggles",
									"Protect the eyes against splashes and flying particles. Wear them before opening, transferring, heating, or reacting an unfamiliar material."),
							section("Nitrile Gloves",
									"Reduce direct skin contact. Replace contaminated gloves instead of carrying residue from one vessel, tool, or work area to another."),
							section("Lab Coat",
									"Protects clothing and skin from modest splashes. It is a working barrier, not permission to ignore a leaking or open source."),
							section("Hazmat Suit",
									"Provides the higher-containment option for severe chemical exposure. Choose it when ordinary splash barriers do not match the hazard."),
							section("Control the source",
									"Close valves before changing receivers, stop heat before dismantling glassware, and keep volatile material in a sealed path. Protective equipment supports source control; it does not replace it."),
							section("Unknown chemicals",
									"Treat an unknown as hazardous until its behavior is established. Keep quantities small, tools clean, and incompatible materials apart.")
					),
					equipment("goggles", "nitrile_gloves", "lab_coat", "hazmat_suit"),
					hotspots()
			),
			page(
					"experimental_design", "home", "Designing an Experiment",
					"Ask one answerable question",
					Unlock.START, Diagram.NONE,
					sections(
							section("Question and comparison",
									"State the quantity or behavior being compared. Change one important condition at a time and retain a control when background behavior could imitate the result."),
							section("Replicates",
									"A repeated result is more convincing than one convenient run. Repeat the measurement, not just the final interpretation, and note any run that departed from the intended procedure."),
							section("Traceability",
									"Label sources, fractions, and prepared stocks. Record mass, volume, temperature, pH, time, and instrument output with enough context to reconstruct the run.")
					),
					equipment("lab_notebook"),
					hotspots()
			),
			page(
					"glossary_index", "home", "Glossary and Index",
					"Search terms, equipment, and chapter contents",
					Unlock.START, Diagram.INDEX,
					sections(
							section("Amount and concentration",
									"Amount describes how much chemical substance is present. Concentration relates that amount to solution volume; dilution changes concentration without changing the amount of solute transferred."),
							section("Aliquot, analyte, and reagent",
									"An aliquot is a measured portion. The analyte is what a measurement is intended to determine. A reagent is added to cause, reveal, or support a chemical process.")
					),
					equipment(),
					hotspots()
			),
			subpage(
					"glossary_index_2", "glossary_index", "home", "Glossary and Index",
					"Methods, separation, and analysis",
					Unlock.START, Diagram.INDEX,
					sections(
							section("Endpoint and equivalence",
									"An endpoint is the observed signal used to stop a titration. Equivalence is the stoichiometric condition the endpoint estimates."),
							section("Filtrate, residue, and fraction",
									"Filtrate passes through a filter; residue is retained. A fraction is any separately collected part of a mixture.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"glossary_index_3", "glossary_index", "home", "Glossary and Index",
					"Reactions and quick reference",
					Unlock.START, Diagram.INDEX,
					sections(
							section("Accuracy and precision",
									"Accuracy describes closeness to a reference value. Precision describes agreement among repeated measurements. Either can be poor while the other is good."),
							section("Absorbance, shift, and diffraction",
									"IR bands describe bond vibrations, NMR chemical shifts describe nuclear environments, and diffraction peaks describe repeating crystal spacings.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"matter_and_phase", "foundations", "Matter and Phase",
					"Composition and physical state answer different questions",
					Unlock.START, Diagram.NONE,
					sections(
							section("Pure substances and mixtures",
									"A pure substance has one chemical identity at the scale being considered. A mixture contains multiple substances whose proportions may vary."),
							section("Solid, liquid, and gas",
									"Phase describes physical organization. Melting, boiling, condensation, and crystallization change phase without necessarily changing molecular identity."),
							section("Dissolved is not gone",
									"A dissolved solute is dispersed at molecular or ionic scale. It remains present and can reappear through evaporation, precipitation, crystallization, or reaction.")
					),
					equipment(),
					hotspots()
			),
			page(
					"measurement_units", "foundations", "Measurement and Units",
					"Record a number with its unit and context",
					Unlock.START, Diagram.NONE,
					sections(
							section("Mass, volume, and temperature",
									"Mass measures matter, volume measures occupied space, and temperature tracks thermal state. They are related by material properties but are not interchangeable."),
							section("Significant information",
									"Instrument resolution limits meaningful digits. Keep extra precision during calculation, then report a result no more precisely than the measurements justify."),
							section("Minecraft laboratory volume",
									"Glassware reports fluid volume in mB. Compare readings only after accounting for the vessel's capacity, calibration purpose, and transfer increment.")
					),
					equipment("scale", "graduated_cylinder", "thermometer"),
					hotspots()
			),
			page(
					"amounts_and_stoichiometry", "foundations", "Amounts and Stoichiometry",
					"Balanced relationships connect reactants and products",
					Unlock.START, Diagram.NONE,
					sections(
							section("Reading a formula",
									"A subscript belongs to the symbol immediately before it: " + TextbookModeText.elementSymbol(1) + "2" + TextbookModeText.elementSymbol(8) + " contains two " + TextbookModeText.elementSymbol(1) + " atoms for every one " + TextbookModeText.elementSymbol(8) + " atom. Parentheses apply a following subscript to the whole enclosed group. No subscript means one; changing a subscript changes the substance."),
							section("Coefficients are amounts",
									"A coefficient in front multiplies the whole formula: 2 " + TextbookModeText.elementSymbol(1) + "2" + TextbookModeText.elementSymbol(8) + " means two water units, not a new formula. Balancing changes coefficients so each element and net charge is conserved; it never edits the identities' subscripts."),
							section("Particles and amount",
									"An equation's coefficient ratio applies to atoms, molecules, ions, or formula units. In laboratory work those particles are counted indirectly with moles: one mole is a fixed count, 6.022 x 10^23 entities."),
							section("From a measurement to moles",
									"For a pure solid, divide mass by molar mass. For a solution, multiply concentration by solution volume in matching units. The resulting amounts can be compared with the balanced coefficient ratio."),
							section("Limiting reagent",
									"The limiting reagent is consumed first under the balanced relationship and sets the maximum product amount. Material supplied beyond that ratio remains in excess."),
							section("Theoretical and actual yield",
									"Theoretical yield follows the limiting amount and equation. Actual isolated yield can be lower because reactions are incomplete, side processes occur, or material is lost during transfer and separation.")
					),
					equipment(),
					hotspots()
			),
			page(
					"atomic_structure", "foundations", "Inside an Atom",
					"Nuclear identity and electron arrangement",
					Unlock.START, Diagram.ATOM_REPORT,
					sections(
							section("Atomic number",
									"An element is defined by its proton count. A neutral atom has the same number of electrons; gaining or losing electrons forms an ion but does not change the element."),
							section("Isotopes",
									"Atoms of one element may contain different neutron counts. The mass number is protons plus neutrons, while the tabulated atomic mass is a weighted value and need not be a whole number."),
							section("Bohr-style picture",
									"Notebook atom diagrams place electrons on circular shells because shell populations are easy to see. This is a teaching picture, not a claim that electrons travel along fixed planetary paths."),
							section("Nucleus hover",
									"Red pixels represent protons and blue pixels represent neutrons. The compact nucleus is a counted mosaic; it is not drawn to the same scale as the electron region."),
							section("Radioactivity",
									"An unstable nucleus can decay into another nuclide while releasing radiation. Radioactive means nuclear instability, not simply toxicity or chemical reactivity.")
					),
					equipment("lab_notebook"),
					hotspots()
			),
			subpage(
					"electron_configuration", "atomic_structure", "foundations",
					"Electron Configuration",
					"Shells, subshells, orbitals, and spin",
					Unlock.START, Diagram.NONE,
					sections(
							section("Configuration notation",
									"Labels such as 1s2 2s2 2p6 state the principal shell, subshell type, and electron count. The order written follows increasing orbital energy for a ground-state atom, including known configuration exceptions."),
							section("Orbital capacity",
									"An s subshell contains one orbital, p three, d five, and f seven. Each orbital holds at most two electrons with opposite spin, which is the Pauli exclusion rule."),
							section("Hund's rule",
									"Electrons occupy equal-energy orbitals singly with parallel spin before pairing. The Notebook's arrow boxes make this occupancy visible below the simpler shell picture."),
							section("Valence electrons",
									"Outer and chemically accessible electrons drive most bonding and ion formation. For transition and inner-transition elements, nearby d or f electrons can also participate, so one octet shortcut is not universal."),
							section("Ions",
									"Removing electrons creates a cation; adding them creates an anion. Ion charge changes electron count and radius, while the proton count and elemental identity remain fixed.")
					),
					equipment("lab_notebook"),
					hotspots(),
					tables()
			),
			page(
					"periodic_table", "foundations", "The Periodic Table",
					"All 118 atomic-number slots belong to the chemistry pool",
					Unlock.START, Diagram.NONE,
					sections(
							section("Periods and groups",
									"Rows track the filling of principal shells. Columns collect related valence patterns, which is why alkali metals, halogens, and noble gases often show recognizable families of behavior."),
							section("Blocks",
									"The s, p, d, and f blocks identify the subshell being filled. Transition-metal and inner-transition chemistry therefore permits more oxidation states and coordination patterns than a simple main-group octet model."),
							section("Natural and synthetic",
									"Every currently named element from hydrogen through oganesson is represented. Technetium, promethium, and most transuranium elements are chiefly synthetic or fleeting; inclusion does not imply natural abundance."),
							section("Uncertain superheavy data",
									"Very short half-lives limit direct measurements for the heaviest elements. Their pages label calculated or predicted properties instead of presenting every radius, electronegativity, or state as measured fact."),
							section("Immersive identities",
									"Each world assigns every periodic slot a unique Immersive-mode color name, symbol, hue, and accessibility pattern. One-letter and two-letter real symbols receive matching-length fictional symbols; real atomic behavior remains attached to the slot.")
					),
					equipment("lab_notebook"),
					hotspots()
			),
			subpage(
					"finding_elements", "periodic_table", "foundations",
					"Finding Elements in the World",
					"Natural abundance is not periodic-table equality",
					Unlock.START, Diagram.NONE,
					sections(
							section("The source now matters",
									"A rock, ore, shell, bone, plant, and metal are not interchangeable random molecule seeds. Recognizable mineral and biological sources retain curated major phases and plausible trace phases, while organic sources may still vary procedurally within realistic bonding rules."),
							section("Minerals are assemblages",
									"A Minecraft ore item can represent a useful mineral plus gangue and trace material. Dissolution may therefore recover several validated formula units in unequal yields. The source name suggests where an element may occur; analysis is still required to establish what this world's specimen actually contains."),
							section("Use the right extraction",
									"Water recovers readily soluble material. Acid or base leaching changes which solid phases enter solution. Oxidizing digestion helps break down resistant reduced material, and a complexing reagent can stabilize ions that water alone would not extract."),
							section("Atmosphere and local gas",
									"Ordinary Overworld air is mainly nitrogen and oxygen with argon. Cave or swamp sampling can include locally enriched carbon dioxide or methane. Always label the position and dimension because a partially filled Eudiometer keeps its original sampling profile."),
							section("Other dimensions",
									"Nether sampling is treated as a hot volcanic mixture containing carbon-, sulfur-, and hydrogen-bearing gases rather than breathable air. The End's trace noble-gas mixture is an explicitly Immersive-world hypothesis used to make rare noble elements collectible; it is not a claim about real planetary atmospheres."),
							section("Not every element is abundant",
									"A complete periodic table does not mean every slot should appear in ten common dissolutions. Common elements occur often, geologically concentrated elements occur in particular sources, noble gases require gas sampling, and synthetic nuclei require a different class of experiment.")
					),
					equipment("beaker", "hotplate", "eudiometer", "delivery_tube", "spectrometer", "lab_notebook"),
					hotspots(),
					tables()
			),
			subpage(
					"superheavy_elements", "periodic_table", "foundations",
					"Superheavy Elements",
					"Measured facts, predictions, and the island-of-stability hypothesis",
					Unlock.START, Diagram.NONE,
					sections(
							section("How they are made",
									"Most superheavy nuclei are produced a few atoms at a time by accelerating one nucleus into another. Researchers identify them through characteristic decay chains; short half-lives make ordinary bulk samples and direct chemical measurements impractical."),
							section("Island of stability",
									"Nuclear shell models predict that certain proton and neutron counts may give unusually stable superheavy nuclei. 'Stable' here is relative: a favorable shell closure could mean a longer half-life, not necessarily an everlasting or naturally abundant element."),
							section("Relativistic electrons",
									"The strongest nuclear attractions make inner electrons move fast enough that relativistic effects alter orbital energies. Those shifts can make a superheavy element differ from a simple downward extension of its periodic-table group."),
							section("Evidence labels",
									"Known atomic number, accepted name, and identified nuclides remain separate from calculated radius, electronegativity, state, or bonding predictions. Element pages preserve missing values and mark calculated or predicted fields instead of inventing certainty."),
							section("Immersive-world hypotheses",
									"Immersive-mode mystical notes are explicitly fictional gameplay hypotheses attached to real uncertainty. They may inspire experiments, but they never replace the measured, calculated, or predicted provenance shown beside each scientific property.")
					),
					equipment("spectrometer", "lab_notebook"),
					hotspots(),
					tables()
			),
			subpage(
					"nuclear_synthesis_boundary", "periodic_table", "foundations",
					"The Nuclear Synthesis Boundary",
					"Why chemistry cannot substitute for an accelerator",
					Unlock.START, Diagram.NONE,
					sections(
							section("Chemical identity is nuclear",
									"Changing bonds moves or shares electrons, but an element's identity is its proton count. Making another element therefore requires a nuclear reaction, not a stronger solvent, a hotter Hotplate, or a more concentrated reagent."),
							section("Why a Hotplate cannot make one",
									"Heating changes molecular motion and can rearrange electrons and chemical bonds. It does not supply the nuclear projectile, energy, shielding, or isotope accounting needed to change proton number. Ordinary chemical reactions therefore conserve every element in the atom ledger."),
							section("Irradiation route",
									"A neutron-activation route would start from a measured target isotope, capture a neutron, and sometimes reach another element through beta decay. That demands explicit target mass number, radiation containment, decay time, and daughter products."),
							section("Fusion route",
									"The heaviest nuclei require accelerated ion beams striking a chosen target. Most collisions fail; successful products may be only a few atoms and may decay almost immediately. Bulk chemical glassware is the wrong scale and the wrong evidence model."),
							section("Future synthesis apparatus",
									"A defensible gameplay instrument needs a characterized isotope target, projectile and energy selection, shielding, decay time, trace-only product handling, and a mass/decay report. It must never pretend that a bucket of superheavy material survived."),
							section("Present boundary",
									"This version exposes naturally obtainable and dimension-specific elements through source chemistry and gas sampling while retaining data pages for all 118. Primarily synthetic slots remain a future accelerator-era progression instead of receiving a fictional ordinary source.")
					),
					equipment("spectrometer", "lab_notebook"),
					hotspots(),
					tables()
			),
			page(
					"periodic_trends", "foundations", "Periodic Properties",
					"Use trends as explanations, not absolute laws",
					Unlock.START, Diagram.NONE,
					sections(
							section("Atomic radius",
									"Radius generally decreases across a period as effective nuclear attraction rises, and increases down a group as occupied shells are added. Ionic radius also depends strongly on charge and electron count."),
							section("Ionization energy",
									"First ionization energy is the energy required to remove the least-bound electron from a gaseous atom. It usually rises across a period and falls down a group, with configuration-dependent exceptions."),
							section("Electronegativity",
									"Pauling electronegativity estimates attraction for shared bonding electrons. A difference helps predict bond polarity, but geometry, formal charge, oxidation state, and the full electronic environment still matter."),
							section("Oxidation state versus charge",
									"Oxidation state is a formal electron-accounting assignment. A monatomic ion's oxidation state equals its actual charge; an atom inside a polyatomic species can have an oxidation state unlike its Lewis formal charge."),
							section("Prediction",
									"Combine category, valence configuration, size, electronegativity, ionization energy, and known oxidation states. No single column decides whether a bond, ion, phase, or reaction must occur.")
					),
					equipment("lab_notebook"),
					hotspots()
			),
			page(
					"bonding_and_structure", "foundations", "Bonding and Molecular Structure",
					"Connectivity shapes chemical behavior",
					Unlock.START, Diagram.NONE,
					sections(
							section("Why bonding can happen",
									"Atoms do not bond merely to fill an octet. A bond or lattice is favored when the whole arrangement has lower energy under the conditions than the separated particles. Electron configuration helps explain which arrangements are accessible."),
							section("Covalent bonding",
									"A covalent bond concentrates electron density between atoms. Lewis structures draw a shared pair as a line and nonbonding valence pairs as dots; this bookkeeping predicts connectivity and many shapes but is not a picture of fixed electron paths."),
							section("Bond order",
									"Single, double, and triple bonds differ in electron sharing, length, strength, and allowed geometry. A structural formula must preserve which atoms are connected and how."),
							section("Polarity",
									"Electronegativity differences create bond polarity. Molecular geometry determines whether individual bond dipoles reinforce or cancel."),
							section("Formal charge",
									"Formal charge assigns bonding electrons equally for Lewis bookkeeping; it is not always the atom's measured charge or oxidation state. Prefer structures that satisfy known valence patterns and minimize implausible charge separation, while allowing real exceptions."),
							section("Functional groups",
									"Recurring atom-and-bond patterns create recognizable reaction and spectroscopy behavior. A functional group is evidence about a structure, not a complete compound name.")
					),
					equipment(),
					hotspots()
			),
			subpage(
					"extended_bonding", "bonding_and_structure", "foundations",
					"Bonding Beyond Separate Molecules",
					"Ionic lattices, metals, networks, and coordination",
					Unlock.START, Diagram.NONE,
					sections(
							section("Ionic lattices",
									"An ionic solid is an extended arrangement of cations and anions, not a pile of separate covalent molecules. Its empirical formula is the lowest whole-number ion ratio that makes the repeated material electrically neutral."),
							section("Metallic bonding",
									"Metal atoms form an extended solid with valence electrons that are not confined to one two-atom bond. Mobile electronic states help explain electrical conduction, luster, and why metals can often deform without every local attraction breaking at once."),
							section("Network solids",
									"Diamond, quartz-like silicates, and related solids connect atoms through a repeating covalent network. Their formula records composition, while a finite molecular drawing can only show a representative fragment of the crystal."),
							section("Coordination",
									"A metal ion can accept electron-pair donation from several ligands. Coordination number, ligand geometry, oxidation state, and available d orbitals matter; forcing every transition metal into one octet pattern produces invalid chemistry."),
							section("Choosing a representation",
									"Use a Lewis structure for localized molecular bonding, a formula unit for an ionic ratio, a repeating cell for a crystal lattice, and an oxidation-state or coordination description when electron bookkeeping extends beyond one molecule."),
							section("What analysis resolves",
									"Molecular spectroscopy resolves connectivity and local environments; elemental reports explain each atom's electronic tendencies; diffraction resolves repeated spatial order. One drawing should not claim evidence that belongs to a different method.")
					),
					equipment("crystal", "diffractometer", "spectrometer", "lab_notebook"),
					hotspots(),
					tables()
			),
			page(
					"forces_and_solubility", "foundations", "Intermolecular Forces and Solubility",
					"Attraction governs mixing and phase behavior",
					Unlock.START, Diagram.NONE,
					sections(
							section("Like interacts with like",
									"Polar and ionic material is often stabilized by polar solvents; nonpolar material is often stabilized by nonpolar solvents. This is a guide, not a universal yes-or-no rule."),
							section("Hydrogen bonding",
									TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " and "
											+ TextbookModeText.elementSymbol(7) + "-" + TextbookModeText.elementSymbol(1) + " groups can create strong, directional intermolecular attraction. That can alter solubility, boiling behavior, and spectral band shape."),
							section("Partitioning",
									"When two phases coexist, a solute distributes according to its relative affinity for each phase. Extraction and chromatography turn that repeated preference into separation.")
					),
					equipment("nonpolar_solvent_bottle", "insoluble_solution_ampoule"),
					hotspots()
			),
			page(
					"energy_and_rates", "foundations", "Energy and Reaction Rate",
					"Favorable and fast are not the same",
					Unlock.START, Diagram.NONE,
					sections(
							section("Energy change",
									"Breaking and forming interactions changes energy. Heat released or absorbed describes the process, while temperature describes the present thermal state of the sample."),
							section("Activation barrier",
									"A reaction can be favorable yet slow because particles rarely reach a productive pathway. Heating and improved contact can increase the rate without changing the balanced equation."),
							section("Rate controls",
									"Temperature, concentration, particle size, stirring, and catalysts may change how quickly a process proceeds. Alter one control at a time when measuring its effect.")
					),
					equipment("hotplate", "mortar_and_pestle"),
					hotspots()
			),
			page(
					"equilibrium", "foundations", "Equilibrium",
					"Forward and reverse processes can coexist",
					Unlock.START, Diagram.NONE,
					sections(
							section("Dynamic balance",
									"At equilibrium, forward and reverse rates match; molecules continue changing even though bulk composition is steady."),
							section("Changing conditions",
									"Changing concentration, temperature, pressure, or phase removal can shift the observed composition. The response depends on the specific chemical system."),
							section("Separation as leverage",
									"Removing a gas, precipitate, distillate, or collected fraction can change what remains available for a reverse process.")
					),
					equipment(),
					hotspots()
			),
			page(
					"acid_base_foundations", "foundations", "Acids, Bases, and pH",
					"Measure state separately from neutralizing capacity",
					Unlock.START, Diagram.NONE,
					sections(
							section("Acid and base",
									"In the Brønsted-Lowry model, an acid donates a proton (H+) and a base accepts one. The products are the conjugate base of the acid and the conjugate acid of the base. Other acid-base models exist, but this one explains the mod's aqueous transfers and titrations."),
							section("pH",
									"pH describes hydrogen-ion activity on a logarithmic scale. A one-unit change represents a tenfold change in the measured activity, not a one-unit change in amount."),
							section("Strength and concentration",
									"Acid or base strength describes ionization behavior; concentration describes how much is present per volume. A dilute strong acid and a concentrated weak acid are not equivalent descriptions."),
							section("Neutralization",
									"Acid-base reaction transfers protons and consumes complementary capacity according to stoichiometry. Equal liquid volumes are equivalent only when their reactive concentrations and balanced coefficients make them so."),
							section("Endpoint and equivalence",
									"Equivalence is the calculated stoichiometric condition. An endpoint is the measured color, pH, or instrument signal used to estimate it. They can differ, so record the observed endpoint and the inference separately.")
					),
					equipment("ph_paper", "ph_meter", "acid_ampoule", "base_ampoule"),
					hotspots()
			),
			page(
					"general_glassware", "labware", "General Glassware",
					"Choose shape for the operation",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Beaker",
									"A broad working vessel for dissolving, heating, stirring, reactions, temporary collection, and supported Test Tubes or an inverted Eudiometer. Its graduations are approximate."),
							section("Erlenmeyer Flask",
									"The narrow neck contains swirling and heated reaction better than a Beaker. It can be clamped as a boiling vessel in a distillation assembly."),
							section("Test Tube",
									"A small reaction or sample vessel for bench-scale chemistry and retained aliquots."),
							section("Test Tube Rack",
									"Keeps multiple Test Tubes upright, preserves their order, and makes side-by-side comparisons easier."),
							section("Cuvette",
									"A small optical cell for the Spectrometer. Use a Pipette for controlled filling and keep its sample representative of the material being analyzed.")
					),
					equipment("beaker", "erlenmeyer_flask", "test_tube", "test_tube_rack", "cuvette"),
					hotspots()
			),
			page(
					"precision_glassware", "labware", "Measuring and Preparing Volume",
					"Containment, measurement, and delivery are different jobs",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Graduated Cylinder",
									"Measures a working liquid volume and transfers it to another vessel. It is more useful for volume than a Beaker, but it is not the vessel for an exact final formulation."),
							section("Volumetric Flask",
									"Prepares one exact final volume. Add solute or stock first, then DI Water until the complete mixture reaches the " + VesselProfile.VOLUMETRIC_FLASK.calibrationTargetMb() + " mB mark."),
							section("Burette",
									"Delivers measured portions through a stopcock. Its value comes from controlled delivery, not from serving as a storage vessel."),
							section("Meniscus and reading",
									"Read liquid level consistently at eye height and wait for the surface to settle. Record the delivered difference when an instrument begins above zero.")
					),
					equipment("graduated_cylinder", "volumetric_flask", "burette"),
					hotspots()
			),
			page(
					"liquid_transfer", "labware", "Liquid Transfer",
					"Move a controlled amount without changing identity",
					Unlock.START, Diagram.WORKFLOW,
					sections(
							section("Pipette",
									"Select a transfer increment, draw from a compatible source, and dispense into the destination. Pipette delivery is required for a Cuvette and is the most controlled route into a Test Tube."),
							section("Pouring",
									"Pouring is appropriate when the source and destination accept the phase and exact small-volume control is unnecessary. Stop before either vessel exceeds capacity."),
							section("Rinsing and carryover",
									"Residue from an earlier liquid can change concentration or composition. Use a clean tool or a deliberate rinse when carryover matters.")
					),
					equipment("reagent_bottle", "pipette", "test_tube", "cuvette", "graduated_cylinder"),
					hotspots()
			),
			page(
					"mass_and_solids", "labware", "Mass and Solid Preparation",
					"Measure before grinding or dissolving",
					Unlock.START, Diagram.WORKFLOW,
					sections(
							section("Weigh",
									"Place a Weigh Boat or supported glassware on the Scale, press Tare, and add material. Its front display updates live with net mass; use the Scoopula's target amount when removing powder."),
							section("Plan a measured reaction",
									"After both reactants have full molecular analysis, a two-solute vessel on the Scale can compare its present formula-amount ratio with the balanced equation. The readout identifies the limiting reagent and achievable extent, so the Notebook and Scale replace routine calculator work without revealing unknown identities."),
							section("Grind",
									"A Mortar and Pestle changes particle size and surface area. Grinding can speed dissolving or reaction, but it does not establish a new chemical identity by itself."),
							section("Preserve the measurement",
									"Record the displayed mass before transferring the solid. Material left in the boat or on a tool is transfer loss, not part of the receiving vessel's amount.")
					),
					equipment("weigh_boat", "scale", "scoopula", "mortar_and_pestle"),
					hotspots()
			),
			page(
					"ring_stand", "labware", "Ring Stand and Supports",
					"Align components before starting flow or heat",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Ring Stand",
									"Position clamps without overlapping adjacent vessels. The lower platform supports broad receivers and water baths; the upright carries each attachment at a readable height."),
							section("Burette",
									"Clamp it vertically with its stopcock and delivery tip clear of the receiver. The burette is the metered liquid path, so its displayed drip rate belongs only to this attachment."),
							section("Condenser",
									"Align its vapor inlet with the boiling vessel and its outlet above clean receiving glassware. Support the long body before starting heat or coolant flow."),
							section("Eudiometer",
									"Clamp it upright for a sealed gas-treatment arrangement, or invert it over water for collection. Keep its inlet visible and separate from unrelated stand controls."),
							section("Reconfigure safely",
									"Close stopcocks and valves, stop heat, and allow hot glassware to settle before removing a receiver or mounted component.")
					),
					equipment("ring_stand", "burette", "condenser", "eudiometer"),
					hotspots()
			),
			page(
					"thermal_hardware", "labware", "Heating and Cooling Hardware",
					"Controller settings and sample temperature are not identical",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Hotplate",
									"Sets a target temperature and can stir eligible vessels. A reaction proceeds only when all of its conditions, not just the heater setting, are satisfied."),
							section("Bunsen Burner",
									"Supplies direct heat to supported glassware. Extinguishing it removes the input; the vessel then cools toward its surroundings."),
							section("Cooling Basin",
									"Removes heat from supported glassware and maintains its selected target while active. Very cold conditions can lower solubility enough to reveal or grow a solid."),
							section("Thermometer",
									"Reports the sample temperature. Verify the vessel itself instead of inferring temperature from the controller setting or elapsed time.")
					),
					equipment("hotplate", "bunsen_burner", "cooling_basin", "thermometer"),
					hotspots()
			),
			page(
					"gas_hardware", "labware", "Gas-Handling Hardware",
					"A sealed path keeps gas measurable",
					Unlock.GAS_HANDLING, Diagram.ITEMS,
					sections(
							section("Eudiometer",
									"A calibrated gas receiver used inverted in water or clamped to a Ring Stand. Its contents occupy the available gas volume rather than forming a liquid-like surface."),
							section("Delivery Tube",
									"Creates the gas line between a source and receiver. Ordinary right-click on the visible tube routes flow through the sealed receiver; Alt-right-click routes it through the rear ambient vent. Right-click the clamp on the stand rod to remove the attachment."),
							section("Ring Stand",
									"Supports a treatment Eudiometer and its Delivery Tube as one aligned assembly. Aim anywhere on the visible Eudiometer or tube for its reading or valve action; use the attachment's rod-side clamp when you intend to remove it."),
							section("Beaker",
									"Holds the water bath for inverted collection or the reaction mixture receiving metered gas. The tube outlet belongs near the vessel wall, clear of its stir path."),
							section("Connections",
									"Check the source, tube, valve, seal state, and receiving orientation as one assembly. An open vessel is not a substitute for a sealed gas route.")
					),
					equipment("eudiometer", "delivery_tube", "ring_stand", "beaker"),
					hotspots()
			),
			page(
					"reagent_bottles", "labware", "Reagent Bottles and Stock Identity",
					"Store a formulation with its provenance",
					Unlock.REAGENT, Diagram.ITEMS,
					sections(
							section("Reagent Bottle",
									"Stores up to " + VesselProfile.REAGENT_BOTTLE.capacityMb() + " mB of prepared solution and keeps its formulation label through ordinary transfers."),
							section("Volumetric Flask",
									"Creates the exact final formulation before storage. Add stock or solute first, then bring the complete mixture to the calibration mark rather than adding that entire volume as solvent."),
							section("Lab Notebook",
									"Keeps the preparation record that makes a bottle traceable: source lot, component amount, final volume, nominal concentration, and date or run context."),
							section("Same stock",
									"Refilling the same bottle with the same normalized formulation extends its existing lot. Current volume changes; formulation identity does not."),
							section("New formulation",
									"A changed component ratio, identity, phase, pH behavior, or completion state invalidates the earlier verification and deserves a new stock record.")
					),
					equipment("volumetric_flask", "reagent_bottle", "lab_notebook"),
					hotspots()
			),
			page(
					"dissolution", "methods", "Dissolution and Extraction",
					"Choose a phase that can carry the source",
					Unlock.EXTRACTION, Diagram.WORKFLOW,
					sections(
							section("Solvent suitability",
									"A source may require aqueous, acidic, basic, or nonpolar conditions. Solubility and reactive extraction are distinct: one disperses material, while the other may convert it into a soluble form."),
							section("Capacity",
									"The active reagent needed per source item depends on chemical capacity, not merely the vessel's total liquid volume."),
							section("Progress",
									"Provide a suitable phase and any required mixing or heat. Preserve the resulting solution and note excess reagent that may affect later separation or reaction.")
					),
					equipment("acid_ampoule", "base_ampoule", "nonpolar_solvent_bottle", "beaker", "hotplate"),
					hotspots()
			),
			page(
					"solution_preparation", "methods", "Preparing a Solution",
					"Build concentration from measured amount and final volume",
					Unlock.REAGENT, Diagram.WORKFLOW,
					sections(
							section("Plan nominal molarity",
									"The mod's solution calibration treats 1 mB-equivalent of a dissolved component as 0.1 mmol. For componentMb in totalMb of finished solution, nominal molarity M = 0.1 x componentMb / totalMb. This is a concentration, not a reaction-equivalent ratio or a purity claim."),
							section("Dissolve, then dilute",
									"Transfer the measured solute or stock into the Volumetric Flask. Dissolve it with part of the solvent, then add DI Water until the complete mixture reaches the calibration mark. The water increases total volume, so it lowers nominal molarity without changing the solute amount already present."),
							section("Mix and label",
									"Mix the finished volume until uniform, then transfer it to a Reagent Bottle and record component amount, final volume, and nominal M. Adding the flask's full capacity as water instead of filling to the final mark would over-dilute the stock.")
					),
					equipment("weigh_boat", "scale", "volumetric_flask", "pipette", "reagent_bottle"),
					hotspots()
			),
			subpage(
					"dilution_calculation", "solution_preparation", "methods",
					"Dilution Calculations",
					"Conserve solute while increasing total volume",
					Unlock.REAGENT, Diagram.NONE,
					sections(
							section("Aliquot conservation",
									"Taking an aliquot preserves the stock's nominal concentration in that portion. Its solute amount is C1V1; after DI Water is added to final volume V2, the same amount is C2V2. Therefore C1V1 = C2V2 when units are consistent."),
							section("What dilution changes",
									"Calculate and transfer the stock aliquot, then add DI Water until the complete solution reaches the final mark. Total volume rises and nominal M falls, but the aliquot's solute amount does not change. Final volume is not the volume of water to add."),
							section("Limits",
									"The shortcut assumes no solute is created, consumed, precipitated, or lost. Reactive mixing needs stoichiometry: reaction-equivalent ratios and purity are separate from nominal molarity.")
					),
					equipment("pipette", "volumetric_flask"),
					hotspots(),
					tables()
			),
			page(
					"vacuum_filtration", "methods", "Vacuum Filtration",
					"Retain a suspended solid and collect the liquid",
					Unlock.EXTRACTION, Diagram.WORKFLOW,
					sections(
							section("Know why",
									"Use the Buchner Funnel when the desired material is a suspended or precipitated solid that must be recovered from its mother liquor. It is not a way to collect material that is still dissolved."),
							section("Assemble",
									"Fit clean Filter Paper in the Buchner Funnel and support it over a receiver with enough empty capacity for all mother liquor. The seal and alignment determine whether liquid follows the intended path."),
							section("Separate without loss",
									"Suspended, filterable solid remains on the paper while liquid passes into the receiver. If the paper is used, the receiver is too small, or another precondition fails, the transfer consumes nothing."),
							section("Name both fractions",
									"Used Filter Paper contains the retained residue; the receiving flask contains filtrate. Neither fraction is automatically pure.")
					),
					equipment("filter_paper", "buchner_funnel", "erlenmeyer_flask", "used_filter_paper", "ring_stand"),
					hotspots()
			),
			page(
					"centrifugation", "methods", "Centrifugation",
					"Accelerate a density-dependent partition",
					Unlock.SEPARATION, Diagram.WORKFLOW,
					sections(
							section("Balance the rotor",
									"Place compatible loads in opposing positions around the Partition Rotor. Balance is part of the measurement setup, not an optional cosmetic step."),
							section("Read the result",
									"A compatible sample may form layers or a pellet. Centrifugation separates by physical behavior; it does not identify either fraction."),
							section("Recover fractions",
									"Use clean transfer tools and preserve labels when removing a supernatant or pellet. Disturbing the interface can recombine the fractions.")
					),
					equipment("test_tube", "centrifuge", "partition_rotor", "pipette"),
					hotspots()
			),
			page(
					"heating_and_mixing", "methods", "Heating and Mixing",
					"Control energy input and contact independently",
					Unlock.START, Diagram.WORKFLOW,
					sections(
							section("Temperature",
									"Set the heater for the process, then measure the sample. A vessel needs time to approach its target, and heat-producing or heat-consuming chemistry can change the path."),
							section("Stirring",
									"Stirring moves material through the vessel and reduces local concentration or temperature differences. It cannot make an incompatible reaction valid."),
							section("Particle size",
									"Grinding a solid increases contact area and may accelerate dissolution or reaction. Keep size preparation consistent when comparing rates.")
					),
					equipment("mortar_and_pestle", "beaker", "hotplate", "thermometer"),
					hotspots()
			),
			page(
					"sampling_and_aliquots", "methods", "Sampling and Aliquots",
					"A small portion must still represent the whole",
					Unlock.START, Diagram.WORKFLOW,
					sections(
							section("Mix before sampling",
									"A settled or layered vessel can produce different samples from different positions. Mix when the intended quantity is bulk composition; preserve layers when the layers themselves are the subject."),
							section("Select the tool",
									"Use a Pipette for controlled small liquid portions, a Test Tube for a retained sample, and a Cuvette for an optical measurement."),
							section("Avoid depletion bias",
									"Repeated sampling changes the source volume and can change composition if phases are removed unequally. Record removed aliquots during a sequence.")
					),
					equipment("beaker", "pipette", "test_tube", "cuvette"),
					hotspots()
			),
			page(
					"crystal_growth", "methods", "Concentration and Crystal Growth",
					"Reach supersaturation, then allow order to form",
					Unlock.SYNTHESIS, Diagram.WORKFLOW,
					sections(
							section("Concentrate",
									"Set the Hotplate to at least 120 C, above its default 100 C setting, then remove enough compatible solvent under controlled heat to approach supersaturation. Lower heat can evaporate or warm a solution without reaching the in-game crystal-forming threshold."),
							section("Lower solubility",
									"Cooling or changing pH can lower solubility enough for a solid to appear. A cloudy mixture or settled-solid cue is experimental evidence that filtration now has something to recover."),
							section("Nucleate and grow",
									"Holding suitable cold conditions allows an ordered solid to grow. Rapid change can trap impurities; slower growth can improve quality when the chemistry permits."),
							section("Collect",
									"A Petri Dish supports growth and observation. Recover the desired solid with clean Filter Paper in a Buchner Funnel, leaving enough receiver capacity for all mother liquor, then retain a dry sample for diffraction.")
					),
					equipment("hotplate", "cooling_basin", "petri_dish", "crystal", "buchner_funnel"),
					hotspots()
			),
			page(
					"recording_results", "methods", "Recording Results",
					"Separate observation from interpretation",
					Unlock.START, Diagram.NONE,
					sections(
							section("Observation",
									"Record what changed: mass, volume, temperature, pH, phase, color, time, or instrument output. Avoid replacing the observation with the name of the result you expected."),
							section("Procedure context",
									"A number without source, instrument, conditions, and units is difficult to compare. Keep fractions and analytical papers linked to the run that produced them."),
							section("Revision",
									"A later identification can update interpretation without rewriting the original observation. Preserve the evidence trail in the Lab Notebook.")
					),
					equipment("lab_notebook", "chromatography_paper", "spectrograph_paper"),
					hotspots()
			),
			page(
					"paper_chromatography", "separate", "Paper Chromatography",
					"Compare travel through a mobile phase",
					Unlock.CHROMATOGRAPHY, Diagram.WORKFLOW,
					sections(
							section("Spot",
									"Set a Pipette to 1 mB and apply that complete aliquot to Chromatography Paper. Every constituent in the representative aliquot belongs to the same spotted record; the paper must not split the mixture into separate spotting actions."),
							section("Develop",
									"Place the paper in a compatible Petri Dish and allow the solvent front to travel. Remove the paper before the front runs off the usable region."),
							section("Preserve",
									"Mark the solvent front, allow the strip to finish, and file the developed paper in the Lab Notebook. Filing resolves the recorded mixture evidence; positions remain comparative evidence under those exact conditions.")
					),
					equipment("pipette", "chromatography_paper", "petri_dish", "lab_notebook"),
					hotspots()
			),
			page(
					"column_chromatography", "separate", "Packed-Column Chromatography",
					"Collect liquid components as separate fractions",
					Unlock.CHROMATOGRAPHY, Diagram.WORKFLOW,
					sections(
							section("Pack and load",
									"Mount a Burette, add Separation Resin, load a compatible liquid mixture, and align clean collection glassware below the stopcock."),
							section("Elute",
									"Components travel through the resin at different rates. The stopcock controls collection after bands have separated; it does not create the separation by itself."),
							section("Fraction boundary",
									"Without an Automatic Stopcock, close the manual stopcock during the short gap between components and change receivers. Mixing adjacent intervals defeats the separation."),
							section("Phase limit",
									"Packed resin chromatography is a liquid method. Use sealed eudiometric handling for gas mixtures.")
					),
					equipment("burette", "chromatography_resin", "automatic_stopcock", "ring_stand", "graduated_cylinder"),
					hotspots()
			),
			page(
					"distillation", "separate", "Distillation",
					"Separate volatile liquids through vapor and condensation",
					Unlock.SEPARATION, Diagram.WORKFLOW,
					sections(
							section("Boil selectively",
									"Heat a compatible mixture in a clamped flask. Temperature determines which component can enter the vapor path under the present conditions."),
							section("Condense",
									"The Condenser removes heat from the vapor and directs liquid into an aligned receiver. The receiver keeps its own volume and composition."),
							section("Change receivers",
									"Stop heat before rearranging the collection side. Without a compatible receiver and enough headroom, the condenser pauses atomically; install a fresh receiver, then resume."),
							section("Judge separation",
									"A collected boiling interval is a fraction, not proof of purity. Repeated or analytical evidence may be needed when boiling ranges overlap.")
					),
					equipment("erlenmeyer_flask", "bunsen_burner", "condenser", "graduated_cylinder", "ring_stand"),
					hotspots()
			),
			page(
					"titration_setup", "separate", "Titration",
					"Relate measured delivery to a chemical endpoint",
					Unlock.TITRATION, Diagram.WORKFLOW,
					sections(
							section("Prepare",
									"Condition and fill the Burette, place a measured analyte portion below it, and record the initial reading. Choose a pH or indicator signal appropriate to the chemistry."),
							section("Deliver",
									"Add larger portions far from the endpoint and smaller portions near rapid change. Mix and allow the reading to settle after each addition."),
							section("Report",
									"Record delivered volume, endpoint evidence, reagent formulation, sample amount, and any overshoot. Equivalence is calculated from stoichiometry; the endpoint is what was observed.")
					),
					equipment("reagent_bottle", "burette", "beaker", "ph_meter", "ring_stand"),
					hotspots()
			),
			subpage(
					"titration_curve", "titration_setup", "separate",
					"Reading a Titration Curve",
					"Locate buffering, rapid change, and equivalence",
					Unlock.TITRATION, Diagram.TITRATION,
					sections(
							section("Axes",
									"Plot measured pH vertically against delivered titrant volume horizontally. Each point represents an equilibrated addition, not continuous decoration."),
							section("Regions",
									"A gently changing region can reflect buffering. The steep region carries the endpoint signal; its center is often used to estimate equivalence for a simple system."),
							section("Shape",
									"Starting pH, equivalence pH, number of inflection regions, and post-equivalence trend all depend on the reacting acid and base. Do not force every curve into the same template.")
					),
					equipment("burette", "ph_meter"),
					hotspots(
							hotspot(0.20f, 0.72f, "Initial composition"),
							hotspot(0.52f, 0.48f, "Rapid-change region"),
							hotspot(0.82f, 0.20f, "Excess titrant")
					),
					tables()
			),
			page(
					"gas_handling", "separate", "Gas Collection and Delivery",
					"Meter gas through a sealed line",
					Unlock.GAS_HANDLING, Diagram.WORKFLOW,
					sections(
							section("Prepare the receiver",
									"Invert an Eudiometer over at least " + VesselProfile.EUDIOMETER.capacityMb() + " mB of water in a Beaker, or clamp it in a compatible Ring Stand arrangement."),
							section("Meter sealed flow",
									"Install a Delivery Tube, choose its target amount with the valve control, then ordinary right-click the visible tube. That opens the sealed route to the receiver; gas moves gradually and pauses briefly at the selected amount before deliberate overshoot can resume."),
							section("Use the ambient route",
									"Alt-right-click the visible Delivery Tube to use its rear ambient vent instead. Ordinary and Alt use choose routes; they do not remove the tube. Right-click the attachment clamp on the Ring Stand rod when removal is intended."),
							section("Feed a Hotplate reaction",
									"Mount the Beaker on the Hotplate, install its Delivery Tube, and attach the gas-filled Eudiometer. Set the reaction's required temperature, stirring, pH, and other conditions, then meter gas while those conditions are maintained. Gas feed and reaction progress may run concurrently; close the valve when the intended gas amount has entered.")
					),
					equipment("beaker", "hotplate", "delivery_tube", "eudiometer", "ph_meter"),
					hotspots()
			),
			subpage(
					"eudiometric_analysis", "gas_handling", "separate",
					"Eudiometric Analysis",
					"Infer composition from a measured gas-volume change",
					Unlock.GAS_HANDLING, Diagram.NONE,
					sections(
							section("Initial reading",
									"Record the gas amount and conditions before treatment. Temperature and pressure affect gas volume, so compare readings under meaningfully similar conditions."),
							section("Selective treatment",
									"Apply a treatment that removes or transforms one gas component while leaving the others measurable. The residual mixture remains in the sealed apparatus."),
							section("Difference",
									"The decrease between initial and residual amount estimates the responsive component. Divide by the initial amount for a volume fraction when the compared conditions match."),
							section("Limits",
									"Incomplete selectivity, leaks, dissolved gas, or changed conditions can mimic composition change. A volume difference is an inference supported by the treatment, not direct molecular identification.")
					),
					equipment("eudiometer", "delivery_tube"),
					hotspots(),
					tables()
			),
			page(
					"analysis_strategy", "analyze", "An Evidence Strategy",
					"Use complementary measurements",
					Unlock.IDENTIFICATION, Diagram.NONE,
					sections(
							section("Separate first",
									"A multi-component sample can overlay signals from several substances. Separate a mixture before asking one structural report to describe one compound."),
							section("Observe",
									"Diffractometry resolves a crystal's provisional atomic scaffold, ratios, neighboring sites, and symmetry without identifying the elements. It can establish that a reaction made a different ordered substance early in progression."),
							section("Determine",
									"Molecular Analysis combines fictional IR- and NMR-style evidence to resolve connectivity, bond order, lone pairs, functional groups, formal charges, and the repeated site classes in a formula. Sites whose elements have not been characterized remain light gray and keep their Roman labels."),
							section("Explain",
									"Elemental Analysis characterizes the constituent atoms. Their electron configuration, electronegativity, radius, ionization energy, and oxidation behavior then explain patterns already recorded for analyzed molecules."),
							section("Converge",
									"A strong identification explains all important evidence, including absent or conflicting features. Do not select a name from one attractive peak.")
					),
					equipment("chromatography_paper", "spectrograph_paper", "crystallograph_paper", "crystal", "lab_notebook"),
					hotspots()
			),
			page(
					"spectrometer_workflow", "analyze", "Spectrometer: Molecular Mode",
					"Load one carrier, run, inspect, and print",
					Unlock.IDENTIFICATION, Diagram.WORKFLOW,
					sections(
							section("Choose the interface",
									"Load liquid in the small angled Cuvette holder, powder on a prepared Glass Slide at the narrow slot, or gas in a sealed Eudiometer at the connector. A loaded slide remains half visible until Start retracts it; loading one carrier closes the other interfaces."),
							section("Physical controls",
									"The left button changes Molecular or Elemental mode. The right button starts or stops. Stopping discards that partial dataset and unlocks the now-empty carrier. The display, both buttons, three sample docks, and the shared paper tray each use their own physical target."),
							section("One destructive session",
									"The first analysis consumes the chemical portion and retains only the empty carrier, but its captured sample dataset remains available. Before removing that carrier, switch modes to run the other analysis without preparing a second sample. Each mode can run once per session."),
							section("Molecular run",
									"Molecular Analysis takes about ten seconds and advances from 0 to 100 percent. You may leave the display GUI open to watch it; when the run completes, View Results appears and opens the modeled IR/NMR spectrograph without requiring you to close and click the machine again."),
							section("Inspect and print",
									"Use the display to enlarge the graph and hover its peaks. The shared paper tray accepts up to sixteen sheets; choose Print Spectrograph, then collect the exposed Spectrograph Paper from that same tray."),
							section("File and ponder",
									"Add the report to the Lab Notebook and Ponder it to make the molecular assignment permanent. If diffraction data already exists, the confirmed chemistry upgrades that same substance record and scaffold.")
					),
					equipment("pipette", "cuvette", "glass_slide", "eudiometer", "spectrometer", "spectrograph_paper", "lab_notebook"),
					hotspots()
			),
			subpage(
					"spectrometer_elemental_mode", "spectrometer_workflow", "analyze",
					"Spectrometer: Elemental Mode",
					"Characterize a temporary species session",
					Unlock.FULL_ANALYSIS, Diagram.WORKFLOW,
					sections(
							section("Initial scan",
									"A five-second scan of the session dataset abstracts atomization, ionization, atomic spectroscopy, and mass spectrometry. It reports the actual number of distinct atomic species but does not reveal unknown identities."),
							section("Session labels",
									"Permanently known elements appear by their Immersive symbol immediately. Only unknown species receive Roman numerals, numbered afresh within this sample's temporary session."),
							section("Characterize one species",
									"Select Species I, II, or another unknown to run a ten-second nuclear, shell, spectral, and atom-reconstruction sequence. Keep the display open if desired; View Results appears at completion. The discovered symbol replaces its Roman numeral for the rest of that session."),
							section("Interactive atom",
									"The completed display opens a Minecraft-styled Bohr shell picture and an orbital-box diagram. Hover the nucleus, each electron shell, and orbital boxes for the quantities and rules each region represents. Individual electron dots share their shell's explanation rather than opening separate cards."),
							section("Permanent evidence",
									"Load up to sixteen sheets in the shared paper tray and print one Elemental Analysis Report for each characterized element. Only filing that report in the Lab Notebook makes the element page permanent across later samples."),
							section("End of session",
									"You may switch to Molecular mode and complete that analysis before retrieving the carrier. Retrieving the empty carrier ends the dataset. Any characterized but unfiled identity is forgotten; a later sample gives it a fresh unknown-species label.")
					),
					equipment("cuvette", "glass_slide", "eudiometer", "spectrometer", "elemental_analysis_report", "lab_notebook"),
					hotspots(),
					tables()
			),
			page(
					"ir_reference", "analyze", "Reading an IR Spectrum",
					"Recognize bond environments from absorption bands",
					Unlock.FULL_ANALYSIS, Diagram.IR_SPECTRUM,
					sections(
							section("Axes",
									"The horizontal axis is wavenumber in cm^-1 and decreases from left to right in this trace. The IR baseline represents high transmittance; absorption bands dip downward."),
							section("Read shape and region",
									"Broad X-" + TextbookModeText.elementSymbol(1) + " bands, sharp triple-bond bands, strong carbonyl absorption, and the crowded fingerprint region carry different kinds of evidence. Position alone is not enough."),
							section("Strength and absence",
									"Band strength reflects how strongly a vibration changes the molecular dipole, not simply how much of a bond exists. A missing expected band can be as useful as a present one, provided the sample and trace quality are adequate."),
							section("Cross-check",
									"A plausible assignment should agree with band shape, neighboring bands, absent features, NMR environments, formula, and chemical behavior. Every range is approximate.")
					),
					equipment("spectrometer", "spectrograph_paper"),
					hotspots()
			),
			subpage(
					"ir_peak_table", "ir_reference", "analyze", "IR Peak Assignment Table",
					"Every modeled peak uses the same source as filed reports",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Using the table",
									"The ruled leaves record every peak in the shared teaching trace. Repeated assignments show where different groups share evidence; confirm a proposal with band shape and the full pattern.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irReferenceTable(0, 5))
			),
			subpage(
					"ir_peak_table_2", "ir_reference", "analyze", "IR Peak Assignment Table",
					"Reference peaks continued",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Interpret cautiously",
									"These are teaching-scale anchor positions, not exact limits for every compound. Conjugation, hydrogen bonding, phase, and neighboring groups can shift or broaden a real band.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irReferenceTable(5, 9))
			),
			subpage(
					"ir_peak_table_3", "ir_reference", "analyze", "IR Peak Assignment Table",
					"Lower-frequency modeled peaks",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Fingerprint evidence",
									"Lower-wavenumber bands often overlap. Treat the fingerprint region as a pattern for comparison, not a sequence of isolated name labels.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irReferenceTable(9, Integer.MAX_VALUE))
			),
			subpage(
					"ir_range_table", "ir_reference", "analyze", "IR Wavenumber Ranges",
					"Common diagnostic regions, from high to middle wavenumber",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Ranges, not exact addresses",
									"Bond strength, neighboring groups, phase, concentration, and hydrogen bonding move and broaden bands. Use each interval to propose an assignment, then test it against shape and the rest of the trace.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irRangeTable(0, 4))
			),
			subpage(
					"ir_range_table_2", "ir_reference", "analyze", "IR Wavenumber Ranges",
					"Aldehyde, triple-bond, carbonyl, and alkene evidence",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Middle-region cross-check",
									"An aldehyde C-H pair, a narrow triple-bond band, a strong carbonyl band, and an alkene band have different shapes and companion evidence. Use those differences before assigning an overlapping position.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irRangeTable(4, 8))
			),
			subpage(
					"ir_range_table_3", "ir_reference", "analyze", "IR Wavenumber Ranges",
					"Single-bond stretches and fingerprint evidence",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Use the whole trace",
									"A range suggests a vibration; it does not identify a molecule by itself. Confirm single-bond stretches and lower-frequency assignments against all other bands and independent evidence.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(irRangeTable(8, Integer.MAX_VALUE))
			),
			page(
					"nmr_reference", "analyze", "Reading an NMR Spectrum",
					"Count and compare distinct hydrogen environments",
					Unlock.FULL_ANALYSIS, Diagram.NMR_SPECTRUM,
					sections(
							section("Chemical shift",
									"The horizontal axis is chemical shift in ppm, not cm^-1, and runs downfield to upfield from left to right. A peak position reflects shielding in its local bonded environment."),
							section("Integration and splitting",
									"Relative area estimates the ratio of equivalent nuclei. Neighboring nonequivalent protons can split a signal; the n+1 shortcut is useful only for a simple, resolved case."),
							section("Exchange and overlap",
									TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " and "
											+ TextbookModeText.elementSymbol(7) + "-" + TextbookModeText.elementSymbol(1) + " signals may broaden, shift, exchange, or disappear. Several environments can overlap, so combine shift, integration, splitting, IR, formula, and reaction evidence."),
							section("Report honestly",
									"The mod uses one teaching peak per modeled environment; real spectra may contain multiplets, solvent or impurity signals, and concentration-dependent shifts. Treat every assignment as supported evidence rather than automatic identity.")
					),
					equipment("spectrometer", "spectrograph_paper"),
					hotspots()
			),
			subpage(
					"nmr_peak_table", "nmr_reference", "analyze", "NMR Shift Assignment Table",
					"Example shifts and the environments they can support",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Using the table",
									"The ruled leaves list every shift in the shared teaching trace and every assignment that occupies that modeled position. Shared positions must remain alternatives until other evidence separates them.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(nmrReferenceTable(0, 4))
			),
			subpage(
					"nmr_peak_table_2", "nmr_reference", "analyze", "NMR Shift Assignment Table",
					"Reference shifts continued",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Not a name lookup",
									"A chemical shift narrows structural possibilities. Integration, splitting, neighboring groups, solvent, concentration, and the rest of the spectrum decide whether an assignment is credible.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(nmrReferenceTable(4, 8))
			),
			subpage(
					"nmr_peak_table_3", "nmr_reference", "analyze", "NMR Shift Assignment Table",
					"Upfield modeled environments",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Use ratios and neighbors",
									"A plausible environment must agree with integration and splitting as well as shift. Shared shift ranges are common and should remain alternatives until other evidence separates them.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(nmrReferenceTable(8, Integer.MAX_VALUE))
			),
			subpage(
					"nmr_range_table", "nmr_reference", "analyze", "NMR Chemical-Shift Ranges",
					"Approximate proton environments from downfield to mid-field",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Ranges overlap",
									"Electron-withdrawing neighbors, pi systems, hydrogen bonding, solvent, and concentration move a signal. Use these intervals as starting regions, then check integration and splitting.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(nmrRangeTable(0, 5))
			),
			subpage(
					"nmr_range_table_2", "nmr_reference", "analyze", "NMR Chemical-Shift Ranges",
					"Mid-field and upfield proton environments",
					Unlock.FULL_ANALYSIS, Diagram.NONE,
					sections(
							section("Exchangeable signals",
									TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1)
											+ " and " + TextbookModeText.elementSymbol(7) + "-" + TextbookModeText.elementSymbol(1)
											+ " positions are especially variable and may be broad. Do not force the simple neighbor-counting rule onto an exchanging signal.")
					),
					equipment("spectrograph_paper"),
					hotspots(),
					tables(nmrRangeTable(5, Integer.MAX_VALUE))
			),
			page(
					"xray_diffraction", "analyze", "Diffractometer",
					"Resolve an identity-neutral crystal scaffold",
					Unlock.IDENTIFICATION, Diagram.DIFFRACTION,
					sections(
							section("Prepare",
									"Place an isolated Crystal with the X-ray Tube in the Diffractometer. Mixed, wet, or poorly ordered material can produce ambiguous evidence."),
							section("Peak position",
									"Diffraction angle reflects repeating lattice spacing through Bragg geometry. Farther-right peaks correspond to smaller plane spacing in the displayed pattern."),
							section("Intensity and pattern",
									"Relative intensity depends on how the repeating structure scatters. Compare the full set of peak positions and relative heights; one matching reflection is weak evidence."),
							section("Provisional composition",
									"The report gives distinct-species count, reduced relative ratio, total resolved sites, and a formula such as I2II4III. Roman numerals describe within-report site classes, never elemental identity."),
							section("Neutral sites",
									"All resolved sites remain light gray and hover as 'Unidentified Atomic Site - Chemical identity unknown.' The report may still show terminal or central sites, coordination, approximate geometry, symmetry, and neighbors.")
					),
					equipment("crystal", "xray_tube", "diffractometer", "crystallograph_paper", "lab_notebook"),
					hotspots(
							hotspot(0.22f, 0.62f, "Low-angle reflection"),
							hotspot(0.50f, 0.22f, "Strong reflection"),
							hotspot(0.78f, 0.48f, "Higher-angle family")
					)
			),
			subpage(
					"xray_diffraction_reporting", "xray_diffraction", "analyze", "Crystallographs and Crystal Cells",
					"Turn the measured lattice into persistent evidence",
					Unlock.IDENTIFICATION, Diagram.DIFFRACTION,
					sections(
							section("Crystal cell",
									"The molecule's resolved topology determines a representative crystal system, unit-cell dimensions, angles, and packing estimate. Those lattice properties generate its repeatable powder pattern and plane spacings; the trace is therefore specific to the structure rather than random decoration."),
							section("Print and file",
									"The shared front tray accepts up to sixteen sheets. When the six-second scan finishes, the print button turns red. Press it to consume one sheet, collect the exposed Crystallograph from the same tray, and file that physical report in the Lab Notebook. Filing also makes the crystal's light-gray real-space scaffold available on its hover card."),
							section("Later upgrade",
									"Molecular Analysis adds bonds, lone pairs, charges, and structural groups to this same scaffold. Each filed elemental report then replaces that element's light-gray sites and Roman formula label with its learned color and symbol, without erasing diffraction's specialized lattice record.")
					),
					equipment("crystal", "diffractometer", "crystallograph_paper", "lab_notebook"),
					hotspots(),
					tables()
			),
			page(
					"chromatogram_reading", "analyze", "Reading Chromatograms",
					"Position and resolution are comparative measurements",
					Unlock.CHROMATOGRAPHY, Diagram.CHROMATOGRAM,
					sections(
							section("Paper result",
									"Measure each spot from the origin and compare it with the solvent-front distance. Rf equals spot distance divided by solvent-front distance and lies between 0 and 1 for a valid developed strip."),
							section("Column result",
									"Elution order and collected interval describe retention in that resin and mobile phase. A clear gap supports changing receivers between fractions."),
							section("Resolution",
									"One visible band is consistent with one resolved component under those conditions, not proof of absolute purity. Co-eluting substances can share a band."),
							section("Comparability",
									"Compare results only when stationary phase, mobile phase, loading, and development conditions are meaningfully alike.")
					),
					equipment("chromatography_paper", "chromatography_resin", "lab_notebook"),
					hotspots(
							hotspot(0.50f, 0.83f, "Origin"),
							hotspot(0.50f, 0.48f, "Resolved band"),
							hotspot(0.50f, 0.18f, "Solvent front")
					)
			),
			page(
					"uncertainty", "analyze", "Uncertainty and Conflicting Evidence",
					"A measurement is a range of confidence, not a verdict",
					Unlock.IDENTIFICATION, Diagram.NONE,
					sections(
							section("Random variation",
									"Repeated readings scatter because sampling and instruments are finite. Summarize the center and spread rather than selecting the most convenient run."),
							section("Systematic error",
									"A calibration offset, contaminated tool, biased sampling position, or consistent transfer loss can move every result in the same direction. Repetition alone does not remove it."),
							section("Conflict",
									"When two methods disagree, inspect sample identity, preparation, phase, instrument conditions, and whether the methods measured the same quantity. Preserve the conflict until it is explained.")
					),
					equipment(),
					hotspots()
			),
			page(
					"reaction_engine", "transform", "Reaction Planning", "Evidence to verified product",
					Unlock.SYNTHESIS, Diagram.WORKFLOW, sections(),
					equipment("iron_shavings", "beaker", "hotplate", "thermometer", "ph_meter"), hotspots()
			),
			subpage(
					"reaction_engine_2", "reaction_engine", "transform",
					"Read the Evidence", "Start with known structure",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("1. Read the evidence",
									"Molecular Analysis reveals bonds and functional groups. Filed element reports identify the atoms; color alone never proves reactivity.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_3", "reaction_engine", "transform",
					"Compare Properties", "Find the reactive site",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("2. Compare properties",
									"Look for acid/base character, ionic formula units, unsaturation, and reactive functional groups. Match those clues to a family in this chapter.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_4", "reaction_engine", "transform",
					"Choose a Partner", "Supply what the site needs",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("3. Choose a partner",
									"Ask whether the site needs a proton, hydrogen, oxygen, water, an exchangeable ion, or a leaving-group replacement. Then choose a measured source.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_5", "reaction_engine", "transform",
					"Notebook Hints", "Advice, never an unlock",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Discovery aid",
									"The Notebook compares only fully analyzed discovered partners. Hidden hints never gate chemistry: an expert plan or lucky mixture still reacts under valid conditions.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_6", "reaction_engine", "transform",
					"Measure Reactants", "Prepare equivalent amounts",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("4. Prepare material",
									"Use reaction-equivalent amounts, not assumed molarity. Prepare compatible solutions, leave product headspace, and connect any required gas source.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_7", "reaction_engine", "transform",
					"Control Conditions", "Every check must agree",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("5. Meet every condition",
									"The apparatus checks structure, amount, pH, temperature, stirring, gas feed, capacity, and decomposition limits before conversion begins.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_engine_8", "reaction_engine", "transform",
					"Confirm Products", "Analyze what you made",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("6. Confirm the outcome",
									"A completed run gives a candidate mixture, not proof of purity. Isolate phases, analyze product and coproducts, then compare yield with the balanced plan.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"reaction_conditions", "transform", "Reaction Conditions",
					"Begin with a matching site",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Structure first",
									"A rule matches a real reactive site: multiple bond, alcohol, reducible carbonyl, chloroalkane, or compatible ions. A label cannot replace that site.")
					),
					equipment("hotplate", "thermometer", "ph_meter", "delivery_tube"),
					hotspots()
			),
			subpage(
					"reaction_conditions_2", "reaction_conditions", "transform",
					"Temperature Window", "Measure the sample",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Temperature",
									"Meet the authored minimum and maximum; aim near the preferred value. Too little heat stalls, while excess heat may decompose the sample.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_conditions_3", "reaction_conditions", "transform",
					"pH and Medium", "Control protonation",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("pH and medium",
									"pH changes charge, solubility, and pathway. Match the recorded window before heating; measured acid, base, or dilution changes the present pH.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_conditions_4", "reaction_conditions", "transform",
					"Stirring and Contact", "Keep phases in contact",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Stirring",
									"Required stirring must overlap valid temperature, pH, and reagent supply. It renews contact between phases but cannot rescue an incompatible structure.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_conditions_5", "reaction_conditions", "transform",
					"Gas and Headspace", "Meter a sealed feed",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Gas feed",
									"Oxidation uses oxygen; reduction and hydrogenation may use hydrogen. Meter the gas through a sealed Delivery Tube and leave room for coproducts.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_conditions_6", "reaction_conditions", "transform",
					"Read the Result", "Observe, then verify",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Evidence",
									"Heat, bubbles, color, cloudiness, or precipitate can signal change but each has alternatives. File the run, separate phases, and analyze identity.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"reaction_families", "transform", "Reaction Families",
					"Clues and bench routes",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Acid-base neutralization",
									"Clue: opposite acid/base character in prepared solutions. Add one slowly while stirring, monitor pH toward equivalence, and expect heat.")
					),
					equipment(
							"beaker", "hotplate", "eudiometer", "delivery_tube", "buchner_funnel", "filter_paper"),
					hotspots()
			),
			subpage(
					"reaction_families_2", "reaction_families", "transform",
					"Ionic Exchange", "Look for a precipitate",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Ionic double displacement",
									"Clue: soluble ionic formula units whose exchanged partners include an insoluble salt. Mix aqueous portions, stir, then filter and analyze the solid.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_3", "reaction_families", "transform",
					"Oxidation", "Add oxygen carefully",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Oxidation",
									"Clue: an oxidizable alcohol or aldehyde plus oxygen. Collect and meter oxygen from an Eudiometer while holding the required heat, pH, and stirring.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_4", "reaction_families", "transform",
					"Reduction", "Add hydrogen carefully",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Reduction",
									"Clue: a reducible aldehyde, ketone, or acid plus hydrogen. Generate, collect, and meter hydrogen under the recorded conditions; conserve atoms and electrons.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_5", "reaction_families", "transform",
					"Hydration", "Add water across a bond",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Hydration",
									"Clue: an alkene plus analyzed water in an acidic pH window. Add measured water and stir at the recorded temperature to form an alcohol site.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_6", "reaction_families", "transform",
					"Hydrogenation", "Saturate a multiple bond",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Hydrogenation",
									"Clue: an alkene or alkyne plus hydrogen. Meter hydrogen through the sealed Eudiometer route while heating and stirring; one step removes one bond level.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_7", "reaction_families", "transform",
					"Dehydration", "Eliminate water",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Dehydration",
									"Clue: a suitable alcohol and acid catalyst. Heat and stir in the acidic window; the catalyst remains and water is an explicit coproduct.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_8", "reaction_families", "transform",
					"Chloro Hydrolysis", "Replace a chloro group",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Chloro hydrolysis",
									"Clue: a chloroalkane and analyzed water in the basic pH window. Heat and stir to make an alcohol site; hydrogen chloride remains as coproduct.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"reaction_families_9", "reaction_families", "transform",
					"Family Vocabulary", "Name the bond change",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Addition, elimination, substitution",
									"Hydration and hydrogenation add; dehydration eliminates; chloro hydrolysis substitutes. Exact structure, amounts, conditions, and apparatus still decide the outcome.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"inorganic_chemistry", "transform", "Inorganic Chemistry",
					"Ions, charge, and electrons",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Formula units",
									"Write an ionic solid as the smallest cation-to-anion ratio with net charge zero, not as one covalent molecule. Balance charges before choosing subscripts.")
					),
					equipment("lab_notebook"),
					hotspots()
			),
			subpage(
					"inorganic_chemistry_2", "inorganic_chemistry", "transform",
					"Variable-Charge Metals", "Infer oxidation state",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Variable-charge metals",
									"A transition metal may support several oxidation states. Infer its charge from composition or evidence; metal identity alone does not choose one state.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"inorganic_chemistry_3", "inorganic_chemistry", "transform",
					"Polyatomic Ions", "Keep the group intact",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Polyatomic ions",
									"A polyatomic ion has internal covalent bonds and one net charge. Preserve its atoms and charge as a unit, then reduce the outside ion ratio.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"inorganic_chemistry_4", "inorganic_chemistry", "transform",
					"Coordination Chemistry", "Metal centers bind donors",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Coordination",
									"Ligand identity, coordination number, geometry, oxidation state, and d-electron count can change a metal complex's color, magnetism, and reactivity.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"inorganic_chemistry_5", "inorganic_chemistry", "transform",
					"Conservation", "Balance atoms and charge",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Ledger check",
									"Conserve every atomic-number slot and net charge. Any oxidation-state change also needs a balanced electron source and electron sink.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature", "inorganic_chemistry", "transform",
					"Formula Units and Names",
					"Bonds, ions, and charge",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Read the drawing",
									"Lines inside a polyatomic ion are covalent bonds. Separate charged fragments share a balanced formula unit; do not invent a metal-to-ion bond.")
					),
					equipment("spectrograph_paper", "elemental_analysis_report", "lab_notebook"),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature_2", "inorganic_chemistry", "transform",
					"Balance Before Naming",
					"Calculate the metal charge",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Stock name",
									"Use anion charge and formula ratio. " + TextbookModeText.elementSymbol(26) + "(" + TextbookModeText.elementSymbol(6) + "2" + TextbookModeText.elementSymbol(1) + "3" + TextbookModeText.elementSymbol(8) + "2)2 is " + TextbookModeText.modeLabel("iron(II) acetate", "slot-26(II) sour-tail salt") + ": two " + TextbookModeText.modeLabel("acetate ions", "sour-tail ions") + " contribute 2-.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature_3", "inorganic_chemistry", "transform",
					"Preserve Ion Groups",
					"Parentheses show repeats",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Keep the ion intact",
									"One " + TextbookModeText.modeLabel("iron(II) ion", "slot-26(II) ion") + " balances two " + TextbookModeText.modeLabel("acetate ions", "sour-tail ions") + ", so write " + TextbookModeText.elementSymbol(26) + "(" + TextbookModeText.elementSymbol(6) + "2" + TextbookModeText.elementSymbol(1) + "3" + TextbookModeText.elementSymbol(8) + "2)2 rather than flattening the atom string.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature_4", "inorganic_chemistry", "transform",
					"Common Names",
					"Keep oxidation explicit",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Two valid names",
									TextbookModeText.modeLabel("Iron(II) acetate", "Slot-26(II) sour-tail salt") + " is also called " + TextbookModeText.modeLabel("ferrous acetate", "dim slot-26 sour-tail salt") + ". The common name supplements the oxidation-state name.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature_5", "inorganic_chemistry", "transform",
					"Immersive Names",
					"Preserve the chemistry",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Translated identity",
									"Immersive mode may use learned color identities, but it must preserve oxidation state, repeated ion groups, and the charge-balanced formula ratio.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"formula_unit_nomenclature_6", "inorganic_chemistry", "transform",
					"Evidence Boundary",
					"Do not reveal hidden sites",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Knowledge-safe names",
									"Molecular Analysis reveals grouping. Filed element reports reveal learned sites; a group label must not leak an undiscovered element.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation", "inorganic_chemistry", "transform",
					"Solubility and Precipitation",
					"Exchange needs a driver",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Ion exchange",
									"For two dissolved salts, exchange cations while keeping each ion intact. Calculate neutral product ratios, then balance integer coefficients.")
					),
					equipment("beaker", "hotplate", "buchner_funnel", "filter_paper", "lab_notebook"),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation_2", "inorganic_chemistry", "transform",
					"Usually Soluble", "Start with broad rules",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Soluble families",
									"Group-1 and ammonium salts are normally soluble. Nitrates, acetates, chlorates, and perchlorates are also treated as soluble.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation_3", "inorganic_chemistry", "transform",
					"Important Exceptions", "Check the counter-ion",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Exceptions",
									"Most halides dissolve except common silver, mercury, and lead salts. Sulfates of barium, strontium, and lead are insoluble; calcium is limited.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation_4", "inorganic_chemistry", "transform",
					"Usually Insoluble", "Universal cations differ",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Low-solubility families",
									"Carbonates and phosphates are normally insoluble outside universal-solubility cations. Most hydroxides, oxides, and sulfides are also limited.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation_5", "inorganic_chemistry", "transform",
					"Driving Force", "Reject a no-op exchange",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Precipitation",
									"Exchange proceeds when partners create a distinct product set; the less-soluble product is the precipitate-facing major product.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"solubility_and_precipitation_6", "inorganic_chemistry", "transform",
					"Qualitative Limits", "Rules screen candidates",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Not an exact Ksp",
									"Concentration, temperature, pH, complex formation, and polymorph can move a borderline case. Verify it at the bench.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"acid_base_reactions", "transform", "Acid-Base Reactions",
					"Proton transfer changes speciation and reactivity",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Conjugate pairs",
									"An acid donates a proton to form its conjugate base; a base accepts one to form its conjugate acid. Relative stability guides the favored direction.")
					),
					equipment("acid_ampoule", "base_ampoule", "ph_meter"),
					hotspots()
			),
			subpage(
					"acid_base_reactions_2", "acid_base_reactions", "transform",
					"Solubility Leverage", "Change the present charge",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Phase control",
									"Changing protonation can move a substance between aqueous and nonpolar phases. Extraction uses that reversible speciation to separate materials.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"acid_base_reactions_3", "acid_base_reactions", "transform",
					"Neutralization Heat", "Add controlled portions",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Monitor two variables",
									"Acid-base mixing can release heat. Add controlled portions, mix, and monitor temperature as well as pH.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"redox_reactions", "transform", "Redox Reactions",
					"Track electron transfer and oxidation state",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Half-reactions",
									"Separate oxidation from reduction, balance each for atoms and charge, then combine them so electrons cancel.")
					),
					equipment("iron_shavings", "acid_ampoule", "eudiometer"),
					hotspots()
			),
			subpage(
					"redox_reactions_2", "redox_reactions", "transform",
					"Metal and Acid", "Track both products",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Electron transfer",
									"A reactive metal can transfer electrons while acid is reduced. Collect evolved gas and later separate any dissolved metal species.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"redox_reactions_3", "redox_reactions", "transform",
					"Redox Evidence", "Observation is not identity",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Verify the product",
									"Color, gas, or heat can support that a process occurred, but product identity still needs composition or structural evidence.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"workup_and_isolation", "transform", "Workup and Product Isolation",
					"Turn a reaction mixture into testable fractions",
					Unlock.SYNTHESIS, Diagram.WORKFLOW, sections(),
					equipment(
							"buchner_funnel", "filter_paper", "graduated_cylinder", "condenser", "chromatography_resin"),
					hotspots()
			),
			subpage(
					"workup_and_isolation_2", "workup_and_isolation", "transform",
					"Quench Safely", "Control heat and gas",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Stop the reaction",
									"Consume remaining reactive reagent under controlled conditions. Account for heat and gas that the quench itself may produce.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"workup_and_isolation_3", "workup_and_isolation", "transform",
					"Choose by Phase", "Use a physical difference",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Isolation route",
									"Filter a solid, extract immiscible liquids, distill a volatile part, chromatograph a dissolved mixture, or collect gas through the sealed route.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"workup_and_isolation_4", "workup_and_isolation", "transform",
					"Wash and Dry", "Remove retained medium",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Purification step",
									"A wash removes a soluble impurity from the retained phase. Drying removes solvent or water; neither operation alone proves purity.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"workup_and_isolation_5", "workup_and_isolation", "transform",
					"Retain a Sample", "Keep analytical evidence",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Before the next step",
									"Keep a labeled analytical portion before committing the entire isolated fraction to another process.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"yield_and_scale", "transform", "Yield, Purity, and Scale",
					"More material is not automatically a better result",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Percent yield",
									"Compare isolated amount with the theoretical amount from the limiting reagent. Exclude recovered solvent and impurities from product mass.")
					),
					equipment("scale", "weigh_boat", "lab_notebook"),
					hotspots()
			),
			subpage(
					"yield_and_scale_2", "yield_and_scale", "transform",
					"Purity", "Mass alone can mislead",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Independent support",
									"A high mass can hide retained solvent or co-isolated material. Analytical agreement and clean separation support purity better than yield alone.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			subpage(
					"yield_and_scale_3", "yield_and_scale", "transform",
					"Scaling", "Re-evaluate control",
					Unlock.SYNTHESIS, Diagram.NONE,
					sections(
							section("Larger is different",
									"Scale changes heat transfer, mixing, gas evolution, and separation capacity. Preserve ratios, then confirm the apparatus can control the process.")
					),
					equipment(),
					hotspots(),
					tables()
			),
			page(
					"ph_reference", "reference", "pH Measurement Reference",
					"Choose speed, resolution, and repeatability",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("pH Paper",
									"Provides a quick approximate range and is useful for scouting conditions. Color resolution limits the meaningful precision."),
							section("pH Meter",
									"Provides a reusable numerical reading. Rinse between samples, allow the value to settle, and verify calibration when accuracy matters."),
							section("Interpretation",
									"pH reports the present solution state. It does not directly report the total acid or base capacity remaining.")
					),
					equipment("ph_paper", "ph_meter"),
					hotspots()
			),
			page(
					"molecular_group_reference", "reference", "Molecular Group Reference",
					"Recognize the local atom-and-bond pattern before assigning behavior",
					Unlock.START, Diagram.NONE,
					sections(
							section("A group is a local pattern",
									"The same motif can occur in many larger structures. Confirm its member atoms and bond orders, then use the group as one piece of evidence for polarity, acidity, reactivity, and spectra rather than treating its name as a complete identity.")
					),
					equipment("spectrograph_paper", "lab_notebook"),
					hotspots(),
					tables(functionalGroupTable(0, 7))
			),
			subpage(
					"molecular_group_reference_2", "molecular_group_reference", "reference",
					"Molecular Group Reference",
					"Additional covalent motifs",
					Unlock.START, Diagram.NONE,
					sections(
							section("Read the bond pattern first",
									"A familiar label is useful only when its required atoms and bond orders are present. These additional motifs complete the quick-reference list used by Molecular Analysis.")
					),
					equipment("spectrograph_paper", "lab_notebook"),
					hotspots(),
					tables(functionalGroupTable(7, Integer.MAX_VALUE))
			),
			subpage(
					"inorganic_group_reference", "molecular_group_reference", "reference",
					"Inorganic Group Reference",
					"Polyatomic ions and formula-unit boundaries",
					Unlock.START, Diagram.NONE,
					sections(
							section("Formula-unit groups",
									"A polyatomic ion keeps its internal covalent bonds and net charge while associating ionically with counter-ions. Brackets and charge labels describe that boundary; no fake covalent line should be drawn between separate ions.")
					),
					equipment("spectrograph_paper", "lab_notebook"),
					hotspots(),
					tables(inorganicGroupTable())
			),
			page(
					"molecular_property_reference", "reference", "Molecular Property Reference",
					"What each analyzed descriptor says and what it does not",
					Unlock.START, Diagram.NONE,
					sections(
							section("Descriptors are connected",
									"Size, charge, polarity, bonding, and acid-base behavior jointly influence phase, solubility, stability, hazard, and separation. Read the complete signature rather than using one label as a universal rule.")
					),
					equipment("spectrograph_paper", "lab_notebook"),
					hotspots(),
					tables(molecularPropertyTable(0, 7))
			),
			subpage(
					"molecular_property_reference_2", "molecular_property_reference", "reference",
					"Molecular Property Reference",
					"Behavioral and handling descriptors continued",
					Unlock.START, Diagram.NONE,
					sections(
							section("Prediction and evidence",
									"A calculated descriptor explains a likely tendency under the stated model. Temperature, solvent, concentration, competing species, and apparatus conditions can change the observed outcome, so record both prediction and measurement.")
					),
					equipment("spectrograph_paper", "lab_notebook"),
					hotspots(),
					tables(molecularPropertyTable(7, Integer.MAX_VALUE))
			),
			page(
					"elemental_property_reference", "reference", "Elemental Property Reference",
					"Read the nuclear and electron facts in a filed element report",
					Unlock.START, Diagram.ATOM_REPORT,
					sections(
							section("Identity versus isotope",
									"Atomic number fixes the element. Neutron count selects an isotope, while ion charge changes electron count. The representative mass number used by a Bohr report and the tabulated standard atomic mass therefore answer different questions.")
					),
					equipment("elemental_analysis_report", "lab_notebook"),
					hotspots(),
					tables(elementalPropertyTable(0, 7))
			),
			subpage(
					"elemental_property_reference_2", "elemental_property_reference", "reference",
					"Elemental Property Reference",
					"Periodic, energetic, and provenance fields continued",
					Unlock.START, Diagram.NONE,
					sections(
							section("Measured, calculated, or predicted",
									"The report preserves provenance. Missing or predicted superheavy values are scientific uncertainty, not zero; do not invent precision where a short lifetime prevents a direct measurement.")
					),
					equipment("elemental_analysis_report", "lab_notebook"),
					hotspots(),
					tables(elementalPropertyTable(7, 14))
			),
			subpage(
					"elemental_property_reference_3", "elemental_property_reference", "reference",
					"Elemental Property Reference",
					"Stability and evidence fields continued",
					Unlock.START, Diagram.NONE,
					sections(
							section("Evidence has limits",
									"Radioactivity, synthetic origin, and data provenance describe different things. Read each field independently, then use the cited confidence to decide what the result can support.")
					),
					equipment("elemental_analysis_report", "lab_notebook"),
					hotspots(),
					tables(elementalPropertyTable(14, Integer.MAX_VALUE))
			),
			page(
					"concentration_reference", "reference", "Concentration Reference",
					"Name the numerator and denominator",
					Unlock.START, Diagram.NONE,
					sections(
							section("Nominal molarity",
									"For this mod, 1 mB-equivalent of a dissolved component represents 0.1 mmol. A component recorded as componentMb in totalMb of finished solution has nominal M = 0.1 x componentMb / totalMb."),
							section("Dilution",
									"An aliquot retains its source concentration. Adding DI Water increases final solution volume without changing the transferred solute amount, so C1V1 = C2V2. Use final solution volume, not solvent volume, in the denominator."),
							section("Keep meanings separate",
									"Nominal molarity describes amount per solution volume. It does not report reagent purity, reaction-equivalent ratio, conversion, yield, or the concentration of a different component.")
					),
					equipment("volumetric_flask", "scale", "pipette"),
					hotspots(),
					tables(
							table("Common concentration descriptions", "Form", "Meaning",
									row("nominal M", "0.1 x componentMb / totalMb of finished solution"),
									row("C1V1 = C2V2", "solute amount conserved through a simple dilution"),
									row("mass / volume", "solute mass per final solution volume"),
									row("volume fraction", "component volume divided by total volume"),
									row("mole fraction", "component amount divided by total amount")
							)
					)
			),
			page(
					"phase_method_reference", "reference", "Choosing a Separation Method",
					"Start with the physical distinction",
					Unlock.START, Diagram.NONE,
					sections(
							section("Selectivity first",
									"Choose a method because the components differ in phase, volatility, partitioning, size, or reactivity. Apparatus alone cannot separate components that behave identically under its conditions."),
							section("Verify afterward",
									"Every collected portion is a fraction until evidence supports a stronger purity or identity claim.")
					),
					equipment(),
					hotspots(),
					tables(
							table("Mixture and useful distinction", "Observed system", "Method to consider",
									row("suspended solid + liquid", "filtration or centrifugation"),
									row("immiscible liquid phases", "phase transfer or extraction"),
									row("miscible volatile liquids", "distillation"),
									row("dissolved liquid components", "paper or column chromatography"),
									row("gas mixture", "sealed eudiometric treatment")
							)
					)
			),
			page(
					"transfer_compatibility", "reference", "Transfer Compatibility",
					"Respect phase, capacity, and calibration purpose",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Pipette",
									"Draws a controlled liquid aliquot and dispenses it into compatible small glassware. Use a clean Pipette when carryover would change identity or concentration."),
							section("Cuvette",
									"Accepts a clean, representative liquid aliquot for the Spectrometer. Fill it by Pipette; it is an optical cell, not a reaction or storage vessel."),
							section("Test Tube",
									"Accepts several small-volume liquid or solid sources and can pour into broader working vessels. Keep retained aliquots upright and labeled."),
							section("Delivery Tube",
									"Carries gas through an installed valve. Ordinary right-click on the visible tube selects the sealed receiver route; Alt-right-click selects the rear ambient vent; right-click its rod-side clamp to remove the attachment. Open pouring is not a gas-transfer path."),
							section("Eudiometer",
									"Receives, stores, or delivers a measured gas amount through a compatible Delivery Tube. Its available capacity and attached contents govern the reading."),
							section("Rejected transfers",
									"A refused transfer often preserves a phase rule, calibrated use, capacity limit, or apparatus seal. Reconsider the path rather than treating the vessel as interchangeable.")
					),
					equipment("pipette", "cuvette", "test_tube", "delivery_tube", "eudiometer"),
					hotspots()
			),
			page(
					"troubleshooting", "reference", "Troubleshooting an Experiment",
					"Inspect the first condition that is not actually satisfied",
					Unlock.START, Diagram.NONE,
					sections(
							section("No transfer",
									"Check phase compatibility, available amount, destination capacity, required transfer tool, valve state, and whether the target is the intended mounted component."),
							section("No process progress",
									"Check composition, reagent capacity, measured temperature, pH, stirring, headspace, and apparatus alignment. A correct target setting is not proof that the sample has reached it."),
							section("Poor separation",
									"Check loading, solvent or mobile phase, filterable phase, fraction timing, receiver placement, and whether the sample contains a physical distinction the method can exploit."),
							section("Ambiguous analysis",
									"Check sample purity, Cuvette preparation, crystal quality, report filing, and whether multiple methods agree. Preserve the original report while revising the interpretation.")
					),
					equipment(),
					hotspots()
			),
			page(
					"waste_and_venting", "reference", "Chemical Waste and Venting",
					"Contain material according to phase and reactivity",
					Unlock.START, Diagram.ITEMS,
					sections(
							section("Before disposal",
									"Stop heat and flow, identify recoverable fractions, and record any result that would be lost. Do not combine unknown or incompatible residues merely because both are unwanted."),
							section("Used Filter Paper",
									"Retained wet solid remains chemical material. Keep the paper contained according to its composition and do not call its residue dry product until drying is complete."),
							section("Reagent Bottle",
									"Keeps a spent or recoverable solution contained and labeled. Do not combine unknown or incompatible liquids merely because both are unwanted."),
							section("Eudiometer",
									"Keeps gas measurable and sealed until it is reused, treated, or vented through a compatible safe route. Gas is not liquid waste."),
							section("Preventable loss",
									"Ignoring a column fraction boundary, overflowing a vessel, or using cross-contaminated glassware turns useful material into waste. Missing collection capacity pauses distillation without consuming the source.")
					),
					equipment("used_filter_paper", "reagent_bottle", "eudiometer"),
					hotspots()
			),
			page(
					"quick_reference", "reference", "Quick Reference",
					"Match the question to the operation",
					Unlock.START, Diagram.NONE,
					sections(
							section("Measure",
									"Scale and Weigh Boat for mass; Graduated Cylinder for working volume; Volumetric Flask for one exact final volume; Burette and Pipette for controlled delivery; Thermometer and pH tools for state."),
							section("Prepare",
									"Grind solids for contact area, dissolve in a compatible medium, mix uniformly, dilute to a final mark, and label a verified stock."),
							section("Separate",
									"Filter suspended solids, centrifuge compatible layers, chromatograph dissolved mixtures, distill volatile liquids, and use eudiometric treatment for gases."),
							section("Analyze",
									"Chromatograms compare retention, IR and NMR report molecular environments, and diffraction reports crystalline order. Combine methods before assigning identity."),
							section("React",
									"Balance the intended bond or proton/electron change, satisfy the full condition set, isolate fractions, and compare actual evidence with the proposed product.")
					),
					equipment(),
					hotspots()
			)
	);

	/**
	 * Returns all pages, top-level and continuation alike, whose chapterId equals the argument
	 * exactly, in PAGES order. An unknown or differently cased id gives an empty list. So does a
	 * null argument, since the comparison is written as page.chapterId().equals(chapterId) and
	 * never dereferences the argument. For "reference" the result starts with ph_reference and
	 * includes molecular_group_reference_2 and inorganic_group_reference among the rest.
	 */
	public static List<Page> pagesForChapter(String chapterId) {
		// Stream.toList returns an unmodifiable list, so callers cannot reorder or append to the
		// result; copy it first if they need to.
		return PAGES.stream().filter(page -> page.chapterId().equals(chapterId)).toList();
	}

	/**
	 * Same filter as pagesForChapter, minus continuation leaves, giving the entry points of a
	 * chapter. For "home" the result is welcome, using_the_book, chemistry_language,
	 * chemical_safety, experimental_design and glossary_index. glossary_index_2 and
	 * glossary_index_3 are left out because their parentId is set. Order again follows PAGES.
	 */
	public static List<Page> rootPagesForChapter(String chapterId) {
		return PAGES.stream()
				.filter(page -> page.chapterId().equals(chapterId) && !page.isSubpage())
				.toList();
	}

	/**
	 * Gathers one topic: its top-level page and every page whose parentId names it, in PAGES
	 * order. The argument may be the top-level id or any of its subpages. For "ir_peak_table_2"
	 * the root becomes "ir_reference", and the result is ir_reference, ir_peak_table,
	 * ir_peak_table_2, ir_peak_table_3, ir_range_table, ir_range_table_2 and ir_range_table_3.
	 */
	public static List<Page> pagesForTopic(String rootPageId) {
		// Unknown and null ids do not fail. pageById falls back to the first page, so the topic
		// becomes that page plus whatever names it as parent.
		Page selected = pageById(rootPageId);
		// Climbs one level only. If a subpage named another subpage as its parent, the result
		// would be built around that intermediate page and would omit the top-level one. A subpage
		// whose parentId matches no page yields a list holding just itself, because it still
		// satisfies the parentId test while nothing matches the id test.
		String rootId = selected.isSubpage() ? selected.parentId() : selected.id();
		// Writing rootId.equals(page.parentId()) rather than the reverse keeps top-level pages,
		// whose parentId is null, from throwing. A blank parentId never equals a real id, so pages
		// with one are excluded unless they are the root itself. The filter walks the whole list,
		// so subpages need not sit next to their parent.
		return PAGES.stream()
				.filter(page -> page.id().equals(rootId) || rootId.equals(page.parentId()))
				.toList();
	}

	/**
	 * Linear scan that returns the first page with exactly this id. A missing id, or null,
	 * resolves to PAGES.getFirst() instead of throwing or returning null. Callers always get a
	 * page but cannot tell a miss from a request for the first page, so compare the returned id
	 * with the argument when that distinction matters.
	 */
	public static Page pageById(String id) {
		return PAGES.stream().filter(page -> page.id().equals(id)).findFirst().orElse(PAGES.getFirst());
	}

	/**
	 * Returns the 1-based position of a page in PAGES: "welcome" is 1 and "using_the_book" is 2.
	 * pageById always returns an element of PAGES, so indexOf locates it, and an unknown id reads
	 * as 1 through pageById's fallback. indexOf compares with record equals and stops at the first
	 * equal record, which is the first page with that id, the same one pageById found.
	 */
	public static int pageNumber(String id) {
		// Each call scans PAGES twice, once inside pageById and again in indexOf, so the cost
		// grows linearly with the page count.
		int index = PAGES.indexOf(pageById(id));
		return index < 0 ? 1 : index + 1;
	}

	/**
	 * Union of every equipment id named anywhere in PAGES; an id listed by many pages appears
	 * once. The result is an unmodifiable set. Set.copyOf promises no iteration order, so the
	 * first-seen order gathered by the LinkedHashSet does not carry into the returned set. Callers
	 * that need a stable order should sort the result themselves.
	 */
	public static Set<String> coveredEquipmentIds() {
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		for (Page page : PAGES) {
			// addAll skips ids already present, so "lab_notebook", listed on many pages, is held
			// once.
			ids.addAll(page.equipmentIds());
		}
		// Set.copyOf rejects null elements, but every id here comes from equipment(...), whose
		// List.of has already refused nulls during initialization.
		return Set.copyOf(ids);
	}

	/**
	 * Overload for a top-level page without reference tables. It delegates with tables(), an empty
	 * list, so every Page holds a non-null tables component. That matters because Page.matches
	 * streams the list unconditionally.
	 */
	private static Page page(
			String id, String chapterId, String title, String subtitle, Unlock unlock, Diagram diagram,
			List<Section> sections, List<String> equipment, List<Hotspot> hotspots
	) {
		// The empty list goes through the Page constructor's List.copyOf like any other.
		return page(id, chapterId, title, subtitle, unlock, diagram, sections, equipment, hotspots, tables());
	}

	/**
	 * Overload for a top-level page with tables, used by the reference pages that carry their own
	 * tables. parentId is fixed to null, which is how isSubpage, rootPagesForChapter and
	 * pagesForTopic recognize a root.
	 */
	private static Page page(
			String id, String chapterId, String title, String subtitle, Unlock unlock, Diagram diagram,
			List<Section> sections, List<String> equipment, List<Hotspot> hotspots, List<ReferenceTable> tables
	) {
		// Arguments map one to one onto the record, with null slotted in for parentId just before
		// tables.
		return new Page(id, chapterId, title, subtitle, unlock, diagram, sections, equipment, hotspots, null, tables);
	}

	/**
	 * Builds a continuation leaf. The argument order differs from the Page record: parentId comes
	 * second, before chapterId, whereas the record stores it after hotspots. Swapping the two
	 * string arguments here silently builds a page in the wrong chapter with the wrong parent.
	 * There is only one overload, so tables must always be passed, usually as an empty tables().
	 * The parent id is not checked against PAGES.
	 */
	private static Page subpage(
			String id, String parentId, String chapterId, String title, String subtitle, Unlock unlock,
			Diagram diagram, List<Section> sections, List<String> equipment, List<Hotspot> hotspots,
			List<ReferenceTable> tables
	) {
		// Reorders the arguments into record order; parentId moves to its slot after hotspots.
		return new Page(id, chapterId, title, subtitle, unlock, diagram, sections, equipment, hotspots, parentId, tables);
	}

	/**
	 * Builds one slice of the IR peak table, with one row per reference peak from
	 * SpectralSignature. The left cell is a computed wavenumber; the right cell is the textbook
	 * form of that peak's assignments, comma-joined. from and to index the peak list, not
	 * wavenumbers. The three IR peak leaves request 0-5, 5-9 and 9-end, and the data is read once,
	 * at class initialization.
	 */
	private static ReferenceTable irReferenceTable(int from, int to) {
		List<ReferenceTable.Row> rows = new ArrayList<>();
		// Fetched once per call. During initialization that is three times, once for each IR peak
		// leaf.
		List<Integer> peaks = SpectralSignature.referencePeaks(SpectralSignature.Spectrum.IR);
		// Both bounds are clamped to the list size, so an index past the end gives an empty slice
		// instead of IndexOutOfBoundsException. With 7 peaks the three ranges become 0-5, 5-7 and
		// 7-7, leaving the last leaf with no rows. Integer.MAX_VALUE therefore means "to the end".
		// The clamp does not reorder the bounds, so a from greater than to would still make
		// subList throw.
		for (int peak : peaks.subList(Math.min(from, peaks.size()), Math.min(to, peaks.size()))) {
			// Trace positions map linearly down from 4000 cm^-1.
			int wavenumber = 4000 - Math.round(peak * 35.0f);
			// Example: peak 20 gives 4000 - round(700.0) = 3300 and the cell "3300 cm^-1". Peak 0
			// gives 4000, and each unit step moves 35 cm^-1 lower, so peak 100 prints 500. The
			// right cell goes through textbookSpectralAssignments, which puts the assignment names
			// into the textbook's wording.
			rows.add(row(wavenumber + " cm^-1", String.join(", ", textbookSpectralAssignments(SpectralSignature.Spectrum.IR, peak))));
		}
		// All three IR peak slices share this title and both headings; only the rows differ
		// between leaves.
		return table("Modeled IR peaks", "Position", "Supported group or bond", rows);
	}

	/**
	 * NMR counterpart of irReferenceTable. It uses the same clamped from/to slicing over
	 * SpectralSignature.referencePeaks, split here as 0-4, 4-8 and 8-end across three leaves. Each
	 * row pairs a ppm value derived from the peak with the peak's translated assignments. A peak
	 * list shorter than the split points leaves the later leaves with empty tables rather than
	 * failing.
	 */
	private static ReferenceTable nmrReferenceTable(int from, int to) {
		List<ReferenceTable.Row> rows = new ArrayList<>();
		List<Integer> peaks = SpectralSignature.referencePeaks(SpectralSignature.Spectrum.NMR);
		for (int peak : peaks.subList(Math.min(from, peaks.size()), Math.min(to, peaks.size()))) {
			// Trace positions map onto a 12 ppm window, downfield on the left.
			double shift = (100 - peak) * 0.12;
			// Example: peak 25 gives (100 - 25) x 0.12 = 9.0 and the cell "9.0 ppm". Peak 0 gives
			// 12.0 and peak 100 gives 0.0, so larger peak values print smaller shifts. The
			// arithmetic is done in double, and %.1f rounds to one decimal: peak 33 gives 8.04 and
			// prints "8.0 ppm". Locale.ROOT keeps the decimal separator a period in every locale.
			rows.add(row(String.format(Locale.ROOT, "%.1f ppm", shift),
					String.join(", ", textbookSpectralAssignments(SpectralSignature.Spectrum.NMR, peak))));
		}
		// Same title and headings on all three NMR peak leaves, matching how the IR slices are
		// labelled.
		return table("Modeled NMR shifts", "Shift", "Supported environment", rows);
	}

	/**
	 * Fixed list of eleven approximate IR ranges, from the highest wavenumber band down to the
	 * fingerprint note, sliced by from and to like the peak tables. The three range leaves request
	 * 0-4, 4-8 and 8-end, giving four, four and three rows. Their subtitles in PAGES describe
	 * exactly those groups, so moving a split point means rewording a subtitle.
	 */
	private static ReferenceTable irRangeTable(int from, int to) {
		// Rebuilt on every call. The element symbols inside the cells come from
		// TextbookModeText.elementSymbol when the call runs, which during initialization is once
		// per range leaf. Slicing is by position, so inserting a row shifts which rows each leaf
		// shows, and the from/to numbers in PAGES must move with it.
		List<ReferenceTable.Row> rows = List.of(
				row("3700-3200 cm^-1", TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " or " + TextbookModeText.elementSymbol(7) + "-" + TextbookModeText.elementSymbol(1) + ": often broad; hydrogen bonding broadens and lowers it"),
				row("~3300 cm^-1", "Terminal alkyne " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + ": sharp stretch"),
				row("3100-3000 cm^-1", "sp2 " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + ": alkene or aromatic environment"),
				row("3000-2850 cm^-1", "sp3 " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + ": saturated carbon environment"),
				row("2850-2700 cm^-1", "Aldehyde " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + ": often a weak pair beside a strong carbonyl band"),
				row("2260-2100 cm^-1", TextbookModeText.elementSymbol(6) + "#" + TextbookModeText.elementSymbol(7) + " or " + TextbookModeText.elementSymbol(6) + "#" + TextbookModeText.elementSymbol(6) + ": narrow triple-bond region"),
				row("1750-1650 cm^-1", TextbookModeText.elementSymbol(6) + "=" + TextbookModeText.elementSymbol(8) + ": usually strong carbonyl-family band"),
				row("1680-1600 cm^-1", TextbookModeText.elementSymbol(6) + "=" + TextbookModeText.elementSymbol(6) + ": alkene stretch; intensity varies"),
				row("1300-1000 cm^-1", TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(8) + " or " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(7) + ": commonly strong overlapping stretches"),
				row("1000-600 cm^-1", "Out-of-plane bends and some " + TextbookModeText.elementSymbol(6) + "-halogen or " + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(8) + " evidence; compare the pattern cautiously"),
				row("below 1500 cm^-1", "Fingerprint region: compare the complete pattern with a reference")
		);
		// Clamped subList, as in the peak tables: irRangeTable(8, Integer.MAX_VALUE) yields rows
		// 8, 9 and 10. subList returns a view, and the ReferenceTable constructor's List.copyOf
		// turns it into the table's own unmodifiable list.
		return table("Approximate IR ranges", "Wavenumber", "Likely evidence",
				rows.subList(Math.min(from, rows.size()), Math.min(to, rows.size())));
	}

	/**
	 * Nine approximate proton-shift ranges, ordered from the highest ppm down to the lowest, with
	 * a final row for the variable exchangeable signals. The two range leaves split them 0-5 and
	 * 5-end, which is five rows on the first leaf and four on the second, including the variable
	 * row.
	 */
	private static ReferenceTable nmrRangeTable(int from, int to) {
		// Built fresh per call, like the IR ranges; the symbols in the cells are resolved each
		// time through TextbookModeText.elementSymbol.
		List<ReferenceTable.Row> rows = List.of(
				row("10-13 ppm", "Carboxylic-acid " + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + ": broad and strongly condition-dependent"),
				row("9-10 ppm", "Aldehyde " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + ": characteristically downfield"),
				row("6-8.5 ppm", "Aromatic or strongly conjugated sp2 " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + " environments"),
				row("4.5-6.5 ppm", "Vinylic " + TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + " on an alkene"),
				row("3-4.5 ppm", TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + " next to " + TextbookModeText.elementSymbol(8) + ", " + TextbookModeText.elementSymbol(7) + ", or a halogen"),
				row("2-3 ppm", "Terminal alkyne, benzylic/allylic, nitrile-adjacent, or carbonyl-adjacent environments can overlap"),
				row("1.5-2.5 ppm", "Saturated sites near a pi system or other moderately deshielding group"),
				row("0.5-1.5 ppm", "Ordinary alkyl environments remote from strongly electron-withdrawing groups"),
				row("variable", TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " and " + TextbookModeText.elementSymbol(7) + "-" + TextbookModeText.elementSymbol(1) + ": often broad; position and visibility depend on exchange conditions")
		);
		// The subtitles of the two NMR range leaves describe where this split falls, so keep them
		// in step with the row indices passed from PAGES.
		return table("Approximate 1H NMR ranges", "Shift", "Likely environment",
				rows.subList(Math.min(from, rows.size()), Math.min(to, rows.size())));
	}

	/**
	 * Translates SpectralSignature's reference assignment strings for one peak into textbook
	 * wording, keeping list order. Bond stretches are rebuilt from TextbookModeText.elementSymbol
	 * calls. Group and environment names go through TextbookModeText.modeLabel with a real and an
	 * Immersive form. Anything else passes through unchanged. Both peak-table builders call this
	 * per peak, and since it is public, other callers get the same wording.
	 */
	public static List<String> textbookSpectralAssignments(SpectralSignature.Spectrum spectrum, int peak) {
		// The returned list comes from Stream.toList and is unmodifiable. An empty assignment list
		// maps to an empty result.
		return SpectralSignature.referenceAssignments(spectrum, peak).stream()
				.map(assignment -> switch (assignment) {
					// Rewrites the bond label with symbols from TextbookModeText rather than
					// keeping the literal letters of the incoming string. The two stretch cases
					// and the exchangeable environment case all follow this pattern.
					case "C-H stretch" -> TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(1) + " stretch";
					case "O-H stretch" -> TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " stretch";
					case "Exchangeable O-H environment" -> "Exchangeable " + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " environment";
					// This and the following group cases hand both label forms to modeLabel;
					// whatever it returns becomes the table cell text.
					case "Alkyl hydrogen environment" -> TextbookModeText.modeLabel(
							"Alkyl hydrogen environment",
							"Saturated-framework outer-site environment"
					);
					case "Alkene functional group" -> TextbookModeText.modeLabel("Alkene functional group", "Twin-link group");
					case "Alkyne functional group" -> TextbookModeText.modeLabel("Alkyne functional group", "Triple-spark group");
					case "Alcohol functional group" -> TextbookModeText.modeLabel("Alcohol functional group", "Glint-hook group");
					case "Ether functional group" -> TextbookModeText.modeLabel("Ether functional group", "Glint-bridge group");
					case "Aldehyde functional group" -> TextbookModeText.modeLabel("Aldehyde functional group", "Edge-flare group");
					case "Ketone functional group" -> TextbookModeText.modeLabel("Ketone functional group", "Core-flare group");
					case "Carboxylic acid functional group" -> TextbookModeText.modeLabel(
							"Carboxylic acid functional group",
							"Sour-tail cluster"
					);
					case "Amine functional group" -> TextbookModeText.modeLabel("Amine functional group", "Branch-spark group");
					case "Nitrile functional group" -> TextbookModeText.modeLabel("Nitrile functional group", "Needle-link group");
					case "Chloroalkane functional group" -> TextbookModeText.modeLabel(
							"Chloroalkane functional group",
							"Rare-color-tail group"
					);
					case "Peroxide functional group" -> TextbookModeText.modeLabel(
							"Peroxide functional group",
							"Twin-glint-bridge group"
					);
					// Unrecognized assignments keep SpectralSignature's wording. A new assignment
					// string added there appears in the tables untranslated until a matching case
					// is added here.
					default -> assignment;
				})
				.toList();
	}

	/**
	 * Eleven functional motifs. Each row pairs a modeLabel group name with a bond pattern built
	 * from elementSymbol calls and a short tendency. The rows are split across two leaves as 0-7
	 * and 7-end, seven then four. The second leaf's paragraph calls its rows additional motifs, so
	 * a row appended at the end lands there.
	 */
	private static ReferenceTable functionalGroupTable(int from, int to) {
		// Row order is display order within each leaf. Inserting before index 7 pushes the seventh
		// row onto the second leaf unless the bounds in PAGES change too.
		List<ReferenceTable.Row> rows = List.of(
				row(TextbookModeText.modeLabel("Alkene", "Twin-link"), TextbookModeText.elementSymbol(6) + "=" + TextbookModeText.elementSymbol(6) + "; pi bond permits addition and restricts rotation"),
				row(TextbookModeText.modeLabel("Alkyne", "Triple-spark link"), TextbookModeText.elementSymbol(6) + "#" + TextbookModeText.elementSymbol(6) + "; linear, unsaturated triple bond"),
				row(TextbookModeText.modeLabel("Alcohol", "Glint hook"), TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + "; polar and able to donate/accept hydrogen bonds"),
				row(TextbookModeText.modeLabel("Ether", "Glint bridge"), TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(6) + "; polar acceptor without an " + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + " donor"),
				row(TextbookModeText.modeLabel("Aldehyde", "Edge flare"), "Terminal carbonyl with a bonded " + TextbookModeText.elementSymbol(1) + "; readily distinguishes a chain end"),
				row(TextbookModeText.modeLabel("Ketone", "Core flare"), "Internal carbonyl between two carbon substituents"),
				row(TextbookModeText.modeLabel("Carboxylic acid", "Sour-tail cluster"), "Carbonyl plus " + TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(1) + "; acidic and strongly polar"),
				row(TextbookModeText.modeLabel("Amine", "Branch spark"), TextbookModeText.elementSymbol(7) + " bonded to carbon/hydrogen framework; often basic and nucleophilic"),
				row(TextbookModeText.modeLabel("Nitrile", "Needle link"), TextbookModeText.elementSymbol(6) + "#" + TextbookModeText.elementSymbol(7) + "; linear, polar triple-bond group"),
				row(TextbookModeText.modeLabel("Chloroalkane", "Rare-color tail"), TextbookModeText.elementSymbol(6) + "-" + TextbookModeText.elementSymbol(17) + "; polarized carbon-halogen bond"),
				row(TextbookModeText.modeLabel("Peroxide", "Twin-glint bridge"), TextbookModeText.elementSymbol(8) + "-" + TextbookModeText.elementSymbol(8) + "; comparatively weak bond and oxidation hazard")
		);
		// The left heading names both naming modes because each left cell is the result of a
		// modeLabel call.
		return table("Functional motifs", "Real/Immersive group", "Pattern and useful tendency",
				rows.subList(Math.min(from, rows.size()), Math.min(to, rows.size())));
	}

	/**
	 * Single unsliced table of six polyatomic groups, built through the varargs table overload, so
	 * every row appears on the inorganic_group_reference leaf. Formula cells concatenate element
	 * symbols with literal subscript digits, and the charges are written out as text rather than
	 * computed.
	 */
	private static ReferenceTable inorganicGroupTable() {
		// Varargs rows are wrapped with List.of and then copied by the ReferenceTable constructor.
		return table("Common polyatomic groups", "Real/Immersive group", "Structure and charge",
				row(TextbookModeText.modeLabel("Carbonate ion", "Tri-oxygen carbon group"), TextbookModeText.elementSymbol(6) + TextbookModeText.elementSymbol(8) + "3, charge 2-; three-oxygen resonance framework"),
				row(TextbookModeText.modeLabel("Borate ion", "Tri-oxygen boron group"), TextbookModeText.elementSymbol(5) + TextbookModeText.elementSymbol(8) + "3, charge 3-; trigonal oxyanion"),
				row(TextbookModeText.modeLabel("Phosphate ion", "Four-oxygen phosphorus group"), TextbookModeText.elementSymbol(15) + TextbookModeText.elementSymbol(8) + "4, charge 3-; tetrahedral oxyanion"),
				row(TextbookModeText.modeLabel("Orthosilicate ion", "Four-oxygen silicon group"), TextbookModeText.elementSymbol(14) + TextbookModeText.elementSymbol(8) + "4, charge 4-; tetrahedral oxyanion"),
				row(TextbookModeText.modeLabel("Sulfate ion", "Four-oxygen sulfur group"), TextbookModeText.elementSymbol(16) + TextbookModeText.elementSymbol(8) + "4, charge 2-; tetrahedral resonance framework"),
				row(TextbookModeText.modeLabel("Polyatomic ion", "Bonded charged group"), "Two or more covalently connected atoms carrying one net charge")
		);
	}

	/**
	 * Thirteen plain-text descriptor rows, split 0-7 and 7-end, seven then six, across
	 * molecular_property_reference and its continuation. No TextbookModeText calls appear here, so
	 * these cells read the same whatever that class returns. The split index decides which
	 * descriptors share a leaf.
	 */
	private static ReferenceTable molecularPropertyTable(int from, int to) {
		List<ReferenceTable.Row> rows = List.of(
				row("Molecular size", "Atom count and extent; affects diffusion, boiling tendency, packing, and fit"),
				row("Formal/net charge", "Electron-accounting charge; controls ionic association and strongly affects solubility"),
				row("Polarity", "Uneven electron distribution from electronegativity and geometry; guides solvent compatibility"),
				row("Solubility band", "Predicted ability to disperse in the selected medium, not a guarantee at every condition"),
				row("Bond-order profile", "Counts single, double, and triple bonds; constrains rigidity, saturation, and spectra"),
				row("Lone pairs", "Nonbonding electron pairs; influence shape, basicity, coordination, and intermolecular forces"),
				row("Formal charges", "Per-site bookkeeping used to check a Lewis structure; their sum must equal net charge"),
				row("Acid/base band", "Tendency to donate or accept a proton under the modeled conditions"),
				row("Stability band", "Estimated persistence versus decomposition or rearrangement under ordinary handling"),
				row("Hazard level", "Handling warning synthesized from charge, acid/base strength, and stability"),
				row("Phase behavior", "Predicted solid/liquid/gas tendency and volatility near reference conditions"),
				row("Functional motifs", "Recognized local bonding patterns that support reactivity and spectral assignments"),
				row("Formula-unit fragments", "Internally bonded ions plus their charges; counter-ions associate without fake bonds")
		);
		// Both molecular property leaves share this title and headings.
		return table("Analyzed molecular fields", "Field", "Meaning",
				rows.subList(Math.min(from, rows.size()), Math.min(to, rows.size())));
	}

	/**
	 * Sixteen field descriptions split three ways: 0-7, 7-14 and 14-end, giving seven, seven and
	 * two rows. The last leaf holds the radioactive/synthetic and provenance rows that its
	 * paragraph discusses. Inserting a row before index 14 moves the row that was at index 13 onto
	 * that last leaf unless the bounds in PAGES are moved as well.
	 */
	private static ReferenceTable elementalPropertyTable(int from, int to) {
		List<ReferenceTable.Row> rows = List.of(
				row("Atomic number (Z)", "Proton count; the permanent definition of elemental identity"),
				row("Name and symbol", "Real reference identity or this world's Immersive color identity for the same slot"),
				row("Standard atomic mass", "Abundance-weighted isotope mass; bracketed values flag elements without stable isotopes"),
				row("Representative mass number", "One selected isotope's whole-number proton-plus-neutron count for the report"),
				row("Protons / neutrons / electrons", "Nucleus and neutral-atom counts; ionization changes electrons, not protons"),
				row("Shell population", "Bohr-style count per principal shell; a readable bookkeeping picture"),
				row("Electron configuration", "Ground-state occupancy of shells, subshells, and orbitals, including exceptions"),
				row("Valence electrons", "Outer and accessible electrons most involved in bonding and ion formation"),
				row("Electronegativity", "Relative pull on shared electrons; differences help predict bond polarity"),
				row("First ionization energy", "Energy needed to remove the first gas-phase electron from a neutral atom"),
				row("Atomic radius", "Characteristic size estimate; definitions and unavailable values must be stated"),
				row("Period / group / block", "Periodic coordinates that organize shell filling and related chemical patterns"),
				row("Classification / state", "Family and reference state near 25 C and 1 atm"),
				row("Oxidation states", "Common formal electron-accounting states used in compounds and redox changes"),
				row("Radioactive / synthetic", "Nuclear stability and provenance; neither alone states chemical hazard"),
				row("Data provenance", "Marks a property as measured, calculated, predicted, or presently unavailable")
		);
		// All three elemental leaves share this title and the headings "Field" and "What it tells
		// you".
		return table("Filed elemental fields", "Field", "What it tells you",
				rows.subList(Math.min(from, rows.size()), Math.min(to, rows.size())));
	}

	/**
	 * Thin factory that keeps the PAGES literal short. It adds no checks, so a null heading or
	 * body would be stored as given.
	 */
	private static Section section(String heading, String body) {
		return new Section(heading, body);
	}

	/**
	 * Turns varargs into an unmodifiable list, throwing NullPointerException for a null section.
	 * Called with no arguments it gives the empty list used by reaction_engine and
	 * workup_and_isolation, which carry equipment but no paragraphs.
	 */
	private static List<Section> sections(Section... sections) {
		return List.of(sections);
	}

	/**
	 * Equipment ids are written as lowercase, underscore-separated strings. Page.matches turns the
	 * underscores into spaces for searching, and coveredEquipmentIds collects the ids across all
	 * pages. Duplicates within one call would be kept in the list; List.of refuses nulls.
	 */
	private static List<String> equipment(String... ids) {
		return List.of(ids);
	}

	/**
	 * Clamping happens in the Hotspot constructor, so values passed here may lie outside 0 to 1
	 * and are pulled to the nearest edge.
	 */
	private static Hotspot hotspot(float x, float y, String label) {
		return new Hotspot(x, y, label);
	}

	/**
	 * Called with no arguments it gives the usual empty value. titration_curve, xray_diffraction
	 * and chromatogram_reading are the pages that pass points, three each.
	 */
	private static List<Hotspot> hotspots(Hotspot... hotspots) {
		return List.of(hotspots);
	}

	/**
	 * Pair factory used by every table builder; it stores both cells unchecked.
	 */
	private static ReferenceTable.Row row(String left, String right) {
		return new ReferenceTable.Row(left, right);
	}

	/**
	 * Varargs form used for tables written inline in PAGES, such as the concentration and
	 * separation-method tables, and by inorganicGroupTable. It forwards List.of(rows), which
	 * rejects null rows. Overload resolution sends a List argument to the other form, so the
	 * slicing builders never reach this one.
	 */
	private static ReferenceTable table(String title, String leftHeading, String rightHeading, ReferenceTable.Row... rows) {
		return table(title, leftHeading, rightHeading, List.of(rows));
	}

	/**
	 * List form used by the slicing builders. The ReferenceTable constructor copies the list, so
	 * passing a subList view of a larger row list is enough.
	 */
	private static ReferenceTable table(
			String title, String leftHeading, String rightHeading, List<ReferenceTable.Row> rows
	) {
		return new ReferenceTable(title, leftHeading, rightHeading, rows);
	}

	/**
	 * Called with no arguments it gives the empty list stored on pages without reference tables.
	 * That includes the many subpages that pass tables() explicitly because subpage has no
	 * overload that omits the argument.
	 */
	private static List<ReferenceTable> tables(ReferenceTable... tables) {
		return List.of(tables);
	}

	/**
	 * Private and empty, so the class serves only as a namespace for the static catalog.
	 */
	private ChemistryTextbookCatalog() {
	}
}
