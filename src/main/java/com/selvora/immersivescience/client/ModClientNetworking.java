/*
 * Registers a client-side receiver for each server-to-client payload this mod sends. Most
 * receivers build a screen or toast from the payload's fields and hand it to the client. The
 * thermometer, procedure and world-element handlers instead update shared singletons or static
 * caches that outlive any one payload. init must run once during client setup, before any of these
 * payloads arrive, or they have no handler.
 */
package com.selvora.immersivescience.client;

import com.selvora.immersivescience.client.hud.ProcedureHud;
import com.selvora.immersivescience.client.hud.ThermometerHud;
import com.selvora.immersivescience.client.screen.ChemistryTextbookScreen;
import com.selvora.immersivescience.client.screen.LabNotebookScreen;
import com.selvora.immersivescience.client.screen.MicroscopeScreen;
import com.selvora.immersivescience.client.screen.ReagentBottleLabelScreen;
import com.selvora.immersivescience.client.screen.SpectrometerScreen;
import com.selvora.immersivescience.client.state.ClientWorldElementCache;
import com.selvora.immersivescience.client.state.NotebookNavigationState;
import com.selvora.immersivescience.client.toast.MoleculeToast;
import com.selvora.immersivescience.client.toast.OverdoseToast;
import com.selvora.immersivescience.client.toast.RecoveryToast;
import com.selvora.immersivescience.client.toast.ResearchToast;
import com.selvora.immersivescience.client.toast.SicknessToast;
import com.selvora.immersivescience.client.toast.VaccinationToast;
import com.selvora.immersivescience.common.network.ChemistryTextbookScreenS2CPayload;
import com.selvora.immersivescience.common.network.LabNotebookScreenS2CPayload;
import com.selvora.immersivescience.common.network.MicroscopeScreenS2CPayload;
import com.selvora.immersivescience.common.network.MoleculeToastS2CPayload;
import com.selvora.immersivescience.common.network.OverdoseToastS2CPayload;
import com.selvora.immersivescience.common.network.ReagentBottleLabelScreenS2CPayload;
import com.selvora.immersivescience.common.network.RecoveryToastS2CPayload;
import com.selvora.immersivescience.common.network.ResearchToastS2CPayload;
import com.selvora.immersivescience.common.network.ResetAttackS2CPayload;
import com.selvora.immersivescience.common.network.SicknessToastS2CPayload;
import com.selvora.immersivescience.common.network.SpectrometerScreenS2CPayload;
import com.selvora.immersivescience.common.network.ThermometerS2CPayload;
import com.selvora.immersivescience.common.network.VaccinationToastS2CPayload;
import com.selvora.immersivescience.common.network.WorldElementMappingS2CPayload;
import com.selvora.immersivescience.core.ModSounds;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;

public interface ModClientNetworking {
    // client only network things go here
    static void init(){
        // microscope
        ClientPlayNetworking.registerGlobalReceiver(MicroscopeScreenS2CPayload.ID, (payload, ctx) -> {
            // The screen gets the disease list, the empty flag and the block pos in that order,
            // and the peek sound then plays with a factor of 1.0f.
            ctx.client().method_1507(new MicroscopeScreen(payload.diseases(), payload.empty(), payload.pos()));
            ctx.client().method_1483().method_4873(class_1109.method_4758(ModSounds.BLOCK_MICROSCOPE_PEEK, 1.0f));
        });

        ClientPlayNetworking.registerGlobalReceiver(ReagentBottleLabelScreenS2CPayload.ID, (payload, ctx) -> {
            // The label screen starts from the bottle's current label and cap color, sent by the
            // server, together with its pos.
            ctx.client().method_1507(new ReagentBottleLabelScreen(payload.pos(), payload.currentLabel(), payload.currentCapColor()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SicknessToastS2CPayload.ID, (payload, ctx) -> {
            // The sickness, recovery, vaccination and overdose payloads pass no fields here; each
            // just queues a new toast built with no arguments.
            ctx.client().method_1566().method_1999(new SicknessToast());
        });

        ClientPlayNetworking.registerGlobalReceiver(RecoveryToastS2CPayload.ID, (payload, ctx) -> {
            ctx.client().method_1566().method_1999(new RecoveryToast());
        });

        ClientPlayNetworking.registerGlobalReceiver(VaccinationToastS2CPayload.ID, (payload, ctx) -> {
            ctx.client().method_1566().method_1999(new VaccinationToast());
        });

        ClientPlayNetworking.registerGlobalReceiver(OverdoseToastS2CPayload.ID, (payload, ctx) -> {
            ctx.client().method_1566().method_1999(new OverdoseToast());
        });

        ClientPlayNetworking.registerGlobalReceiver(ThermometerS2CPayload.ID, (payload, ctx) -> {
            // No screen opens here: progress and sick are pushed into the shared
            // ThermometerHud.INSTANCE, which keeps them after this payload is handled.
            ThermometerHud.INSTANCE.onPayload(payload.progress(), payload.sick());
        });

        ClientPlayNetworking.registerGlobalReceiver(ResetAttackS2CPayload.ID, (payload, ctx) -> {
            // The call goes to ctx.player() rather than to the client.
            ctx.player().method_7350();
        });

        ClientPlayNetworking.registerGlobalReceiver(ResearchToastS2CPayload.ID, (payload, ctx) -> {
            ctx.client().method_1566().method_1999(new ResearchToast(payload.heading(), payload.detail()));
        });

        ClientPlayNetworking.registerGlobalReceiver(MoleculeToastS2CPayload.ID, (payload, ctx) -> {
            // An existing MoleculeToast is looked up by class and MoleculeToast.field_2208 before
            // a new one is made.
            MoleculeToast toast = ctx.client().method_1566().method_1997(MoleculeToast.class, MoleculeToast.field_2208);
            // A null result means none was found, so a new toast starts with this payload's names.
            // Otherwise the names are added to the one already found, so repeated payloads merge
            // into a single toast rather than stacking.
            if(toast == null) {
                ctx.client().method_1566().method_1999(new MoleculeToast(payload.names()));
            } else {
                toast.addNames(payload.names());
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(LabNotebookScreenS2CPayload.ID, (payload, ctx) -> {
            // A read-only notebook leaves ProcedureHud untouched; otherwise the HUD takes
            // activeGuide as sent, which may be an empty Optional.
            if(!payload.metadata().readOnly()) {
                ProcedureHud.INSTANCE.setActive(payload.metadata().activeGuide());
            }
            // beginRestore is called before the screen is constructed, so the navigation state is
            // already flagged when LabNotebookScreen is created.
            NotebookNavigationState.beginRestore();
            // Only whether an active guide exists is passed to the screen, as its last argument,
            // not the guide itself.
            ctx.client().method_1507(new LabNotebookScreen(
                    payload.molecules(),
                    payload.specimens(),
                    payload.medications(),
                    payload.protocols(),
                    payload.reactions(),
                    payload.experiments(),
                    payload.metadata().catalog(),
                    payload.metadata().pageInfo(),
                    payload.metadata().ownerUuid(),
                    payload.metadata().ownerName(),
                    payload.metadata().readOnly(),
                    payload.metadata().activeGuide().isPresent()
            ));
        });

        ClientPlayNetworking.registerGlobalReceiver(ChemistryTextbookScreenS2CPayload.ID, (payload, ctx) -> {
            // The textbook screen receives only the unlocked mask from the payload.
            ctx.client().method_1507(new ChemistryTextbookScreen(payload.unlockedMask()));
        });

        // This payload opens nothing; it overwrites ClientWorldElementCache with the received
        // identities.
        ClientPlayNetworking.registerGlobalReceiver(WorldElementMappingS2CPayload.ID, (payload, ctx) ->
                ClientWorldElementCache.set(payload.identities()));

        // Unlike the other screens, the spectrometer screen takes the whole payload rather than
        // selected fields.
        ClientPlayNetworking.registerGlobalReceiver(SpectrometerScreenS2CPayload.ID, (payload, ctx) ->
                ctx.client().method_1507(new SpectrometerScreen(payload)));


    }
}
