/*
 * Renders one camera-facing particle quad clipped to the inside of a vessel. The four corners are
 * built as rotated, scaled offsets from the particle. They are clipped in turn against a floor
 * plane and four side planes, with no top plane. Whatever convex polygon is left is
 * fan-triangulated and written out as quads. The planes add the particle position to each offset,
 * so the same code can clip block-local points when the particle sits at the origin, as
 * clipForTest does.
 */
package com.selvora.immersivescience.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;

import org.joml.Quaternionf;
import org.joml.Vector3f;

final class VesselParticleOcclusionMask {
	// Interior clipping volume in block-entity-local coordinates.
	static final float FLOOR_Y = 0.0F;
	/**
	 * The sides span 5/16 to 11/16 on X and Z, a 6/16-wide square centred in the block.
	 */
	static final float MIN_X = 5.0F / 16.0F;
	static final float MAX_X = 11.0F / 16.0F;
	static final float MIN_Z = 5.0F / 16.0F;
	static final float MAX_Z = 11.0F / 16.0F;

	/**
	 * A vertex up to 1e-6 outside a plane still counts as inside, so a point lying on a plane is
	 * kept and not split.
	 */
	private static final float EPSILON = 0.000001F;

	static void renderBillboard(
		class_4587.class_4665 entry,
		class_4588 consumer,
		class_1058 sprite,
		int light,
		int color,
		float particleX,
		float particleY,
		float particleZ,
		Quaternionf rotation,
		float scale,
		float u1,
		float u2,
		float v1,
		float v2
	) {
		List<Vertex> polygon = new ArrayList<>(4);
		// The corners are listed in loop order, because clip treats each consecutive pair, and
		// last to first, as an edge.
		polygon.add(vertex(1.0F, -1.0F, rotation, scale, u2, v2));
		polygon.add(vertex(1.0F, 1.0F, rotation, scale, u2, v1));
		polygon.add(vertex(-1.0F, 1.0F, rotation, scale, u1, v1));
		polygon.add(vertex(-1.0F, -1.0F, rotation, scale, u1, v2));

		// Each pass clips the previous result; a convex polygon gains at most one vertex per
		// plane, so at most 9 remain.
		polygon = clip(polygon, particleX, particleY, particleZ, Plane.FLOOR);
		polygon = clip(polygon, particleX, particleY, particleZ, Plane.LEFT);
		polygon = clip(polygon, particleX, particleY, particleZ, Plane.RIGHT);
		polygon = clip(polygon, particleX, particleY, particleZ, Plane.FRONT);
		polygon = clip(polygon, particleX, particleY, particleZ, Plane.BACK);

		// Fewer than 3 vertices means nothing visible is left; once a pass returns an empty list,
		// the later passes pass it through unchanged.
		if (polygon.size() < 3) {
			return;
		}

		// Fan triangulation; each triangle is emitted as a quad with the last vertex repeated.
		var origin = polygon.getFirst();
		// A polygon with n vertices yields n-2 triangles; for example, 5 vertices give 3 triangles
		// and 12 submitted vertices.
		for (int index = 1; index < polygon.size() - 1; index++) {
			var second = polygon.get(index);
			var third = polygon.get(index + 1);
			submit(entry, consumer, sprite, origin, light, color);
			submit(entry, consumer, sprite, second, light, color);
			submit(entry, consumer, sprite, third, light, color);
			submit(entry, consumer, sprite, third, light, color);
		}
	}

	/**
	 * Runs every plane in enum order, the same order renderBillboard uses, with the particle at
	 * the origin, and returns an unmodifiable list.
	 */
	static List<Vertex> clipForTest(List<Vertex> vertices) {
		List<Vertex> clipped = new ArrayList<>(vertices);
		for (Plane plane : Plane.values()) {
			clipped = clip(clipped, 0.0F, 0.0F, 0.0F, plane);
		}
		return List.copyOf(clipped);
	}

	private static Vertex vertex(
		float x,
		float y,
		Quaternionf rotation,
		float scale,
		float u,
		float v
	) {
		// The corner (x, y, 0) is rotated and then scaled, so scale is half the quad's side
		// length.
		var rotated = new Vector3f(x, y, 0.0F).rotate(rotation).mul(scale);
		return new Vertex(rotated.x, rotated.y, rotated.z, u, v);
	}

	private static List<Vertex> clip(
		List<Vertex> input,
		float px,
		float py,
		float pz,
		Plane plane
	) {
		if (input.isEmpty()) {
			return input;
		}

		var output = new ArrayList<Vertex>(input.size() + 1);
		// Starting from the last vertex means the closing edge, last to first, is processed first.
		var previous = input.getLast();
		float previousDistance = plane.distance(previous, px, py, pz);
		boolean previousInside = previousDistance >= -EPSILON;
		for (var current : input) {
			float currentDistance = plane.distance(current, px, py, pz);
			boolean currentInside = currentDistance >= -EPSILON;
			if (currentInside != previousInside) {
				// Example: distances 0.2 then -0.1 give t = 0.2 / 0.3, about 0.667, the point
				// where the distance is zero. Nearly equal distances take t = 0 instead of
				// dividing by almost nothing.
				float t =
					Math.abs(previousDistance - currentDistance) <= EPSILON
						? 0.0F
						: previousDistance / (previousDistance - currentDistance);
				// The crossing point goes in before the current vertex, which keeps the winding
				// order.
				output.add(previous.lerp(current, t));
			}
			if (currentInside) {
				output.add(current);
			}
			previous = current;
			previousDistance = currentDistance;
			previousInside = currentInside;
		}
		return output;
	}

	private static void submit(
		class_4587.class_4665 entry,
		class_4588 consumer,
		class_1058 sprite,
		Vertex vertex,
		int light,
		int color
	) {
		consumer
			.method_56824(entry, vertex.x, vertex.y, vertex.z)
			.method_22913(
				sprite.method_4580(vertex.u),
				sprite.method_4570(vertex.v)
			)
			.method_60803(light)
			.method_60831(entry, 0.0F, 1.0F, 0.0F)
			.method_22922(class_4608.field_21444)
			.method_39415(color);
	}

	record Vertex(float x, float y, float z, float u, float v) {
		/**
		 * UVs are interpolated along with position, so a clipped edge samples the matching part of
		 * the sprite.
		 */
		Vertex lerp(Vertex other, float t) {
			return new Vertex(
				x + (other.x - x) * t,
				y + (other.y - y) * t,
				z + (other.z - z) * t,
				u + (other.u - u) * t,
				v + (other.v - v) * t
			);
		}
	}

	/**
	 * A distance of zero or more means inside; each plane adds the particle coordinate to the
	 * vertex offset.
	 */
	private enum Plane {
		FLOOR {
			@Override
			float distance(Vertex vertex, float px, float py, float pz) {
				return py + vertex.y - FLOOR_Y;
			}
		},
		LEFT {
			@Override
			float distance(Vertex vertex, float px, float py, float pz) {
				return px + vertex.x - MIN_X;
			}
		},
		RIGHT {
			@Override
			float distance(Vertex vertex, float px, float py, float pz) {
				return MAX_X - px - vertex.x;
			}
		},
		FRONT {
			@Override
			float distance(Vertex vertex, float px, float py, float pz) {
				return pz + vertex.z - MIN_Z;
			}
		},
		BACK {
			@Override
			float distance(Vertex vertex, float px, float py, float pz) {
				return MAX_Z - pz - vertex.z;
			}
		};

		abstract float distance(Vertex vertex, float px, float py, float pz);
	}

	private VesselParticleOcclusionMask() {}
}
