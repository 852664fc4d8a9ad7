// Stand-in for the game's client play network handler (class_634): the client end of the connection, as handed to disconnect listeners.
package net.minecraft;

public class class_634 {
}
