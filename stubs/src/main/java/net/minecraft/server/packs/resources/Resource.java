// Stand-in for Minecraft's Resource: one file in one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final String packId;
    private final Path file;

    /**
     * Minecraft's takes the pack and an input-stream supplier.
     */
    public Resource(String packId, Path file) {
        this.packId = packId;
        this.file = file;
    }

    public String sourcePackId() {
        return packId;
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file);
    }
}
