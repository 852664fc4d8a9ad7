// Stand-in for Cardinal Components' chunk initializer (org.ladysnake.cca.api.v3.chunk.ChunkComponentInitializer).
package org.ladysnake.cca.api.v3.chunk;

public interface ChunkComponentInitializer {
    void registerChunkComponentFactories(ChunkComponentFactoryRegistry registry);
}
