// Stand-in for Fabric API's particle sprite provider (net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider).
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_4002;

public interface FabricSpriteProvider extends class_4002 {
}
