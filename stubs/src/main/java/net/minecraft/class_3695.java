// Stand-in for the game's profiler (class_3695): measures nothing.
package net.minecraft;

public class class_3695 {
}
