// Stand-in for the game's argument types (class_2316): which serializer each argument class is sent with.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2316 {
    public static final Map<Class<?>, class_2314<?, ?>> field_10921 = new HashMap<>();
}
