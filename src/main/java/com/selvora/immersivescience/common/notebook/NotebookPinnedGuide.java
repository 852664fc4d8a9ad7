/*
 * Holds a pinned guide's heading, title and two step lists, with the display mode choosing which
 * list is shown; the packet codec writes the four components in declaration order and rebuilds the
 * guide through the canonical constructor.
 */
package com.selvora.immersivescience.common.notebook;

import com.selvora.immersivescience.common.chemistry.presentation.ChemistryDisplayMode;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A pinned procedure guide with plain and realistic step lists. */
public record NotebookPinnedGuide(
		String heading,
		String title,
		List<String> steps,
		List<String> realisticSteps) {
	public static final class_9139<ByteBuf, NotebookPinnedGuide> PACKET_CODEC = class_9139.method_56905(
			class_9135.field_48554, NotebookPinnedGuide::heading,
			class_9135.field_48554, NotebookPinnedGuide::title,
			class_9135.field_48554.method_56433(class_9135.method_56363()), NotebookPinnedGuide::steps,
			class_9135.field_48554.method_56433(class_9135.method_56363()), NotebookPinnedGuide::realisticSteps,
			NotebookPinnedGuide::new);

	public NotebookPinnedGuide {
		// List.copyOf makes both lists unmodifiable and throws on a null list or null element, so
		// a guide cannot be changed through the caller's lists after construction.
		steps = List.copyOf(steps);
		realisticSteps = List.copyOf(realisticSteps);
	}

	/**
	 * Both step lists receive the same content, so every display mode shows identical steps.
	 */
	public NotebookPinnedGuide(String heading, String title, List<String> steps) {
		this(heading, title, steps, steps);
	}

	/** The steps matching the display mode. */
	public List<String> steps(ChemistryDisplayMode displayMode) {
		return displayMode == ChemistryDisplayMode.REALISTIC ? realisticSteps : steps;
	}
}
