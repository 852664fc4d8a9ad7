// Stand-in for Cardinal Components' block entity factory registry (org.ladysnake.cca.api.v3.block.BlockComponentFactoryRegistry).
package org.ladysnake.cca.api.v3.block;

import java.util.function.Function;
import net.minecraft.class_2586;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface BlockComponentFactoryRegistry {
    // Every block entity of the class or a subclass gets its own component.
    <C extends Component, B extends class_2586> void registerFor(Class<B> target, ComponentKey<? super C> type, Function<? super B, C> factory);
}
