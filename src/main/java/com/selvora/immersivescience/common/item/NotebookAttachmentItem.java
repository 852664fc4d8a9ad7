package com.selvora.immersivescience.common.item;

import net.minecraft.class_1799;

/** Items that can be attached to a notebook. */
public interface NotebookAttachmentItem {
	/**
	 * Decided per stack, so one item type can accept some stacks and refuse others.
	 */
	boolean canAttachToNotebook(class_1799 stack);
}
