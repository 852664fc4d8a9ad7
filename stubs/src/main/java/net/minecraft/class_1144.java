// Stand-in for the game's sound manager (class_1144): notes each sound as it starts and stops, for the host to print
// ("<id>", "<id> stopped"); a moving sound is ticked each client tick until it is done; nothing is heard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        heard.add(sound.method_4775().toString());
        if (sound instanceof class_1101) playing.add(sound);
    }

    public void method_4876(boolean paused) {
        for (class_1113 sound : List.copyOf(playing)) {
            class_1101 moving = (class_1101) sound;
            if (!moving.method_4793()) moving.method_16896();
            if (moving.method_4793()) {
                playing.remove(sound);
                heard.add(sound.method_4775() + " stopped");
            }
        }
    }

    // The starts and stops since last asked.
    public List<String> heard() {
        List<String> taken = List.copyOf(heard);
        heard.clear();
        return taken;
    }
}
