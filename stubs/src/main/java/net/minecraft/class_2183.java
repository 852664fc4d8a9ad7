// Stand-in for the game's entity anchor argument type (class_2183); only its anchor (feet or eyes) is needed here.
package net.minecraft;

public class class_2183 {
    public enum class_2184 {
        field_9853,
        field_9851;

        public class_243 method_9302(class_1297 entity) {
            return this == field_9853 ? entity.method_19538() : entity.method_33571();
        }
    }
}
