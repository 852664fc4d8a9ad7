// Stand-in for Cardinal Components' scoreboard initializer (org.ladysnake.cca.api.v3.scoreboard.ScoreboardComponentInitializer).
package org.ladysnake.cca.api.v3.scoreboard;

public interface ScoreboardComponentInitializer {
    void registerScoreboardComponentFactories(ScoreboardComponentFactoryRegistry registry);
}
