package com.alretec.reader.encrypt;

import com.alretec.reader.codec.StringCodec;

/**
 * Encodes the JSON of the request "param" field (see StringCodec).
 */
public class ParamEncryptor {

    /**
     * The result depends only on StringCodec.encode, and no other step is applied here.
     */
    public static String encrypt(String json) {
        return StringCodec.encode(json);
    }
}
