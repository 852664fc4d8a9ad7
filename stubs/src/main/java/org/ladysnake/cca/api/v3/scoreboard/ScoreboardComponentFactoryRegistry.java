// Stand-in for Cardinal Components' scoreboard factory registry (org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentFactoryRegistry).
package org.ladysnake.cca.api.v3.scoreboard;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;

public interface ScoreboardComponentFactoryRegistry {
    <C extends Component> void registerScoreboardComponent(ComponentKey<? super C> type, ScoreboardComponentFactoryV2<C> factory);
}
