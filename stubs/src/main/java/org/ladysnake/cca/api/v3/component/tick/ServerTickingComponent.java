// Stand-in for Cardinal Components' server ticking component (org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent).
package org.ladysnake.cca.api.v3.component.tick;

import org.ladysnake.cca.api.v3.component.Component;

public interface ServerTickingComponent extends Component {
    void serverTick();
}
