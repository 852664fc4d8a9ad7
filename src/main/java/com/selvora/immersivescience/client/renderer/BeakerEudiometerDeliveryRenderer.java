/*
 * Builds the narrow glass tube and valve geometry that runs from a beaker toward a eudiometer,
 * emitting every box through DeliveryTubeVisuals into the narrowTubeLayer buffer. render draws
 * only the fixed bath path. renderStandConnected first adds a vertical and a horizontal segment
 * from a given source point, then draws that same path. The valve handle's box depends on the
 * ValveRoute, and eudiometerTubeMouthY/TipY give the extent of the last segment to code in the
 * package.
 */
package com.selvora.immersivescience.client.renderer;

import com.selvora.immersivescience.common.component.DeliveryTubeValveComponent;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

final class BeakerEudiometerDeliveryRenderer {
	private static final float EUDIOMETER_ORIGIN_Y = 0.025f;
	static final float EUDIOMETER_INSERTION_FRACTION = 2.0f / 16.0f;

	static void render(class_4587 matrices, class_4597 buffers, class_1058 sprite, int light, DeliveryTubeValveComponent.ValveRoute valveRoute) {
		class_4588 consumer = buffers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
		renderBathPath(matrices, consumer, sprite, light, valveRoute);
	}

	static void renderStandConnected(class_4587 matrices, class_4597 buffers, class_1058 sprite, int light, float sourceX, float sourceY, DeliveryTubeValveComponent.ValveRoute valveRoute) {
		class_4588 consumer = buffers.getBuffer(GlasswareLiquidRenderer.narrowTubeLayer());
		// r is the half-width, so the tube is 0.028 across and centred on z = 0.5.
		float r = 0.014f;
		// min/max keep each box ordered whichever side of 0.534 the source lies on. A sourceY of
		// 0.3 spans 0.3 to 0.534, while a sourceY of 0.6 spans 0.534 to 0.62 (0.6 + 0.02).
		tubeBox(matrices, consumer, sprite, light, sourceX - r, Math.min(0.534f, sourceY), 0.5f - r, sourceX + r, Math.max(0.534f, sourceY + 0.02f), 0.5f + r);
		// Horizontal run at the 0.52–0.548 height of the bath path's top run, joining the source X
		// to x = 0.344.
		tubeBox(matrices, consumer, sprite, light, Math.min(0.344f, sourceX), 0.52f, 0.5f - r, Math.max(0.344f, sourceX), 0.548f, 0.5f + r);
		renderBathPath(matrices, consumer, sprite, light, valveRoute);
	}

	private static void renderBathPath(class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, DeliveryTubeValveComponent.ValveRoute valveRoute) {
		// Order of segments: a top run along x 0.215–0.355, a side stub out to z 0.65, the valve,
		// a drop at x 0.33–0.358 from 0.548 down to 0.10, a low run to x = 0.5, and finally the
		// short segment at the eudiometer.
		tubeBox(matrices, consumer, sprite, light, 0.215f, 0.52f, 0.488f, 0.355f, 0.548f, 0.512f);
		tubeBox(matrices, consumer, sprite, light, 0.27f, 0.521f, 0.525f, 0.29f, 0.547f, 0.65f);
		renderValve(matrices, consumer, sprite, light, valveRoute);
		tubeBox(matrices, consumer, sprite, light, 0.33f, 0.10f, 0.488f, 0.358f, 0.548f, 0.512f);
		tubeBox(matrices, consumer, sprite, light, 0.344f, 0.078f, 0.488f, 0.5f, 0.106f, 0.512f);
		float mouthY = eudiometerTubeMouthY();
		// The last segment spans from the mouth at 0.045 up to the tip at 0.15675.
		tubeBox(matrices, consumer, sprite, light, 0.486f, mouthY, 0.488f, 0.514f, eudiometerTubeTipY(), 0.512f);
	}

	static float eudiometerTubeMouthY() {
		return 0.045f;
	}

	static float eudiometerTubeTipY() {
		// 0.045 + 0.11175 = 0.15675.
		return eudiometerTubeMouthY() + 0.11175f;
	}

	private static void renderValve(class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, DeliveryTubeValveComponent.ValveRoute route) {
		// The valve body is always drawn, centred near x = 0.28, z = 0.5. Only the handle box
		// above it changes with the route.
		valveBox(matrices, consumer, sprite, light, 0.26f, 0.51f, 0.475f, 0.3f, 0.558f, 0.525f);
		// SEALED_SOURCE puts the handle across x 0.235–0.325, centred on the body. AMBIENT shifts
		// it to 0.28–0.37. Any other route turns it along z 0.455–0.545.
		if (route == DeliveryTubeValveComponent.ValveRoute.SEALED_SOURCE) {
			valveBox(matrices, consumer, sprite, light, 0.235f, 0.558f, 0.49f, 0.325f, 0.578f, 0.51f);
		} else if (route == DeliveryTubeValveComponent.ValveRoute.AMBIENT) {
			valveBox(matrices, consumer, sprite, light, 0.28f, 0.558f, 0.49f, 0.37f, 0.578f, 0.51f);
		} else {
			valveBox(matrices, consumer, sprite, light, 0.28f, 0.558f, 0.455f, 0.30f, 0.578f, 0.545f);
		}
	}

	private static void tubeBox(class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		DeliveryTubeVisuals.tubeBox(matrices, consumer, sprite, light, minX, minY, minZ, maxX, maxY, maxZ);
	}

	private static void valveBox(class_4587 matrices, class_4588 consumer, class_1058 sprite, int light, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		DeliveryTubeVisuals.valveBox(matrices, consumer, sprite, light, minX, minY, minZ, maxX, maxY, maxZ);
	}

	private BeakerEudiometerDeliveryRenderer() {
	}
}
