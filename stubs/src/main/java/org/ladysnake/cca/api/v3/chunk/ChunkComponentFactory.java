// Stand-in for Cardinal Components' chunk component factory (org.ladysnake.cca.api.v3.chunk.ChunkComponentFactory).
package org.ladysnake.cca.api.v3.chunk;

import net.minecraft.class_2791;
import org.ladysnake.cca.api.v3.component.Component;

@FunctionalInterface
public interface ChunkComponentFactory<C extends Component> {
    C createForChunk(class_2791 chunk);
}
