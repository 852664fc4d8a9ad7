// Stand-in for the game's item convertible (class_1935): anything that names an item, as items and blocks do.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
