// Stand-in for the game's packet listener (class_2547): one side of a connection, which packets are applied to.
package net.minecraft;

public interface class_2547 {
}
