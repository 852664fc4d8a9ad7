// Stand-in for the game's tooltip data (class_5632): extra data an item hands its tooltip; drawn by the client.
package net.minecraft;

public interface class_5632 {
}
