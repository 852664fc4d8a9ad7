package com.selvora.immersivescience.common.notebook;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Page number, page count, section and tab availability for one notebook page. */
public record NotebookPageInfo(
		int page,
		int maximumPage,
		String section,
		int availableTabs) {
	/**
	 * Fields are written and read in the order listed here, so reordering them changes the packet
	 * layout on both sides.
	 */
	public static final class_9139<ByteBuf, NotebookPageInfo> PACKET_CODEC = class_9139.method_56905(
			class_9135.field_48550, NotebookPageInfo::page,
			class_9135.field_48550, NotebookPageInfo::maximumPage,
			class_9135.field_48554, NotebookPageInfo::section,
			class_9135.field_48550, NotebookPageInfo::availableTabs,
			NotebookPageInfo::new);

	/** Whether this page grants the requested tab. */
	public boolean hasTab(int tabMask) {
		// This is true when any bit of the mask is set, so a mask with several bits means any of
		// those tabs, not all of them. A mask of 0 is always false.
		return (availableTabs & tabMask) != 0;
	}
}
