/*
 * Receives lists of auto-menu entities in two separate events, one when the list is loaded and one
 * when it is updated.
 */
package com.alretec.reader.callback2;

import com.alretec.reader.entities.AutoMenuEntity;

import java.util.ArrayList;

public interface AutoMenuCallback
{
    void onAutoMenuLoaded(ArrayList<AutoMenuEntity> autoMenuEntities);

    void onAutoMenuUpdated(ArrayList<AutoMenuEntity> autoMenuEntities);
}
