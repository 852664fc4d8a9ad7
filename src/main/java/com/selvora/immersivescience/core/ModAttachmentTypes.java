/*
 * Creates CHEMISTRY_DROPS, a persistent attachment holding a Boolean saved through Codec.BOOL;
 * calling the empty init() forces its creation.
 */
package com.selvora.immersivescience.core;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

public interface ModAttachmentTypes {
	AttachmentType<Boolean> CHEMISTRY_DROPS = AttachmentRegistry.createPersistent(Mod.id("chemistry_drops"), Codec.BOOL);
	static void init() {

	}
}
