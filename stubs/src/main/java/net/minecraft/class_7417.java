// Stand-in for the game's text content (class_7417): what one text part shows, before its siblings.
package net.minecraft;

public interface class_7417 {
    // The plain string this content shows (the game visits the content instead).
    String plainString();
}
