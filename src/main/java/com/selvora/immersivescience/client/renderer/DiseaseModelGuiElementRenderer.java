/*
 * Builds model definitions for five small shapes: a cube, an elongated pill, a spiky cross of
 * planes, a headed four-legged phage, and a segmented endermite body. Each method creates a fresh
 * model data tree, adds cuboids as named children of its root part, and returns the result with a
 * 32 by 32 texture size. Several shapes pair an inner cuboid with a twin at the same position and
 * size. The twin is passed an extra 0.5 or 0.2 and takes its texture from a different offset.
 * Every call builds new objects and shares no state.
 */
package com.selvora.immersivescience.client.renderer;

import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;

public final class DiseaseModelGuiElementRenderer {
    
    private DiseaseModelGuiElementRenderer() {}

    public static class_5607 getSphericalTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();
        
        // An 8 by 8 by 8 cube from y -8 to 0, so it sits just above the part origin. Its twin uses
        // texture row 16.
        modelPartData.method_32117("root", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-4.0f, -8.0f, -4.0f, 8, 8, 8)
                .method_32101(0, 16).method_32098(-4.0f, -8.0f, -4.0f, 8, 8, 8, new class_5605(0.5f)),
                class_5603.field_27701);
        
        // Texture offsets must stay within the 32 by 32 size declared here.
        return class_5607.method_32110(modelData, 32, 32);
    }

    public static class_5607 getPillTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // A 6 by 6 by 10 box, long along Z from -5 to 5, with a twin at row 16 just like the cube.
        modelPartData.method_32117("root", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-3.0f, -6.0f, -5.0f, 6, 6, 10)
                .method_32101(0, 16).method_32098(-3.0f, -6.0f, -5.0f, 6, 6, 10, new class_5605(0.5f)),
                class_5603.field_27701);
        return class_5607.method_32110(modelData, 32, 32);
    }

    public static class_5607 getSpikyTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // A 6 by 6 by 6 core plus three zero-thickness 16 by 16 planes, each flat on one axis (Z
        // at 0, X at 0, Y at -3), crossing through the core.
        modelPartData.method_32117("root", class_5606.method_32108()
                .method_32101(0, 16).method_32097(-3.0f, -6.0f, -3.0f, 6, 6, 6)
                .method_32101(0, 0).method_32097(-8.0f, -11.0f, 0.0f, 16, 16, 0)
                .method_32101(0, -16).method_32097(0.0f, -11.0f, -8.0f, 0, 16, 16)
                .method_32101(-16, 0).method_32097(-8.0f, -3.0f, -8.0f, 16, 0, 16),
                class_5603.field_27701);
                
        return class_5607.method_32110(modelData, 32, 32);
    }

    public static class_5607 getPhageTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // A 5-unit cube pivoted at y -4.5 and rotated about 0.7854 rad (45 degrees) and 0.6155 rad
        // (about 35.3 degrees).
        modelPartData.method_32117("head", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-5.0f, -5.0f, 0.0f, 5, 5, 5),
                class_5603.method_32091(0.0f, -4.5f, 0.0f, 0.7854f, 0.0f, 0.6155f));

        // All four legs share one cuboid and a pitch of -0.3927 rad (-22.5 degrees). Their yaws of
        // 45, -45, -135 and 135 degrees spread them 90 degrees apart around the vertical.
        modelPartData.method_32117("leg1", class_5606.method_32108()
                .method_32101(8, 10).method_32097(-0.5f, 0.0f, -4.0f, 1, 5, 3),
                class_5603.method_32091(0.0f, 0.0f, 0.0f, -0.3927f, 0.7854f, 0.0f));

        modelPartData.method_32117("leg2", class_5606.method_32108()
                .method_32101(8, 10).method_32097(-0.5f, 0.0f, -4.0f, 1, 5, 3),
                class_5603.method_32091(0.0f, 0.0f, 0.0f, -0.3927f, -0.7854f, 0.0f));

        modelPartData.method_32117("leg3", class_5606.method_32108()
                .method_32101(8, 10).method_32097(-0.5f, 0.0f, -4.0f, 1, 5, 3),
                class_5603.method_32091(0.0f, 0.0f, 0.0f, -0.3927f, -2.3562f, 0.0f));

        modelPartData.method_32117("leg4", class_5606.method_32108()
                .method_32101(8, 10).method_32097(-0.5f, 0.0f, -4.0f, 1, 5, 3),
                class_5603.method_32091(0.0f, 0.0f, 0.0f, -0.3927f, 2.3562f, 0.0f));

        // A 2 by 2 by 6 stalk from y -6 to 0, added under the same "root" name the other shapes
        // use.
        modelPartData.method_32117("root", class_5606.method_32108()
                .method_32101(0, 10).method_32097(-1.0f, -6.0f, -1.0f, 2, 6, 2),
                class_5603.field_27701);
                
        return class_5607.method_32110(modelData, 32, 32);
    }

    public static class_5607 getEndermiteTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // Three body segments run along Z over -4.5 to -2.5, -2.5 to 2.5 and 2.5 to 3.5, each with
        // a twin passed 0.2. A single 1-unit piece follows from 3.5 to 4.5.
        modelPartData.method_32117("root", class_5606.method_32108()
                .method_32101(0, 0).method_32097(-2.0f, -3.0f, -4.5f, 4, 3, 2)
                .method_32101(0, 5).method_32097(-3.0f, -4.0f, -2.5f, 6, 4, 5)
                .method_32101(0, 14).method_32097(-1.5f, -3.0f, 2.5f, 3, 3, 1)
                .method_32101(0, 21).method_32098(-3.0f, -4.0f, -2.5f, 6, 4, 5, new class_5605(0.2f))
                .method_32101(12, 0).method_32098(-2.0f, -3.0f, -4.5f, 4, 3, 2, new class_5605(0.2f))
                .method_32101(8, 14).method_32098(-1.5f, -3.0f, 2.5f, 3, 3, 1, new class_5605(0.2f))
                .method_32101(0, 18).method_32097(-0.5f, -2.0f, 3.5f, 1, 2, 1),
                class_5603.field_27701);
                
        return class_5607.method_32110(modelData, 32, 32);
    }
}
