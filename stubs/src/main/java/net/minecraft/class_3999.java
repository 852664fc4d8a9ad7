// Stand-in for the game's particle texture sheet (class_3999): how a particle is batched; nothing is drawn.
package net.minecraft;

public interface class_3999 {
    // Particles drawn from the block atlas.
    class_3999 field_17827 = new class_3999() {
        @Override
        public String toString() {
            return "TERRAIN_SHEET";
        }
    };

    class_3999 field_17828 = new class_3999() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_TRANSLUCENT";
        }
    };
}
