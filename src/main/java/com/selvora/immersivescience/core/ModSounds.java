/*
 * Declares a fixed set of sound constants, each created through Mod.REGISTRY when the interface is
 * first initialized, so any code can refer to them as ModSounds.NAME. Interface fields are
 * implicitly public, static and final, and their initializers run once, top to bottom, in the
 * order written. Four entries come from blockSoundGroup, four from soundReference, and the rest
 * from sound, keyed by dotted identifiers grouped under entity, item, block and ui prefixes. The
 * empty init method lets startup code force that initialization at a chosen moment instead of
 * waiting for the first field read.
 */
package com.selvora.immersivescience.core;

import net.minecraft.class_2498;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

/**
 * Holds no instance state; every field is a constant evaluated during interface initialization,
 * and Mod.REGISTRY is read at that moment, so Mod must already hold its registry by the time
 * anything first touches ModSounds.
 */
public interface ModSounds {
    /**
     * Each blockSoundGroup call takes a short name plus two floats that it alone interprets;
     * across the four groups the first float is 1, 0.72, 0.72 and 0.58, and the second rises from
     * 1.0 through 1.04 to 1.08.
     */
    class_2498 GLASSWARE = Mod.REGISTRY.blockSoundGroup("glassware", 1f, 1.0f);
    class_2498 LAB_MACHINE = Mod.REGISTRY.blockSoundGroup("lab_machine", 0.72f, 1.0f);
    /**
     * LAB_CERAMIC shares its first float, 0.72, with LAB_MACHINE and differs only in the second,
     * 1.04 against 1.0.
     */
    class_2498 LAB_CERAMIC = Mod.REGISTRY.blockSoundGroup("lab_ceramic", 0.72f, 1.04f);
    class_2498 LAB_POLYMER = Mod.REGISTRY.blockSoundGroup("lab_polymer", 0.58f, 1.08f);

    /**
     * Identifiers for sound use dot-separated paths starting with a category, here entity, then
     * item and block further down, and ui at the end; the string passed is the only thing that
     * distinguishes one registration from another, and each path appears once in this list.
     */
    class_3414 ENTITY_PLAYER_SNEEZE = Mod.REGISTRY.sound("entity.player.sneeze");
    /**
     * soundReference returns a class_6880 wrapping the class_3414 type rather than a bare
     * class_3414, and the four armor equip entries are the only ones built this way, so code that
     * needs the wrapped form reads those fields while every other sound here comes from sound.
     */
    class_6880<class_3414> ITEM_ARMOR_EQUIP_HAZMAT = Mod.REGISTRY.soundReference("item.armor.equip_hazmat");
    class_3414 ITEM_ARMOR_HAZMAT_BOUNCE = Mod.REGISTRY.sound("item.armor.hazmat_bounce");
    class_3414 ITEM_ARMOR_HAZMAT_TEAR = Mod.REGISTRY.sound("item.armor.hazmat_tear");
    class_6880<class_3414> ITEM_ARMOR_EQUIP_GOGGLES = Mod.REGISTRY.soundReference("item.armor.equip_goggles");
    class_3414 ITEM_SWAB_SAMPLE = Mod.REGISTRY.sound("item.swab.sample");
    class_3414 ITEM_THERMOMETER_TICK = Mod.REGISTRY.sound("item.thermometer.tick");
    class_3414 ITEM_THERMOMETER_SICK = Mod.REGISTRY.sound("item.thermometer.sick");
    class_3414 ITEM_SYRINGE_FILL = Mod.REGISTRY.sound("item.syringe.fill");
    class_3414 ITEM_SYRINGE_EMPTY = Mod.REGISTRY.sound("item.syringe.empty");
    class_3414 ITEM_PIPETTE_DRAW = Mod.REGISTRY.sound("item.pipette.draw");
    class_3414 ITEM_PIPETTE_DISPENSE = Mod.REGISTRY.sound("item.pipette.dispense");
    class_3414 ITEM_AMPOULE_BREAK = Mod.REGISTRY.sound("item.ampoule.break");
    class_3414 ITEM_CRYSTAL_MOVE = Mod.REGISTRY.sound("item.crystal.move");
    class_3414 ITEM_DISINFECTING_WIPE_USE = Mod.REGISTRY.sound("item.disinfecting_wipe.use");
    class_3414 ITEM_PAPER_HANDLE = Mod.REGISTRY.sound("item.paper.handle");
    class_3414 ITEM_NITRILE_GLOVES_EQUIP = Mod.REGISTRY.sound("item.nitrile_gloves.equip");
    class_3414 ITEM_SCOOPULA_TRANSFER = Mod.REGISTRY.sound("item.scoopula.transfer");
    class_6880<class_3414> ITEM_ARMOR_EQUIP_MASK = Mod.REGISTRY.soundReference("item.armor.equip_mask");
    class_6880<class_3414> ITEM_ARMOR_EQUIP_LAB_GARMENT = Mod.REGISTRY.soundReference("item.armor.equip_lab_garment");
    /**
     * The eudiometer has five separate entries, couple, decouple, vent, transfer and spark, each a
     * distinct identifier under item.eudiometer.
     */
    class_3414 ITEM_EUDIOMETER_COUPLE = Mod.REGISTRY.sound("item.eudiometer.couple");
    class_3414 ITEM_EUDIOMETER_DECOUPLE = Mod.REGISTRY.sound("item.eudiometer.decouple");
    class_3414 ITEM_EUDIOMETER_VENT = Mod.REGISTRY.sound("item.eudiometer.vent");
    class_3414 ITEM_EUDIOMETER_TRANSFER = Mod.REGISTRY.sound("item.eudiometer.transfer");
    class_3414 ITEM_EUDIOMETER_SPARK = Mod.REGISTRY.sound("item.eudiometer.spark");
    class_3414 ITEM_LAB_VESSEL_TRANSFER = Mod.REGISTRY.sound("item.lab_vessel.transfer");
    class_3414 ITEM_LAB_WATER_POUR = Mod.REGISTRY.sound("item.lab_water.pour");
    class_3414 ITEM_LAB_WATER_COLLECT = Mod.REGISTRY.sound("item.lab_water.collect");
    class_3414 ITEM_POWDER_POUR = Mod.REGISTRY.sound("item.powder.pour");
    class_3414 ITEM_PH_METER_READ = Mod.REGISTRY.sound("item.ph_meter.read");
    class_3414 ITEM_FLASK_SWIRL = Mod.REGISTRY.sound("item.flask.swirl");

    /**
     * Block sounds follow; since initializers run in textual order, inserting a new constant
     * anywhere in this block changes only where its registration falls in the sequence, not the
     * identifiers or values of its neighbors.
     */
    class_3414 BLOCK_MICROSCOPE_MOVE_SLIDE = Mod.REGISTRY.sound("block.microscope.move_slide");
    class_3414 BLOCK_MICROSCOPE_PEEK = Mod.REGISTRY.sound("block.microscope.peek");
    class_3414 BLOCK_CULTURE_PLATE_SMEAR = Mod.REGISTRY.sound("block.culture_plate.smear");
    class_3414 BLOCK_CULTURE_PLATE_MUTATE = Mod.REGISTRY.sound("block.culture_plate.mutate");
    class_3414 BLOCK_CULTURE_PLATE_REACT = Mod.REGISTRY.sound("block.culture_plate.react");
    class_3414 BLOCK_SOLUTION_REACT = Mod.REGISTRY.sound("block.solution.react");
    class_3414 BLOCK_TEST_TUBE_RACK_INSERT = Mod.REGISTRY.sound("block.test_tube_rack.insert");
    class_3414 BLOCK_TEST_TUBE_RACK_REMOVE = Mod.REGISTRY.sound("block.test_tube_rack.remove");
    class_3414 BLOCK_TEST_TUBE_RACK_FILL = Mod.REGISTRY.sound("block.test_tube_rack.fill");
    class_3414 BLOCK_TEST_TUBE_LIFT = Mod.REGISTRY.sound("block.test_tube.lift");
    class_3414 BLOCK_HOTPLATE_TOGGLE = Mod.REGISTRY.sound("block.hotplate.toggle");
    class_3414 BLOCK_HOTPLATE_ADD_ITEM = Mod.REGISTRY.sound("block.hotplate.add_item");
    class_3414 BLOCK_HOTPLATE_PLACE_BEAKER = Mod.REGISTRY.sound("block.hotplate.place_beaker");
    class_3414 BLOCK_HOTPLATE_REMOVE_BEAKER = Mod.REGISTRY.sound("block.hotplate.remove_beaker");
    class_3414 BLOCK_HOTPLATE_BOILING = Mod.REGISTRY.sound("block.hotplate.boiling");
    class_3414 BLOCK_HOTPLATE_DISSOLVING = Mod.REGISTRY.sound("block.hotplate.dissolving");
    class_3414 BLOCK_HOTPLATE_STIRRING = Mod.REGISTRY.sound("block.hotplate.stirring");
    /**
     * BLOCK_DIFFRACTOMETER_OPERATING and the two BLOCK_INSTRUMENT entries sit between the hotplate
     * and spectrometer groups; the other diffractometer entry, paper_feed, is declared further
     * down beside the spectrometer paper sounds.
     */
    class_3414 BLOCK_DIFFRACTOMETER_OPERATING = Mod.REGISTRY.sound("block.diffractometer.operating");
    class_3414 BLOCK_INSTRUMENT_CONTROL = Mod.REGISTRY.sound("block.instrument.control");
    class_3414 BLOCK_INSTRUMENT_ERROR = Mod.REGISTRY.sound("block.instrument.error");
    /**
     * Spectrometer entries cover mode changes, start and stop, slide and cuvette handling,
     * eudiometer connection, an analysis ambience, a scan pulse, completion and two paper sounds,
     * fourteen constants in all.
     */
    class_3414 BLOCK_SPECTROMETER_MODE = Mod.REGISTRY.sound("block.spectrometer.mode");
    class_3414 BLOCK_SPECTROMETER_START = Mod.REGISTRY.sound("block.spectrometer.start");
    class_3414 BLOCK_SPECTROMETER_STOP = Mod.REGISTRY.sound("block.spectrometer.stop");
    class_3414 BLOCK_SPECTROMETER_SLIDE_INSERT = Mod.REGISTRY.sound("block.spectrometer.slide_insert");
    class_3414 BLOCK_SPECTROMETER_SLIDE_REMOVE = Mod.REGISTRY.sound("block.spectrometer.slide_remove");
    class_3414 BLOCK_SPECTROMETER_CUVETTE_INSERT = Mod.REGISTRY.sound("block.spectrometer.cuvette_insert");
    class_3414 BLOCK_SPECTROMETER_CUVETTE_REMOVE = Mod.REGISTRY.sound("block.spectrometer.cuvette_remove");
    class_3414 BLOCK_SPECTROMETER_EUDIOMETER_CONNECT = Mod.REGISTRY.sound("block.spectrometer.eudiometer_connect");
    class_3414 BLOCK_SPECTROMETER_EUDIOMETER_DISCONNECT = Mod.REGISTRY.sound("block.spectrometer.eudiometer_disconnect");
    class_3414 BLOCK_SPECTROMETER_ANALYSIS_AMBIENCE = Mod.REGISTRY.sound("block.spectrometer.analysis_ambience");
    class_3414 BLOCK_SPECTROMETER_SCAN_PULSE = Mod.REGISTRY.sound("block.spectrometer.scan_pulse");
    class_3414 BLOCK_SPECTROMETER_COMPLETE = Mod.REGISTRY.sound("block.spectrometer.complete");
    class_3414 BLOCK_SPECTROMETER_PAPER_FEED = Mod.REGISTRY.sound("block.spectrometer.paper_feed");
    class_3414 BLOCK_SPECTROMETER_PAPER = Mod.REGISTRY.sound("block.spectrometer.paper");
    class_3414 BLOCK_DIFFRACTOMETER_PAPER_FEED = Mod.REGISTRY.sound("block.diffractometer.paper_feed");
    class_3414 BLOCK_CENTRIFUGE_LATCH = Mod.REGISTRY.sound("block.centrifuge.latch");
    class_3414 BLOCK_CENTRIFUGE_INSERT = Mod.REGISTRY.sound("block.centrifuge.insert");
    class_3414 BLOCK_CENTRIFUGE_REMOVE = Mod.REGISTRY.sound("block.centrifuge.remove");
    class_3414 BLOCK_CENTRIFUGE_OPERATING = Mod.REGISTRY.sound("block.centrifuge.operating");
    class_3414 BLOCK_CENTRIFUGE_COMPLETE = Mod.REGISTRY.sound("block.centrifuge.complete");
    class_3414 BLOCK_BALANCE_TARE = Mod.REGISTRY.sound("block.balance.tare");
    class_3414 BLOCK_BALANCE_ADJUST = Mod.REGISTRY.sound("block.balance.adjust");
    class_3414 BLOCK_BALANCE_MEASURE = Mod.REGISTRY.sound("block.balance.measure");
    class_3414 BLOCK_BALANCE_REMOVE = Mod.REGISTRY.sound("block.balance.remove");
    class_3414 BLOCK_RING_STAND_CLAMP = Mod.REGISTRY.sound("block.ring_stand.clamp");
    class_3414 BLOCK_RING_STAND_RELEASE = Mod.REGISTRY.sound("block.ring_stand.release");
    class_3414 BLOCK_BURETTE_STOPCOCK = Mod.REGISTRY.sound("block.burette.stopcock");
    class_3414 BLOCK_DELIVERY_TUBE_VALVE = Mod.REGISTRY.sound("block.delivery_tube.valve");
    class_3414 BLOCK_DELIVERY_TUBE_TARGET = Mod.REGISTRY.sound("block.delivery_tube.target");
    class_3414 BLOCK_DELIVERY_TUBE_CONNECT = Mod.REGISTRY.sound("block.delivery_tube.connect");
    class_3414 BLOCK_DELIVERY_TUBE_DISCONNECT = Mod.REGISTRY.sound("block.delivery_tube.disconnect");
    /**
     * BLOCK_RING_STAND_RESIN is declared apart from the clamp and release ring stand entries, but
     * the identifier alone ties it to that block, so its position has no effect beyond
     * initialization order.
     */
    class_3414 BLOCK_RING_STAND_RESIN = Mod.REGISTRY.sound("block.ring_stand.resin");
    class_3414 BLOCK_BURETTE_DRIP = Mod.REGISTRY.sound("block.burette.drip");
    class_3414 BLOCK_CONDENSER_DRIP = Mod.REGISTRY.sound("block.condenser.drip");
    class_3414 BLOCK_MORTAR_GRIND = Mod.REGISTRY.sound("block.mortar.grind");
    class_3414 BLOCK_MORTAR_COMPLETE = Mod.REGISTRY.sound("block.mortar.complete");
    class_3414 BLOCK_MORTAR_LOAD = Mod.REGISTRY.sound("block.mortar.load");
    class_3414 BLOCK_MORTAR_COLLECT = Mod.REGISTRY.sound("block.mortar.collect");
    /**
     * The biohazard bin has three entries, dispose, collect and full, all under
     * block.biohazard_bin.
     */
    class_3414 BLOCK_BIOHAZARD_BIN_DISPOSE = Mod.REGISTRY.sound("block.biohazard_bin.dispose");
    class_3414 BLOCK_BIOHAZARD_BIN_COLLECT = Mod.REGISTRY.sound("block.biohazard_bin.collect");
    class_3414 BLOCK_BIOHAZARD_BIN_FULL = Mod.REGISTRY.sound("block.biohazard_bin.full");
    /**
     * Six bunsen burner entries follow, covering ignition, extinguishing, a flame sound, power up
     * and power down, and a hydrogen pop.
     */
    class_3414 BLOCK_BUNSEN_BURNER_IGNITE = Mod.REGISTRY.sound("block.bunsen_burner.ignite");
    class_3414 BLOCK_BUNSEN_BURNER_EXTINGUISH = Mod.REGISTRY.sound("block.bunsen_burner.extinguish");
    class_3414 BLOCK_BUNSEN_BURNER_FLAME = Mod.REGISTRY.sound("block.bunsen_burner.flame");
    class_3414 BLOCK_BUNSEN_BURNER_POWER_UP = Mod.REGISTRY.sound("block.bunsen_burner.power_up");
    class_3414 BLOCK_BUNSEN_BURNER_POWER_DOWN = Mod.REGISTRY.sound("block.bunsen_burner.power_down");
    class_3414 BLOCK_BUNSEN_BURNER_HYDROGEN_POP = Mod.REGISTRY.sound("block.bunsen_burner.hydrogen_pop");
    class_3414 BLOCK_COOLING_BASIN_TOGGLE = Mod.REGISTRY.sound("block.cooling_basin.toggle");
    class_3414 BLOCK_COOLING_BASIN_OPERATING = Mod.REGISTRY.sound("block.cooling_basin.operating");
    class_3414 BLOCK_COOLING_BASIN_ADJUST = Mod.REGISTRY.sound("block.cooling_basin.adjust");
    class_3414 BLOCK_COOLING_BASIN_PLACE_VESSEL = Mod.REGISTRY.sound("block.cooling_basin.place_vessel");
    class_3414 BLOCK_COOLING_BASIN_REMOVE_VESSEL = Mod.REGISTRY.sound("block.cooling_basin.remove_vessel");

    /**
     * The two ui.toast entries close the constant list and are the last registrations made when
     * the interface initializes.
     */
    class_3414 UI_TOAST_SICKNESS = Mod.REGISTRY.sound("ui.toast.sickness");
    class_3414 UI_TOAST_RECOVERY = Mod.REGISTRY.sound("ui.toast.recovery");

    /**
     * Has an empty body; calling it is enough, because invoking a static method declared by an
     * interface makes the JVM initialize that interface first, running every field initializer
     * above exactly once, and later calls do nothing further.
     */
    static void init() {}
}
