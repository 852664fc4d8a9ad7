// A started host as its user holds it: lines go in, what the player saw comes out. Shared by the console and the tests,
// whose classes don't see the game's (mixin-transformed) classes.
package host;

import java.util.List;

public interface Session {
    // Runs one input line (see Host) and answers what the player saw since the last line.
    String run(String line);

    // The ids in a registry of the game ("block", "item", "block_entity_type", ...), or the component keys
    // ("component"), the root commands ("command"), the payloads with a client receiver ("client_receiver") or the block
    // entity types with a renderer ("block_entity_renderer").
    List<String> ids(String what);
}
