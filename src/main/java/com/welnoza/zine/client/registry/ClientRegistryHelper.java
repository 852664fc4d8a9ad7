/*
 * Builds client-side ids in one namespace: create supplies the single abstract method id as a
 * lambda, and the model layer helpers pair such an id with a layer name, which defaults to main.
 */
package com.welnoza.zine.client.registry;

import net.minecraft.class_2960;
import net.minecraft.class_5601;

/**
 * Names a mod's client-side content under ids of one namespace.
 */
public interface ClientRegistryHelper {
    class_2960 id(String path);

    static ClientRegistryHelper create(String namespace) {
        return path -> class_2960.method_60655(namespace, path);
    }

    default class_5601 modelLayer(String name) {
        return this.modelLayer(name, "main");
    }

    default class_5601 modelLayer(String name, String layer) {
        return new class_5601(this.id(name), layer);
    }
}
