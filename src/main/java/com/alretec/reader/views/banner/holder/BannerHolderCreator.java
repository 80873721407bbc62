package com.alretec.reader.views.banner.holder;

/**
 * Makes a fresh holder for each banner page.
 */
public interface BannerHolderCreator<Holder> {
    /**
     * Must return a new holder on each call. The banner casts it to BannerHolder of its page type.
     */
    Holder createHolder();
}
