// Stand-in for Cardinal Components' chunk factory registry (org.ladysnake.cca.api.v3.chunk.ChunkComponentFactoryRegistry).
package org.ladysnake.cca.api.v3.chunk;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface ChunkComponentFactoryRegistry {
    <C extends Component> void register(ComponentKey<? super C> type, ChunkComponentFactory<C> factory);
}
