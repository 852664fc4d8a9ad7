// Stand-in for Cardinal Components' block initializer (org.ladysnake.cca.api.v3.block.BlockComponentInitializer).
package org.ladysnake.cca.api.v3.block;

public interface BlockComponentInitializer {
    void registerBlockComponentFactories(BlockComponentFactoryRegistry registry);
}
