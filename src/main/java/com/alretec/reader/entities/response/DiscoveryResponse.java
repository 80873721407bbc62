/*
 * Response whose payload is a single DiscoveryEntity, added on top of the fields inherited from
 * BaseResponse.
 */
package com.alretec.reader.entities.response;

import com.alretec.reader.entities.DiscoveryEntity;

public class DiscoveryResponse  extends BaseResponse{
    private DiscoveryEntity data;

    public DiscoveryEntity getData() {
        return data;
    }

    public void setData(DiscoveryEntity data) {
        this.data = data;
    }

}
