// Stand-in for the game's damage effects (class_8107): the hurt sound family of a damage type.
package net.minecraft;

public enum class_8107 {
    field_42275("hurt"),
    field_42276("thorns"),
    field_42277("drowning"),
    field_42278("burning"),
    field_42279("poking"),
    field_42280("freezing");

    private final String id;

    class_8107(String id) {
        this.id = id;
    }

    public String method_15434() {
        return id;
    }
}
