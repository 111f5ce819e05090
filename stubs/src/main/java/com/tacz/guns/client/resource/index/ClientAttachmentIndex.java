// Stand-in for TaCZ's ClientAttachmentIndex: the client's view of one attachment entry, here its display-name key.
package com.tacz.guns.client.resource.index;

public final class ClientAttachmentIndex {
    private final String name;

    public ClientAttachmentIndex(String name) {
        this.name = name;
    }

    /** The translation key of the attachment's name. */
    public String getName() {
        return name;
    }
}
