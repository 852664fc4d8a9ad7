// Stand-in for Cardinal Components' entity initializer (org.ladysnake.cca.api.v3.entity.EntityComponentInitializer).
package org.ladysnake.cca.api.v3.entity;

public interface EntityComponentInitializer {
    void registerEntityComponentFactories(EntityComponentFactoryRegistry registry);
}
