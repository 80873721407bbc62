package com.zendevan.library.bean;

/**
 * The answer under the name some callbacks use; every answer the client parses is one.
 */
public class CommonResponse extends UserCenterResult {
}
