/*
 * After a living entity takes positive, unblocked damage from another living entity, contact
 * diseases can pass in both directions between the victim and the attacker. A chain of early
 * returns screens out a damage type tag, failed entity and source checks, attackers that are not
 * living entities, and hazmat suits worn by either side. For each direction, every known contact
 * disease is rolled once against the receiver's contact resistance, scaled by the world's maximum
 * disease stat.
 */
package com.selvora.immersivescience.common.event;

import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.util.ModUtil;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_8103;

public final class DamageContactSpreadEvent implements ServerLivingEntityEvents.AfterDamage {
	public static final DamageContactSpreadEvent INSTANCE = new DamageContactSpreadEvent();

	@Override
	public void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked) {
		if (damageTaken <= 0 || blocked) {
			return;
		}

		if (source.method_48789(class_8103.field_42247)) {
			return;
		}

		if (!entity.method_6102() || !source.method_60489()) {
			return;
		}

		if (!(source.method_5529() instanceof class_1309 attacker)) {
			return;
		}

		if (!attacker.method_6102()) {
			return;
		}

		if (ModUtil.isWearingSealedHazmatSuit(entity)) {
			return;
		}

		if (ModUtil.isWearingSealedHazmatSuit(attacker)) {
			return;
		}

		List<UUID> attackerDiseases = ModUtil.getDiseases(attacker);

		// Disease definitions for both loops are looked up in the victim's storage component.
		DiseaseStorageComponent storage = DiseaseStorageComponent.get(entity);
		class_5819 random = entity.method_59922();

		// The cast relies on this callback running on the server.
		float maxStat = ModUtil.getMaxDiseaseStat((class_3218) entity.method_5770());

		for (UUID id : attackerDiseases) {
			Disease disease = storage.get(id);

			// Ids that have no entry in storage are skipped.
			if (disease != null) {
				if (disease.isContact()) {
					float resistance = ModUtil.getContactResistance(entity);

					// A successful roll infects the victim with the attacker's disease.
					if (disease.rollTransmissibility(random, maxStat, resistance)) {
						ModUtil.contract(entity, id);
					}
				}
			}
		}

		// The victim's list is read only after the first loop, so it can include anything it just
		// caught.
		List<UUID> entityDiseases = ModUtil.getDiseases(entity);

		for (UUID id : entityDiseases) {
			Disease disease = storage.get(id);

			if (disease != null) {
				if (disease.isContact()) {
					float resistance = ModUtil.getContactResistance(attacker);

					// A successful roll sends this disease the other way, from the victim to the
					// attacker.
					if (disease.rollTransmissibility(random, maxStat, resistance)) {
						ModUtil.contract(attacker, id);
					}
				}
			}
		}
	}

	private DamageContactSpreadEvent() {}
}
