// Stand-in for Fabric API's registry attribute (net.fabricmc.fabric.api.event.registry.RegistryAttribute).
package net.fabricmc.fabric.api.event.registry;

public enum RegistryAttribute {
    SYNCED
}
