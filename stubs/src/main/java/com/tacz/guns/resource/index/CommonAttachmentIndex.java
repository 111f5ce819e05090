// Stand-in for TaCZ's CommonAttachmentIndex: an attachment's index entry with its loaded data.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.AttachmentIndexPOJO;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;

public final class CommonAttachmentIndex {
    private final AttachmentIndexPOJO pojo;
    private final AttachmentData data;

    public CommonAttachmentIndex(AttachmentIndexPOJO pojo, AttachmentData data) {
        this.pojo = pojo;
        this.data = data;
    }

    public AttachmentIndexPOJO getPojo() {
        return pojo;
    }

    public AttachmentData getData() {
        return data;
    }
}
