/*
 * Builds the immersive-science command tree on a Brigadier dispatcher and handles each leaf in a
 * static method. Disease commands edit the world's DiseaseStorageComponent and the per-player or
 * per-mob components that refer to its UUIDs. Molecule commands turn items into molecule UUIDs
 * through MoleculeStorageComponent and hand out crystal stacks. Chemistry commands are
 * self-checks: each builds fixed inputs, prints the outcome next to an "[expect ...]" value and
 * returns 1 on a pass and 0 on a fail. The class keeps no state of its own, so handlers that need
 * storage look it up when they run.
 */
package com.selvora.immersivescience.common.command;

import com.google.gson.JsonElement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.selvora.immersivescience.common.block.entity.HotplateBlockEntity;
import com.selvora.immersivescience.common.cca.DiseaseStorageComponent;
import com.selvora.immersivescience.common.cca.DiseasesComponent;
import com.selvora.immersivescience.common.cca.ImmunitiesComponent;
import com.selvora.immersivescience.common.cca.MoleculeKnowledgeComponent;
import com.selvora.immersivescience.common.cca.MoleculeStorageComponent;
import com.selvora.immersivescience.common.cca.WorldElementMappingComponent;
import com.selvora.immersivescience.common.cca.vector.MobVectorComponent;
import com.selvora.immersivescience.common.chemistry.batch.ChemicalBatch;
import com.selvora.immersivescience.common.chemistry.element.ElementIdentity;
import com.selvora.immersivescience.common.chemistry.element.ElementRole;
import com.selvora.immersivescience.common.chemistry.element.PeriodicSlot;
import com.selvora.immersivescience.common.chemistry.graph.Atom;
import com.selvora.immersivescience.common.chemistry.graph.Bonds;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraph;
import com.selvora.immersivescience.common.chemistry.graph.MoleculeGraphBuilder;
import com.selvora.immersivescience.common.chemistry.graph.Pos;
import com.selvora.immersivescience.common.chemistry.graph.ValenceValidator;
import com.selvora.immersivescience.common.chemistry.properties.AcidBaseBand;
import com.selvora.immersivescience.common.chemistry.properties.ChemicalDescriptorCalculator;
import com.selvora.immersivescience.common.chemistry.properties.TreatmentSignature;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionDefinition;
import com.selvora.immersivescience.common.chemistry.reaction.ReactionIndex;
import com.selvora.immersivescience.common.chemistry.species.CovalentSpecies;
import com.selvora.immersivescience.common.chemistry.species.IonicSpecies;
import com.selvora.immersivescience.common.chemistry.species.MonatomicIon;
import com.selvora.immersivescience.common.chemistry.species.PolyatomicIon;
import com.selvora.immersivescience.common.component.CrystalComponent;
import com.selvora.immersivescience.common.component.SolutionComponent;
import com.selvora.immersivescience.common.disease.Disease;
import com.selvora.immersivescience.common.disease.DiseaseInfo;
import com.selvora.immersivescience.common.molecule.Molecule;
import com.selvora.immersivescience.common.molecule.Reactants;
import com.selvora.immersivescience.common.util.ModUtil;
import com.selvora.immersivescience.core.ModDataComponentTypes;
import com.selvora.immersivescience.core.ModGameRules;
import com.selvora.immersivescience.core.ModItems;
import com.selvora.immersivescience.core.tag.ModItemTags;

import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.Reference2BooleanMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5242;
import net.minecraft.class_5819;
import net.minecraft.class_7157;
import net.minecraft.class_7733;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Has no fields. Each handler returns the int that Brigadier reports as the command's result: a
 * pass flag, a count of targets or effects, or a constant 1, depending on the handler.
 */
public class ImmersiveScienceCommand {
  /**
   * Five dispatcher.register calls all start from the literal immersive-science. Brigadier merges
   * a repeated root into the node already registered: it adds the new branches beside the existing
   * ones and keeps that node's requirement. The registries argument is only used to build the
   * registry-backed disease, type and item arguments.
   */
  public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registries) {
      // The requires check with the value 2 sits on the root node, so it covers every branch below
      // it, including branches added by the later register calls. Numeric bounds are checked while
      // parsing, so effect_count can only be 1 to 10. remove, type_specific set and
      // shuffle_treatment all take a disease UUID of the kind printed by list or create.
      // type_specific remove reuses executeSetTypeSpecific with a null UUID. molecule give has a
      // one-item form and a two-item form, and the two-item form looks up the product of the pair.
      dispatcher.register(
            class_2170.method_9247("immersive-science")
                .requires(source -> source.method_9259(2))
                .then(
                      class_2170.method_9247("diseases")
                          .then(
                                class_2170.method_9247("create_random")
                                    .then(
                                          class_2170.method_9244("effect_count", IntegerArgumentType.integer(1, 10))
                                                .executes(ctx -> executeCreateRandomDisease(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "effect_count")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("create")
                                    .then(
                                          class_2170.method_9244("disease", DiseaseArgumentType.disease(registries))
                                                .executes(ctx -> executeCreateDisease(ctx.getSource(), DiseaseArgumentType.getDisease(ctx, "disease")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("reset")
                                    .executes(ctx -> executeReset(ctx.getSource()))
                          )
                          .then(
                                class_2170.method_9247("list")
                                    .executes(ctx -> executeList(ctx.getSource(), null))
                                    .then(
                                          class_2170.method_9244("search", StringArgumentType.string())
                                                .executes(ctx -> executeList(ctx.getSource(), StringArgumentType.getString(ctx, "search")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("remove")
                                    .then(
                                          class_2170.method_9244("uuid", class_5242.method_27643())
                                                .executes(ctx -> executeRemove(ctx.getSource(), class_5242.method_27645(ctx, "uuid")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("type_specific")
                                    .then(
                                          class_2170.method_9247("set")
                                                .then(
                                                      class_2170.method_9244("type", class_7733.method_45603(registries, class_7924.field_41266))
                                                            .then(
                                                                  class_2170.method_9244("uuid", class_5242.method_27643())
                                                                        .executes(ctx -> executeSetTypeSpecific(ctx.getSource(), class_7733.method_45602(ctx, "type", class_7924.field_41266).comp_349(), class_5242.method_27645(ctx, "uuid")))
                                                            )
                                                )
                                    )
                                    .then(
                                          class_2170.method_9247("remove")
                                                .then(
                                                      class_2170.method_9244("type", class_7733.method_45603(registries, class_7924.field_41266))
                                                            .executes(ctx -> executeSetTypeSpecific(ctx.getSource(), class_7733.method_45602(ctx, "type", class_7924.field_41266).comp_349(), null))
                                                )
                                    )
                                    .then(
                                          class_2170.method_9247("reset")
                                                .executes(ctx -> executeResetTypeSpecific(ctx.getSource()))
                                    )
                                    .then(
                                          class_2170.method_9247("query")
                                                .then(
                                                      class_2170.method_9244("type", class_7733.method_45603(registries, class_7924.field_41266))
                                                            .executes(ctx -> executeQueryTypeSpecific(ctx.getSource(), class_7733.method_45602(ctx, "type", class_7924.field_41266).comp_349()))
                                                )
                                    )
                          )
                          .then(
                                class_2170.method_9247("shuffle_treatment")
                                    .then(
                                          class_2170.method_9244("uuid", class_5242.method_27643())
                                                .executes(ctx -> executeShuffleTreatment(ctx.getSource(), class_5242.method_27645(ctx, "uuid")))
                                    )
                          )
                )
                .then(
                      class_2170.method_9247("debug")
                          .then(
                                class_2170.method_9244("enabled", BoolArgumentType.bool())
                                      .executes(ctx -> executeDebugMessages(ctx.getSource().method_9207(), BoolArgumentType.getBool(ctx, "enabled")))
                          )
                )
                .then(
                      class_2170.method_9247("contract")
                          .then(
                                class_2170.method_9247("random")
                                    .then(
                                          class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(ctx -> executeContractRandom(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("all")
                                    .then(
                                          class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(ctx -> executeContractAll(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                                    )
                          )
                )
                .then(
                      class_2170.method_9247("clear")
                          .then(
                                class_2170.method_9244("targets", class_2186.method_9308())
                                      .executes(ctx -> executeClear(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                          )
                )
                .then(
                      class_2170.method_9247("activate_all")
                          .then(
                                class_2170.method_9244("targets", class_2186.method_9308())
                                      .executes(ctx -> executeActivateAll(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                          )
                )
                .then(
                      class_2170.method_9247("immunity")
                          .then(
                                class_2170.method_9247("clear")
                                    .then(
                                          class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(ctx -> executeClearImmunities(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                                    )
                          )
                )
                .then(
                      class_2170.method_9247("mob_vector")
                          .then(
                                class_2170.method_9247("init")
                                    .then(
                                          class_2170.method_9244("targets", class_2186.method_9306())
                                                .executes(ctx -> executeInitMobVector(ctx.getSource(), class_2186.method_9317(ctx, "targets")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("clear")
                                    .then(
                                          class_2170.method_9244("targets", class_2186.method_9306())
                                                .executes(ctx -> executeClearMobVector(ctx.getSource(), class_2186.method_9317(ctx, "targets")))
                                    )
                          )
                          .then(
                                class_2170.method_9247("query")
                                    .then(
                                          class_2170.method_9244("target", class_2186.method_9309())
                                                .executes(ctx -> executeQueryMobVector(ctx.getSource(), class_2186.method_9313(ctx, "target")))
                                    )
                          )
                )
                .then(
                      class_2170.method_9247("molecule")
                          .then(
                                class_2170.method_9247("reset")
                                    .executes(ctx -> executeResetMolecules(ctx.getSource()))
                          )
                          .then(
                                class_2170.method_9247("give")
                                    .then(
                                          class_2170.method_9244("first", class_7733.method_45603(registries, class_7924.field_41197))
                                                .executes(ctx -> executeGiveMolecule(ctx.getSource(), ctx.getSource().method_9207(), class_7733.method_45602(ctx, "first", class_7924.field_41197).comp_349()))
                                                .then(
                                                      class_2170.method_9244("second", class_7733.method_45603(registries, class_7924.field_41197))
                                                            .executes(ctx -> executeGiveMolecule(
                                                                  ctx.getSource(),
                                                                  ctx.getSource().method_9207(),
                                                                  class_7733.method_45602(ctx, "first", class_7924.field_41197).comp_349(),
                                                                  class_7733.method_45602(ctx, "second", class_7924.field_41197).comp_349()
                                                            ))
                                                )
                                    )
                          )
                          .then(
                                class_2170.method_9247("knowledge")
                                    .then(
                                          class_2170.method_9247("learn_all")
                                                .then(
                                                      class_2170.method_9244("targets", class_2186.method_9308())
                                                            .executes(ctx -> executeLearnAllMoleculeKnowledge(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                                                )
                                    )
                                    .then(
                                          class_2170.method_9247("reset")
                                                .then(
                                                      class_2170.method_9244("targets", class_2186.method_9308())
                                                            .executes(ctx -> executeResetMoleculeKnowledge(ctx.getSource(), class_2186.method_9312(ctx, "targets")))
                                                )
                                    )
                          )
                )
      );

      // This second registration of the same root adds the chemistry node with mapping query,
      // generate_batch and ionic_test. The count argument of generate_batch is limited to 1
      // through 2000 at parse time. The next two calls merge into this chemistry node again.
      dispatcher.register(
            class_2170.method_9247("immersive-science")
                  .then(
                        class_2170.method_9247("chemistry")
                            .then(
                                  class_2170.method_9247("mapping")
                                        .then(
                                              class_2170.method_9247("query")
                                                    .executes(ctx -> executeQueryMapping(ctx.getSource()))
                                        )
                            )
                            .then(
                                  class_2170.method_9247("generate_batch")
                                        .then(
                                              class_2170.method_9244("count", IntegerArgumentType.integer(1, 2000))
                                                    .executes(ctx -> executeGenerateBatch(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))
                                        )
                            )
                            .then(
                                  class_2170.method_9247("ionic_test")
                                        .executes(ctx -> executeIonicTest(ctx.getSource()))
                            )
                  )
      );

      // Adds properties query, treatment test, the solution codec and transfer tests, and the
      // batch concentrate test under the chemistry node. treatment test takes the disease UUID
      // first and the item second, the same order as the parameters of executeTestTreatment.
      dispatcher.register(
            class_2170.method_9247("immersive-science")
                  .then(
                        class_2170.method_9247("chemistry")
                              .then(
                                    class_2170.method_9247("properties")
                                          .then(
                                                class_2170.method_9247("query")
                                                      .then(
                                                            class_2170.method_9244("item", class_7733.method_45603(registries, class_7924.field_41197))
                                                                  .executes(ctx -> executeQueryProperties(ctx.getSource(), class_7733.method_45602(ctx, "item", class_7924.field_41197).comp_349()))
                                                      )
                                          )
                              )
                              .then(
                                    class_2170.method_9247("treatment")
                                          .then(
                                                class_2170.method_9247("test")
                                                      .then(
                                                            class_2170.method_9244("disease", class_5242.method_27643())
                                                                  .then(
                                                                        class_2170.method_9244("item", class_7733.method_45603(registries, class_7924.field_41197))
                                                                              .executes(ctx -> executeTestTreatment(ctx.getSource(), class_5242.method_27645(ctx, "disease"), class_7733.method_45602(ctx, "item", class_7924.field_41197).comp_349()))
                                                                  )
                                                      )
                                          )
                              )
                              .then(
                                    class_2170.method_9247("solution")
                                          .then(
                                                class_2170.method_9247("codec_test")
                                                      .executes(ctx -> executeSolutionCodecTest(ctx.getSource()))
                                          )
                                          .then(
                                                class_2170.method_9247("transfer_test")
                                                      .executes(ctx -> executeSolutionTransferTest(ctx.getSource()))
                                          )
                              )
                              .then(
                                    class_2170.method_9247("batch")
                                          .then(
                                                class_2170.method_9247("concentrate_test")
                                                      .executes(ctx -> executeBatchConcentrateTest(ctx.getSource()))
                                          )
                              )
                  )
      );

      // Adds reaction test and neutralize_test, plus the mass commands. amount_mg is bounded to 0
      // through 1,000,000 while parsing, so executeMassGive never receives a negative mass. mass
      // give has no target argument; it uses the player taken from the command source.
      dispatcher.register(
            class_2170.method_9247("immersive-science")
                  .then(
                        class_2170.method_9247("chemistry")
                              .then(
                                    class_2170.method_9247("reaction")
                                          .then(
                                                class_2170.method_9247("test")
                                                      .then(
                                                            class_2170.method_9244("first", class_7733.method_45603(registries, class_7924.field_41197))
                                                                  .then(
                                                                        class_2170.method_9244("second", class_7733.method_45603(registries, class_7924.field_41197))
                                                                              .executes(ctx -> executeReactionTest(ctx.getSource(), class_7733.method_45602(ctx, "first", class_7924.field_41197).comp_349(), class_7733.method_45602(ctx, "second", class_7924.field_41197).comp_349()))
                                                                  )
                                                      )
                                          )
                                          .then(
                                                class_2170.method_9247("neutralize_test")
                                                      .executes(ctx -> executeNeutralizeTest(ctx.getSource()))
                                          )
                              )
                              .then(
                                    class_2170.method_9247("mass")
                                          .then(
                                                class_2170.method_9247("give")
                                                      .then(
                                                            class_2170.method_9244("amount_mg", IntegerArgumentType.integer(0, 1000000))
                                                                  .executes(ctx -> executeMassGive(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount_mg")))
                                                      )
                                          )
                                          .then(
                                                class_2170.method_9247("codec_test")
                                                      .executes(ctx -> executeMassCodecTest(ctx.getSource()))
                                          )
                              )
                  )
      );

      // The hydroxide, double displacement and vent tests are registered by a separate helper that
      // merges into the same reaction node.
      registerReactionTestCommands(dispatcher);
  }

  /**
   * Maps both items to molecules, then asks ReactionIndex for a definition that fits the pair.
   * With no match it prints each molecule's AcidBaseBand so the pair can be read off. With a match
   * it prints the definition kind and any product already stored for the pair. Returns 1 whenever
   * a definition matched, whether or not a product is stored.
   */
  private static int executeReactionTest(class_2168 source, class_1792 firstItem, class_1792 secondItem) {
    source.method_9211();
    // Storage comes from source.method_9225(), like every molecule handler here except
    // executeGenerateBatch, so the UUIDs seen here are the same ones give and properties query
    // use.
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    // Both items go through getOrCreateUUID before any check. The null check further down is on
    // the molecule each UUID maps to, not on the UUID itself.
    UUID firstUuid = storage.getOrCreateUUID(firstItem);
    UUID secondUuid = storage.getOrCreateUUID(secondItem);
    Molecule first = storage.get(firstUuid);
    Molecule second = storage.get(secondUuid);
    // If either lookup returned null, nothing is matched and the command reports failure with 0.
    if (first != null && second != null) {
      // ReactionIndex.find receives the molecules in command order, first then second.
      java.util.Optional<ReactionDefinition> match = ReactionIndex.find(first, second);
      if (match.isEmpty()) {
        // The bands are computed only for the failure message; the match path never uses them.
        AcidBaseBand firstBand = AcidBaseBand.of(first);
        AcidBaseBand secondBand = AcidBaseBand.of(second);
        source.method_9226(() -> class_2561.method_43470("No reaction match: " + firstBand + " + " + secondBand), false);
        return 0;
      } else {
        // This handler never combines the molecules itself. It only asks storage for a product of
        // this exact pair, so a matched pair with nothing stored prints ? as its name.
        UUID combinedUuid = storage.findProductUuid(new Reactants(firstUuid, secondUuid));
        Molecule combined = combinedUuid == null ? null : storage.get(combinedUuid);
        ReactionDefinition definition = match.get();
        source.method_9226(() -> class_2561.method_43470("Matched " + definition.kind() + " -> " + (combined == null ? "?" : combined.getName()) + " (" + (combined != null && combined.isIonic() ? "ionic" : "covalent") + ")"), false);
        return 1;
      }
    } else {
      // Reached when storage has no molecule for at least one of the two UUIDs.
      source.method_9226(() -> class_2561.method_43470("Could not resolve molecules"), false);
      return 0;
    }
  }

  /**
   * Builds a three-atom base and a three-atom acid from the element slots of fixed roles and
   * combines them with MoleculeGraphBuilder.combine. It then checks that the product is ionic and
   * that IonicSpecies.CODEC will encode it. Returns 1 only if both hold.
   */
  private static int executeNeutralizeTest(class_2168 source) {
    MinecraftServer server = source.method_9211();
    // Slots are looked up through ElementRole.slotOf rather than written as atomic numbers, so the
    // atoms used follow whatever slot each role maps to.
    int hydrogen = ElementRole.slotOf(ElementRole.PAIR_A);
    int oxygen = ElementRole.slotOf(ElementRole.BRANCH);
    int sodium = ElementRole.slotOf(ElementRole.PAIR_B);
    int chlorine = ElementRole.slotOf(ElementRole.RARE);
    // Base: the PAIR_B-role atom at Pos.ORIGIN, the PAIR_A atom at (3,0) and the BRANCH atom at
    // (4,0) carrying Bonds(1,0,0). The -1 and the empty set fill the remaining Molecule arguments,
    // and this molecule is not put into storage here.
    Molecule base = new Molecule("neutralize-test-base", -1, new CovalentSpecies(new MoleculeGraph(java.util.Set.of(new Atom(sodium, Pos.ORIGIN, Bonds.NONE, (byte)0), new Atom(hydrogen, new Pos((byte)3, (byte)0), Bonds.NONE, (byte)0), new Atom(oxygen, new Pos((byte)4, (byte)0), new Bonds((byte)1, (byte)0, (byte)0), (byte)0)))), java.util.Set.of());
    // Acid: the PAIR_A atom at the origin, the BRANCH atom at (1,0) with Bonds(1,0,0), and the
    // RARE-role atom at (5,5), apart from the other two.
    Molecule acid = new Molecule("neutralize-test-acid", -1, new CovalentSpecies(new MoleculeGraph(java.util.Set.of(new Atom(hydrogen, Pos.ORIGIN, Bonds.NONE, (byte)0), new Atom(oxygen, new Pos((byte)1, (byte)0), new Bonds((byte)1, (byte)0, (byte)0), (byte)0), new Atom(chlorine, new Pos((byte)5, (byte)5), Bonds.NONE, (byte)0)))), java.util.Set.of());
    // Reactants gets two UUIDs made by class_3532.method_15378 from the source's random, so the
    // pair is unrelated to any stored item pair.
    Reactants reactants = new Reactants(class_3532.method_15378(source.method_9225().method_8409()), class_3532.method_15378(source.method_9225().method_8409()));
    // The acid is passed before the base. executeHydroxideTest passes the same two molecules in
    // the same order.
    Molecule result = MoleculeGraphBuilder.combine(server, reactants, acid, base);
    boolean isIonic = result.isIonic();
    // Because of &&, the cast to IonicSpecies only runs when isIonic is true, so a covalent result
    // cannot raise a ClassCastException. executeIonicTest expects the codec to reject an
    // unbalanced species, so a successful encode here is read as charge balance.
    boolean charged = isIonic && IonicSpecies.CODEC.encodeStart(JsonOps.INSTANCE, (IonicSpecies)result.getSpecies()).result().isPresent();

    source.method_9226(() -> class_2561.method_43470("neutralize() result isIonic=" + isIonic + " [expect true], charge-balanced=" + charged + " [expect true], name=" + result.getName()), false);
    // result.getName() is printed but plays no part in the pass condition.
    return isIonic && charged ? 1 : 0;
  }

  /**
   * Gives the player taken from the command source a crystal of the molecule mapped to
   * class_1802.field_8477. The crystal is at full purity and carries the requested mass in
   * milligrams.
   */
  private static int executeMassGive(class_2168 source, int amountMg) throws CommandSyntaxException {
    class_3222 player = source.method_9207();
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    // The item is fixed; only the mass changes with the argument.
    UUID uuid = storage.getOrCreateUUID(class_1802.field_8477);
    class_1799 stack = new class_1799(ModItems.CRYSTAL);
    // The two values after true are the purity in basis points and the mass.
    // FULL_PURITY_BASIS_POINTS fills the purity slot and amountMg fills the mass slot.
    stack.method_57379(ModDataComponentTypes.CRYSTAL, CrystalComponent.of(uuid, storage, true, ChemicalBatch.FULL_PURITY_BASIS_POINTS, amountMg));
    // The molecule goes into a second component beside the crystal data, the same pair of
    // components the give handlers set.
    stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, storage.get(uuid));
    ModUtil.give(player, stack);
    // The mass is shown in grams with three decimals: amount_mg 12345 prints 12.345g, and 0 prints
    // 0.000g. Locale.ROOT keeps the decimal separator a dot whatever the server's default locale
    // is.
    source.method_9226(() -> class_2561.method_43470("Gave crystal with mass " + String.format(Locale.ROOT, "%.3fg", amountMg / 1000.0)), false);
    return 1;
  }

  /**
   * Encodes a CrystalComponent to JSON and parses it back. It passes only if encoding succeeds and
   * the decoded value equals the original.
   */
  private static int executeMassCodecTest(class_2168 source) {
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    UUID uuid = storage.getOrCreateUUID(class_1802.field_8477);
    // 7500 is in the purity basis-point position, which is 75 percent on the 10000 scale that
    // basis points use. 12345 is in the mass position, the same argument order as executeMassGive.
    CrystalComponent crystal = CrystalComponent.of(uuid, storage, true, 7500, 12345);
    DataResult<JsonElement> encoded = CrystalComponent.CODEC.encodeStart(JsonOps.INSTANCE, crystal);
    boolean encodeOk = encoded.result().isPresent();
    // If encoding failed, the flatMap is skipped; if parsing failed, the map is skipped. In both
    // cases orElse(false) records a failed round trip. Equality is decided by
    // CrystalComponent.equals.
    boolean roundTripEquals = encoded.result().flatMap((json) -> CrystalComponent.CODEC.parse(JsonOps.INSTANCE, json).result()).map(crystal::equals).orElse(false);
    source.method_9226(() -> class_2561.method_43470("encodeOk=" + encodeOk + " roundTripEquals=" + roundTripEquals + " [expect both true]"), false);
    return encodeOk && roundTripEquals ? 1 : 0;
  }

  /**
   * Adds hydroxide_test, double_displacement_test and vent_test under immersive-science chemistry
   * reaction. The repeated literals merge into the nodes that register created.
   */
  private static void registerReactionTestCommands(CommandDispatcher<class_2168> dispatcher) {
      // vent_test takes existing_volume and desired_volume from 0 to 1000 and max_volume from 1 to
      // 1000. max_volume can therefore be below existing_volume, which reaches the zero-headroom
      // case in executeVentTest.
      dispatcher.register(
            class_2170.method_9247("immersive-science")
                  .then(
                        class_2170.method_9247("chemistry")
                            .then(
                                  class_2170.method_9247("reaction")
                                        .then(
                                              class_2170.method_9247("hydroxide_test")
                                                    .executes(ctx -> executeHydroxideTest(ctx.getSource()))
                                        )
                                        .then(
                                              class_2170.method_9247("double_displacement_test")
                                                    .executes(ctx -> executeDoubleDisplacementTest(ctx.getSource()))
                                        )
                                        .then(
                                              class_2170.method_9247("vent_test")
                                                    .then(
                                                          class_2170.method_9244("existing_volume", IntegerArgumentType.integer(0, 1000))
                                                                .then(
                                                                      class_2170.method_9244("desired_volume", IntegerArgumentType.integer(0, 1000))
                                                                            .then(
                                                                                  class_2170.method_9244("max_volume", IntegerArgumentType.integer(1, 1000))
                                                                                        .executes(ctx -> executeVentTest(
                                                                                              ctx.getSource(),
                                                                                              IntegerArgumentType.getInteger(ctx, "existing_volume"),
                                                                                              IntegerArgumentType.getInteger(ctx, "desired_volume"),
                                                                                              IntegerArgumentType.getInteger(ctx, "max_volume")
                                                                                        ))
                                                                            )
                                                                )
                                                    )
                                        )
                            )
                  )
      );
  }

  /**
   * Uses the same acid and base as executeNeutralizeTest but checks more of the product. It
   * requires a PolyatomicIon as the first anion, a species the codec can encode, and a name
   * containing "(OH)".
   */
  private static int executeHydroxideTest(class_2168 source) {
    MinecraftServer server = source.method_9211();
    int hydrogen = ElementRole.slotOf(ElementRole.PAIR_A);
    int oxygen = ElementRole.slotOf(ElementRole.BRANCH);
    int sodium = ElementRole.slotOf(ElementRole.PAIR_B);
    int chlorine = ElementRole.slotOf(ElementRole.RARE);
    // The atoms are kept in named locals only to build the two graphs. The layout matches the
    // neutralize test: the base has the sodium-slot atom at the origin, hydrogen at (3,0) and
    // oxygen at (4,0) with Bonds(1,0,0).
    Atom baseSodium = new Atom(sodium, Pos.ORIGIN, Bonds.NONE, (byte)0);
    Atom baseHydrogen = new Atom(hydrogen, new Pos((byte)3, (byte)0), Bonds.NONE, (byte)0);
    Atom baseOxygen = new Atom(oxygen, new Pos((byte)4, (byte)0), new Bonds((byte)1, (byte)0, (byte)0), (byte)0);
    Molecule base = new Molecule("test-base", -1, new CovalentSpecies(new MoleculeGraph(java.util.Set.of(baseSodium, baseHydrogen, baseOxygen))), java.util.Set.of());
    Atom acidHydrogen = new Atom(hydrogen, Pos.ORIGIN, Bonds.NONE, (byte)0);
    Atom acidOxygen = new Atom(oxygen, new Pos((byte)1, (byte)0), new Bonds((byte)1, (byte)0, (byte)0), (byte)0);
    Atom acidChlorine = new Atom(chlorine, new Pos((byte)5, (byte)5), Bonds.NONE, (byte)0);
    Molecule acid = new Molecule("test-acid", -1, new CovalentSpecies(new MoleculeGraph(java.util.Set.of(acidHydrogen, acidOxygen, acidChlorine))), java.util.Set.of());
    // Uses fresh random reactant UUIDs, as the neutralize test does.
    Reactants reactants = new Reactants(class_3532.method_15378(source.method_9225().method_8409()), class_3532.method_15378(source.method_9225().method_8409()));
    Molecule result = MoleculeGraphBuilder.combine(server, reactants, acid, base);
    boolean isIonic = result.isIonic();
    // The casts and anions().get(0) only run once isIonic is true. Only the first anion entry is
    // inspected.
    boolean anionIsPolyatomic = isIonic && ((IonicSpecies.IonEntry)((IonicSpecies)result.getSpecies()).anions().get(0)).ion() instanceof PolyatomicIon;
    // As in the neutralize test, a successful encode with IonicSpecies.CODEC is taken as a valid,
    // balanced ionic species.
    boolean codecOk = isIonic && IonicSpecies.CODEC.encodeStart(JsonOps.INSTANCE, (IonicSpecies)result.getSpecies()).result().isPresent();
    source.method_9226(() -> class_2561.method_43470("hydroxide test: isIonic=" + isIonic + " [expect true], anion is PolyatomicIon=" + anionIsPolyatomic + " [expect true], codec round-trip ok=" + codecOk + " [expect true], name=" + result.getName() + " [expect contains \"(OH)\"]"), false);
    // The "(OH)" name check is not part of the printed flags, but it is still required for a pass.
    return isIonic && anionIsPolyatomic && codecOk && result.getName().contains("(OH)") ? 1 : 0;
  }

  /**
   * Combines two salts built directly from monatomic ions. It then checks the product's first
   * cation count, first anion count and net charge.
   */
  private static int executeDoubleDisplacementTest(class_2168 source) {
    MinecraftServer server = source.method_9211();
    // The second MonatomicIon argument is the value the net-charge checks add up: +1 for sodium,
    // -1 for chlorine and -2 for oxygen.
    MonatomicIon sodium = new MonatomicIon(11, 1);
    MonatomicIon chlorine = new MonatomicIon(17, -1);
    MonatomicIon oxygen = new MonatomicIon(8, -2);
    // saltA holds 5 sodium and 5 chlorine, and saltB holds 1 sodium and 1 oxygen. Both are built
    // with the IonicSpecies constructor, not parsed through the codec.
    IonicSpecies saltA = new IonicSpecies(List.of(new IonicSpecies.IonEntry(sodium, 5)), List.of(new IonicSpecies.IonEntry(chlorine, 5)));
    IonicSpecies saltB = new IonicSpecies(List.of(new IonicSpecies.IonEntry(sodium, 1)), List.of(new IonicSpecies.IonEntry(oxygen, 1)));
    Molecule first = new Molecule("test-salt-a", -1, saltA, java.util.Set.of());
    Molecule second = new Molecule("test-salt-b", -1, saltB, java.util.Set.of());
    Reactants reactants = new Reactants(class_3532.method_15378(source.method_9225().method_8409()), class_3532.method_15378(source.method_9225().method_8409()));
    // The expected product pairs sodium with oxygen: 2 × (+1) + 1 × (-2) = 0. That gives the
    // expected counts of 2 and 1 and a net charge of zero.
    Molecule result = MoleculeGraphBuilder.combine(server, reactants, first, second);
    boolean isIonic = result.isIonic();
    IonicSpecies species = isIonic ? (IonicSpecies)result.getSpecies() : null;
    // -1 marks a non-ionic result so the counts can still be printed. Only the first cation entry
    // and the first anion entry are read.
    int cationCount = species == null ? -1 : ((IonicSpecies.IonEntry)species.cations().get(0)).stoichiometry();
    int anionCount = species == null ? -1 : ((IonicSpecies.IonEntry)species.anions().get(0)).stoichiometry();
    boolean balanced = species != null && species.getNetCharge() == 0;
    source.method_9226(() -> class_2561.method_43470("double displacement: isIonic=" + isIonic + " [expect true], Na count=" + cationCount + " [expect 2], O count=" + anionCount + " [expect 1], balanced=" + balanced + " [expect true], name=" + result.getName()), false);
    return isIonic && cationCount == 2 && anionCount == 1 && balanced ? 1 : 0;
  }

  /**
   * Checks HotplateBlockEntity.Process.clampToHeadroom against a reference computed inline. The
   * reference is desired_volume held between 0 and the headroom max_volume - existing_volume, with
   * a negative headroom treated as 0.
   */
  private static int executeVentTest(class_2168 source, int existingVolume, int desiredVolume, int maxVolume) {
    int actual = HotplateBlockEntity.Process.clampToHeadroom(existingVolume, desiredVolume, maxVolume);
    // With existing 800, desired 300 and max 1000, the headroom is 200, so 200 is expected. With
    // existing 100, desired 300 and max 1000, 300 is expected. With existing 900 and max 500, the
    // headroom is max(0, -400) = 0, so 0 is expected whatever was desired.
    int expected = class_3532.method_15340(desiredVolume, 0, Math.max(0, maxVolume - existingVolume));
    source.method_9226(() -> class_2561.method_43470("clampToHeadroom(" + existingVolume + "," + desiredVolume + "," + maxVolume + ")=" + actual + " [expect " + expected + "]"), false);
    return actual == expected ? 1 : 0;
  }

  /**
   * Prints the TreatmentSignature bands that ChemicalDescriptorCalculator derives for the molecule
   * behind an item. Returns 0 when the item is refused or maps to no molecule.
   */
  private static int executeQueryProperties(class_2168 source, class_1792 item) {
    // Items outside ModItemTags.CHEMICAL_SOURCES are refused before getOrCreateUUID is reached, so
    // this query never touches molecule storage for them.
    if (!item.method_40131().method_40220(ModItemTags.CHEMICAL_SOURCES)) {
      source.method_9226(() -> class_2561.method_43470("That item is not a processable chemistry source"), false);
      return 0;
    } else {
      MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
      UUID uuid = storage.getOrCreateUUID(item);
      Molecule molecule = storage.get(uuid);
      // A tagged item can still map to no molecule; that case gets its own message, separate from
      // the tag check.
      if (molecule == null) {
        source.method_9226(() -> class_2561.method_43470("No molecule resolved for that item"), false);
        return 0;
      } else {
        // The signature is calculated from the molecule each time the command runs.
        TreatmentSignature signature = ChemicalDescriptorCalculator.calculate(molecule);
        source.method_9226(() -> class_2561.method_43470(molecule.getName() + " - size=" + signature.sizeBand() + " charge=" + signature.chargeBand() + " polarity=" + signature.polarityBand() + " solubility=" + signature.solubilityBand() + " acidBase=" + signature.acidBaseBand() + " stability=" + signature.stabilityBand() + " hazard=" + signature.hazardLevel() + " bonds=" + signature.bondOrderProfile() + " attributes=" + signature.formedGroupTags()), false);
        return 1;
      }
    }
  }

  /**
   * Tests one molecule against a disease's treatment. It reports the attribute check and the
   * signature check separately, next to the combined Disease.Treatment.test result. Only the
   * combined result decides the return value.
   */
  private static int executeTestTreatment(class_2168 source, UUID diseaseUuid, class_1792 item) {
    // An unknown disease UUID stops here, before the item is looked up in molecule storage.
    Disease disease = DiseaseStorageComponent.get(source.method_9225()).get(diseaseUuid);
    if (disease == null) {
      source.method_9226(() -> class_2561.method_43470("No disease with that UUID"), false);
      return 0;
    } else {
      MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
      UUID moleculeUuid = storage.getOrCreateUUID(item);
      Molecule molecule = storage.get(moleculeUuid);
      if (molecule == null) {
        source.method_9226(() -> class_2561.method_43470("No molecule resolved for that item"), false);
        return 0;
      } else {
        // getTreatment is given the disease's own UUID.
        Disease.Treatment treatment = disease.getTreatment(diseaseUuid);
        boolean attributesOk = true;
        // Each entry pairs a Molecule.Attribute with whether the molecule must have it (true) or
        // must lack it (false). The loop stops at the first entry the molecule does not satisfy.
        // An empty attribute map leaves attributesOk true.
        ObjectIterator iterator = treatment.attributes().reference2BooleanEntrySet().iterator();

        while(iterator.hasNext()) {
          Reference2BooleanMap.Entry<Molecule.Attribute> entry = (Reference2BooleanMap.Entry<Molecule.Attribute>)iterator.next();
          if (molecule.hasAttribute((Molecule.Attribute)entry.getKey()) != entry.getBooleanValue()) {
            attributesOk = false;
            break;
          }
        }

        // The signature check runs on a freshly calculated TreatmentSignature and does not depend
        // on the attribute loop.
        boolean signatureOk = treatment.signatureRequirement().test(ChemicalDescriptorCalculator.calculate(molecule));
        // treatment.test does its own evaluation. attributesOk and signatureOk are only printed as
        // diagnostics beside it.
        boolean overall = treatment.test(molecule);
        // attributesOk is reassigned in the loop, so it is not effectively final. This copy lets
        // the message lambda capture it.
        boolean finalAttributesOk = attributesOk;
        source.method_9226(() -> class_2561.method_43470("attributesOk=" + finalAttributesOk + " signatureOk=" + signatureOk + " overall=" + overall), false);
        return overall ? 1 : 0;
      }
    }
  }

  /**
   * Round-trips a SolutionComponent through SolutionComponent.CODEC and compares the decoded value
   * with equals. The component holds 250 of WATER, and 55 is the value the transfer test reads
   * back as a temperature.
   */
  private static int executeSolutionCodecTest(class_2168 source) {
    SolutionComponent solution = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.WATER, 250)), 55);
    DataResult<JsonElement> encoded = SolutionComponent.CODEC.encodeStart(JsonOps.INSTANCE, solution);
    boolean encodeOk = encoded.result().isPresent();
    // Fails if either encoding or parsing fails, through orElse(false).
    boolean decodeOk = encoded.result().flatMap((json) -> SolutionComponent.CODEC.parse(JsonOps.INSTANCE, json).result()).map(solution::equals).orElse(false);
    source.method_9226(() -> class_2561.method_43470("encodeOk=" + encodeOk + " roundTripEquals=" + decodeOk + " [expect both true]"), false);
    return encodeOk && decodeOk ? 1 : 0;
  }

  /**
   * Moves water from a 100-unit solution at 80 into a 300-unit solution at 20. It then checks the
   * blended temperature on the receiving side.
   */
  private static int executeSolutionTransferTest(class_2168 source) {
    SolutionComponent from = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.WATER, 100)), 80);
    SolutionComponent to = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.WATER, 300)), 20);
    // compute is asked for 500, more than the 100 the source holds. The expected value assumes all
    // 100 arrive: (100 × 80 + 300 × 20) / 400 = 14000 / 400 = 35.
    SolutionComponent.Transfer transfer = (new SolutionComponent.Transfer(from, to)).compute(500);
    // -1 marks a transfer that produced no receiving solution, so it can never equal the expected
    // 35.
    int resultTemp = transfer.to() == null ? -1 : transfer.to().getTemperatureCelsius();
    int expectedTemp = 35;
    source.method_9226(() -> class_2561.method_43470("blended temperature=" + resultTemp + " [expect " + expectedTemp + "]"), false);
    return resultTemp == expectedTemp ? 1 : 0;
  }

  /**
   * Checks that ChemicalBatch.of derives purity from the chosen molecule's share of the solution.
   */
  private static int executeBatchConcentrateTest(class_2168 source) {
    // The UUID is random and is not put into storage here, so the batch is computed from the
    // solution contents alone.
    UUID fakeUuid = UUID.randomUUID();
    // 200 of ACID plus 300 of the molecule makes 500 in total. This constructor form takes only
    // the contents list.
    SolutionComponent solution = new SolutionComponent(List.of(new SolutionComponent.SubstanceContents(SolutionComponent.Substance.ACID, 200), new SolutionComponent.MoleculeContents(fakeUuid, Optional.empty(), -1, 300)));
    ChemicalBatch batch = ChemicalBatch.of(solution, fakeUuid);
    // 300 / 500 = 0.6, which is 6000 on the 10000 basis-point scale.
    int expected = 6000;
    source.method_9226(() -> class_2561.method_43470("purityBasisPoints=" + batch.purityBasisPoints() + " [expect " + expected + "]"), false);
    return batch.purityBasisPoints() == expected ? 1 : 0;
  }

  /**
   * Lists each active slot of the world element mapping. Each line shows the slot's real symbol
   * and name, the fictional identity assigned to it, and its ElementRole. Returns the number of
   * active slots.
   */
  private static int executeQueryMapping(class_2168 source) {
    WorldElementMappingComponent mapping = WorldElementMappingComponent.get(source.method_9225());
    // ensureGenerated runs first so that getActiveSlots and getIdentity read a mapping that has
    // been generated, even if nothing had asked for one before.
    mapping.ensureGenerated();
    int[] activeSlots = mapping.getActiveSlots();
    int slotCount = activeSlots.length;

    for(int i = 0; i < slotCount; ++i) {
      // These final locals let each iteration's message lambda capture that slot's values.
      final int slotId = activeSlots[i];
      final PeriodicSlot slot = PeriodicSlot.byAtomicNumber(slotId);
      final ElementIdentity identity = mapping.getIdentity(slotId);
      final ElementRole role = ElementRole.roleOf(slotId);
      source.method_9226(() -> class_2561.method_43470(slot.symbol() + " (" + slot.realName() + ", Z=" + slotId + ") -> " + identity.fictionalName() + " [" + identity.symbol() + "] role=" + role), false);
    }

    // This equals slotCount above, so the command's result is the number of slots listed.
    return mapping.getActiveSlots().length;
  }

  /**
   * Generates count random molecules with MoleculeGraphBuilder and counts how many pass
   * ValenceValidator. That count is both printed and returned.
   */
  private static int executeGenerateBatch(class_2168 source, int count) {
    MinecraftServer server = source.method_9211();
    // Unlike the other molecule handlers, this one reads molecule storage through
    // server.method_3845() rather than through the command source.
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(server.method_3845());
    // The GENERATED_MOLECULE_ELEMENT_COUNTS game rule feeds generateElementCounts directly and
    // insertElements multiplied by 8; a rule value of 6, for example, passes 48.
    int maxCount = server.method_27728().method_146().method_8356(ModGameRules.GENERATED_MOLECULE_ELEMENT_COUNTS);
    class_5819 random = source.method_9225().method_8409();
    int passed = 0;

    for(int i = 0; i < count; ++i) {
      // Each molecule gets its own seed, and all seeds are drawn one after another from the same
      // random source.
      long seed = random.method_43055();
      MoleculeGraphBuilder builder = new MoleculeGraphBuilder(storage, seed);
      int[] counts = builder.generateElementCounts(maxCount);
      // The same builder instance is driven in three steps: counts, insertion, then build.
      builder.insertElements(counts, maxCount * 8);
      Molecule molecule;
      try {
        // Only build is inside the try, so an exception from generateElementCounts or
        // insertElements is not caught here.
        molecule = builder.build();
      } catch (IllegalStateException e) {
        // build() throws for a layout it can't complete (generate() reseeds then): that molecule fails the check.
        continue;
      }
      // A molecule without a graph counts as a failure, as does one whose ValenceValidator result
      // holds no value.
      Optional<MoleculeGraph> graph = molecule.getGraph();
      if (graph.isPresent() && ValenceValidator.validate(graph.get()).result().isPresent()) {
        ++passed;
      }
    }

    // passed changes inside the loop, so the lambda needs this effectively final copy.
    int finalPassed = passed;
    source.method_9226(() -> class_2561.method_43470("Valence check: " + finalPassed + "/" + count + " generated molecules passed"), false);
    return passed;
  }

  /**
   * Checks that IonicSpecies.CODEC encodes a charge-balanced species and rejects an unbalanced
   * one. Returns 1 only if both hold.
   */
  private static int executeIonicTest(class_2168 source) {
    MonatomicIon sodium = new MonatomicIon(11, 1);
    MonatomicIon chlorine = new MonatomicIon(17, -1);
    // One sodium at +1 and one chlorine at -1 sum to 0.
    IonicSpecies balanced = new IonicSpecies(List.of(new IonicSpecies.IonEntry(sodium, 1)), List.of(new IonicSpecies.IonEntry(chlorine, 1)));
    boolean balancedOk = IonicSpecies.CODEC.encodeStart(JsonOps.INSTANCE, balanced).result().isPresent();

    // Two sodium and one chlorine sum to +1, so encoding is expected to fail. That is checked
    // through error() rather than result().
    IonicSpecies unbalanced = new IonicSpecies(List.of(new IonicSpecies.IonEntry(sodium, 2)), List.of(new IonicSpecies.IonEntry(chlorine, 1)));
    boolean unbalancedRejected = IonicSpecies.CODEC.encodeStart(JsonOps.INSTANCE, unbalanced).error().isPresent();
    source.method_9226(() -> class_2561.method_43470("NaCl (balanced) accepted=" + balancedOk + " [expect true], Na2Cl (unbalanced) rejected=" + unbalancedRejected + " [expect true]"), false);
    return balancedOk && unbalancedRejected ? 1 : 0;
  }

  /**
   * Registers a new random disease in world storage. effect_count is passed twice to
   * createAndRegister and is also returned as the result value. No message is sent.
   */
  private static int executeCreateRandomDisease(class_2168 source, int effectCount) {
    class_5819 random = source.method_9225().method_8409();
    DiseaseStorageComponent.get(source.method_9225()).createAndRegister(random, effectCount, effectCount);
    return effectCount;
  }

  /**
   * Stores the disease parsed from the argument under a fresh random UUID and prints that UUID.
   */
  private static int executeCreateDisease(class_2168 source, Disease disease) {
    UUID uuid = class_3532.method_15378(source.method_9225().method_8409());
    DiseaseStorageComponent.get(source.method_9225()).register(uuid, disease);
    source.method_9226(() -> class_2561.method_43470("Created disease with UUID ").method_10852(ModUtil.uuidText(uuid)), false);
    return 1;
  }

  /**
   * Calls reset on the world disease storage, sends no message and returns 1.
   */
  private static int executeReset(class_2168 source) {
    DiseaseStorageComponent.get(source.method_9225()).reset();
    return 1;
  }

  /**
   * Prints every stored disease whose name contains search, ignoring case. Without search, every
   * disease is printed.
   */
  private static int executeList(class_2168 source, @Nullable String search) {
    Predicate<DiseaseInfo> predicate;
    if (search == null) {
      predicate = (diseaseInfo) -> true;
    } else {
      // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the server's
      // default locale. For example, the search "Flu" matches the name "Red flu".
      String lowerCaseSearch = search.toLowerCase(Locale.ROOT);
      predicate = (diseaseInfo) -> diseaseInfo.disease().getName().toLowerCase(Locale.ROOT).contains(lowerCaseSearch);
    }

    Iterator iterator = DiseaseStorageComponent.get(source.method_9225()).collectDiseaseInfos().iterator();

    while(iterator.hasNext()) {
      DiseaseInfo info = (DiseaseInfo)iterator.next();
      if (predicate.test(info)) {
        // Each matching disease gets its own feedback line with its toString and its UUID. The
        // result stays 1 even when nothing matched.
        source.method_9226(() -> class_2561.method_43470(info.disease().toString()).method_27693(" - ").method_10852(ModUtil.uuidText(info.uuid())), false);
      }
    }

    return 1;
  }

  /**
   * Removes the disease with that UUID from world storage and returns 1 whatever remove did.
   */
  private static int executeRemove(class_2168 source, UUID uuid) {
    DiseaseStorageComponent.get(source.method_9225()).remove(uuid);
    return 1;
  }

  /**
   * Reshuffles a disease's treatment using a fresh random UUID. An unknown UUID is ignored
   * silently, and the result is still 1.
   */
  private static int executeShuffleTreatment(class_2168 source, UUID uuid) {
    Disease disease = DiseaseStorageComponent.get(source.method_9225()).get(uuid);
    if (disease != null) {
      disease.shuffleTreatment(class_3532.method_15378(source.method_9225().method_8409()));
    }

    return 1;
  }

  /**
   * Sets the debug-message flag on the DiseasesComponent of the player taken from the command
   * source; there is no target argument.
   */
  private static int executeDebugMessages(class_3222 player, boolean enabled) {
    DiseasesComponent.get(player).setDebugMessages(enabled);
    return 1;
  }

  /**
   * Gives each target one disease picked by storage.getRandom, and a null pick skips that player.
   * The result counts all targets, including skipped ones.
   */
  private static int executeContractRandom(class_2168 source, Collection<class_3222> targets) {
    DiseaseStorageComponent storage = DiseaseStorageComponent.get(source.method_9225());
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      // Each player's own random source, player.method_59922(), is passed to getRandom.
      UUID uuid = storage.getRandom(player.method_59922());
      if (uuid != null) {
        DiseasesComponent.get(player).contract(uuid);
      }
    }

    return targets.size();
  }

  /**
   * Makes each target contract every stored disease. The UUID set is read once before the loop and
   * reused for every player.
   */
  private static int executeContractAll(class_2168 source, Collection<class_3222> targets) {
    DiseaseStorageComponent storage = DiseaseStorageComponent.get(source.method_9225());
    Set<UUID> all = storage.getAll();
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      DiseasesComponent diseases = DiseasesComponent.get(player);
      // The loop does not filter out diseases a player already has; repeated UUIDs are left to
      // DiseasesComponent.contract.
      all.forEach(diseases::contract);
    }

    return targets.size();
  }

  /**
   * Clears each target's diseases and returns the number of targets.
   */
  private static int executeClear(class_2168 source, Collection<class_3222> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      DiseasesComponent.get(player).clear();
    }

    return targets.size();
  }

  /**
   * Calls activateAll on each target's DiseasesComponent and returns the number of targets.
   */
  private static int executeActivateAll(class_2168 source, Collection<class_3222> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      DiseasesComponent.get(player).activateAll();
    }

    return targets.size();
  }

  /**
   * Clears each target's immunities and returns the number of targets.
   */
  private static int executeClearImmunities(class_2168 source, Collection<class_3222> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      ImmunitiesComponent.get(player).clearImmunities();
    }

    return targets.size();
  }

  /**
   * For each target that is a class_1308, calls MobVectorComponent.createOrFindDisease(1, 3).
   * Other entities are skipped but still counted in the result.
   */
  private static int executeInitMobVector(class_2168 source, Collection<? extends class_1297> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_1297 target = (class_1297)iterator.next();
      if (target instanceof class_1308) {
        class_1308 mobEntity = (class_1308)target;
        MobVectorComponent.get(mobEntity).createOrFindDisease(1, 3);
      }
    }

    return targets.size();
  }

  /**
   * Clears the MobVectorComponent of each target that is a class_1308. Other entities are skipped
   * but still counted.
   */
  private static int executeClearMobVector(class_2168 source, Collection<? extends class_1297> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_1297 target = (class_1297)iterator.next();
      if (target instanceof class_1308) {
        class_1308 mobEntity = (class_1308)target;
        MobVectorComponent.get(mobEntity).clear();
      }
    }

    return targets.size();
  }

  /**
   * Prints the disease info held by a single class_1308 target. Nothing is printed when the entity
   * is not one or holds no info, and the result is 1 either way.
   */
  private static int executeQueryMobVector(class_2168 source, class_1297 target) {
    if (target instanceof class_1308) {
      class_1308 mobEntity = (class_1308)target;
      DiseaseInfo info = MobVectorComponent.get(mobEntity).getDiseaseInfo();
      if (info != null) {
        source.method_9226(() -> class_2561.method_43470(info.toString()), false);
      }
    }

    return 1;
  }

  /**
   * Maps type to a disease UUID in world storage. The type_specific remove branch calls this with
   * a null UUID.
   */
  private static int executeSetTypeSpecific(class_2168 source, class_1299<?> type, UUID uuid) {
    DiseaseStorageComponent.get(source.method_9225()).setTypeSpecific(type, uuid);
    return 1;
  }

  /**
   * Clears, in place, the collection that getTypeSpecific returns, then returns 1.
   */
  private static int executeResetTypeSpecific(class_2168 source) {
    DiseaseStorageComponent.get(source.method_9225()).getTypeSpecific().clear();
    return 1;
  }

  /**
   * Prints the disease mapped to type only when a UUID is mapped and storage still holds a disease
   * for it. A mapping to a removed disease prints nothing. Always returns 1.
   */
  private static int executeQueryTypeSpecific(class_2168 source, class_1299<?> type) {
    DiseaseStorageComponent storage = DiseaseStorageComponent.get(source.method_9225());
    UUID uuid = storage.getTypeSpecific(type);
    if (uuid != null) {
      Disease disease = storage.get(uuid);
      if (disease != null) {
        // Storage returns only the disease, so a DiseaseInfo is assembled here from the UUID and
        // the disease.
        DiseaseInfo diseaseInfo = new DiseaseInfo(uuid, disease);
        source.method_9226(() -> class_2561.method_43470(diseaseInfo.toString()), false);
      }
    }

    return 1;
  }

  /**
   * Gives the player a crystal of the molecule mapped to the item, using the three-argument
   * CrystalComponent.of.
   */
  private static int executeGiveMolecule(class_2168 source, class_3222 player, class_1792 item) {
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    UUID uuid = storage.getOrCreateUUID(item);
    class_1799 stack = new class_1799(ModItems.CRYSTAL);
    // No purity or mass values are passed, so this form of CrystalComponent.of supplies them
    // itself.
    stack.method_57379(ModDataComponentTypes.CRYSTAL, CrystalComponent.of(uuid, storage, true));
    stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, storage.get(uuid));
    ModUtil.give(player, stack);
    return 1;
  }

  /**
   * Gives a crystal of the product stored for the item pair, with Reactants built in command
   * order, first then second. Unlike the one-item form, it returns 0 with a message when no
   * product exists.
   */
  private static int executeGiveMolecule(class_2168 source, class_3222 player, class_1792 firstItem, class_1792 secondItem) {
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    UUID first = storage.getOrCreateUUID(firstItem);
    UUID second = storage.getOrCreateUUID(secondItem);
    UUID uuid = storage.findProductUuid(new Reactants(first, second));
    if (uuid == null) {
      // The pair has no product until a reaction of the two registered one; a crystal without a molecule can't be sent.
      source.method_9226(() -> class_2561.method_43470("No molecule resolved for that pair"), false);
      return 0;
    }
    class_1799 stack = new class_1799(ModItems.CRYSTAL);
    stack.method_57379(ModDataComponentTypes.CRYSTAL, CrystalComponent.of(uuid, storage, true));
    stack.method_57379(ModDataComponentTypes.MOLECULE_STRUCTURE, storage.get(uuid));
    ModUtil.give(player, stack);
    return 1;
  }

  /**
   * Calls reset on the world molecule storage and returns 1.
   */
  private static int executeResetMolecules(class_2168 source) {
    MoleculeStorageComponent.get(source.method_9225()).reset();
    return 1;
  }

  /**
   * Teaches each target every molecule UUID currently in storage. Returns 1 whatever the number of
   * targets.
   */
  private static int executeLearnAllMoleculeKnowledge(class_2168 source, Collection<class_3222> targets) {
    MoleculeStorageComponent storage = MoleculeStorageComponent.get(source.method_9225());
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
      // The key set of getMolecules is handed over whole, once per player.
      knowledge.learnAll(storage.getMolecules().keySet());
    }

    return 1;
  }

  /**
   * Resets each target's molecule knowledge and returns 1 whatever the number of targets.
   */
  private static int executeResetMoleculeKnowledge(class_2168 source, Collection<class_3222> targets) {
    Iterator iterator = targets.iterator();

    while(iterator.hasNext()) {
      class_3222 player = (class_3222)iterator.next();
      MoleculeKnowledgeComponent knowledge = MoleculeKnowledgeComponent.get(player);
      // sync is called right after reset for the same player, so it runs on the knowledge as reset
      // left it.
      knowledge.reset();
      knowledge.sync();
    }

    return 1;
  }
}
