// Stand-in for Fabric API's world render context (net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext).
package net.fabricmc.fabric.api.client.rendering.v1;

public interface WorldRenderContext {
}
