package de.quavato.taczrefit.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.quavato.taczrefit.TaczRefit;
import de.quavato.taczrefit.recipe.RecipeCategory;

import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How edited values are merged into TaCZ data that lacks the curves they scale. */
class TaczStatDataServiceTest {
    private static final ResourceLocation SIDEARM = ResourceLocation.fromNamespaceAndPath("tacz", "sidearm");

    @TempDir
    Path folder;

    @Test
    void missingCurvesAreCreatedAndZeroPeaksAreSetDirectly() throws Exception {
        StandInHost host = StandInHost.start(folder, TaczRefit.class);
        // A datapack above the gun pack gives the sidearm no damage curve, no yaw and a flat pitch.
        Path pack = host.server.getWorldPath(LevelResource.DATAPACK_DIR).resolve("plain_sidearm");
        Files.createDirectories(pack.resolve("data/tacz/data/guns"));
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":48,\"description\":\"\"}}");
        Files.writeString(pack.resolve("data/tacz/data/guns/sidearm_common.json"),
                "{\"bullet\":{\"damage\":5.0},\"recoil\":{\"pitch\":[{\"time\":0,\"value\":[0,0]}]}}");
        // The repository must be rescanned first so that file/plain_sidearm exists when the next
        // line selects it.
        host.server.getPackRepository().reload();
        // Later ids take priority, so the datapack's sidearm_common.json replaces the gun pack's
        // copy; join waits for the reload.
        host.server.reloadResources(List.of("mod_resources", "file/plain_sidearm")).join();

        Map<String, Double> base = TaczStatDataService.createSnapshot(host.server, RecipeCategory.WEAPONS, SIDEARM, null)
                .orElseThrow().baseValues();
        // The missing damage curve, the flat [0,0] pitch and the missing yaw each read as 0.
        assertEquals(List.of(0.0, 0.0, 0.0),
                List.of(base.get("effective_range"), base.get("recoil.pitch"), base.get("recoil.yaw")));

        Path out = folder.resolve("out");
        // Every base is zero, so none of these edits can come from scaling an existing value.
        TaczStatDataService.writeOverrideResources(host.server, out, List.of(new EditableStatOverride(
                RecipeCategory.WEAPONS, SIDEARM, Map.of("effective_range", 20.0, "recoil.pitch", 1.5, "recoil.yaw", 0.5))));
        // Written under the data id, which differs from the entry id.
        JsonObject json = JsonParser.parseString(
                Files.readString(out.resolve("data/tacz/data/guns/sidearm_common.json"))).getAsJsonObject();
        // The new curve holds one point at the edited distance 20 with the bullet's base damage
        // 5.0.
        assertEquals("[{\"distance\":20.0,\"damage\":5.0}]",
                json.getAsJsonObject("bullet").getAsJsonObject("extra_damage").get("damage_adjust").toString());
        // The existing keyframe keeps its integer time 0; both bounds take 1.5.
        assertEquals("[{\"time\":0,\"value\":[1.5,1.5]}]", json.getAsJsonObject("recoil").get("pitch").toString());
        // The yaw curve is created anew, so its time is written as 0.0, and the edit 0.5 becomes
        // the range -0.5 to 0.5.
        assertEquals("[{\"time\":0.0,\"value\":[-0.5,0.5]}]", json.getAsJsonObject("recoil").get("yaw").toString());
    }
}
