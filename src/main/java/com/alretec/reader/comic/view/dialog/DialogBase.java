/*
 * Empty abstract base that DialogManager extends; it declares no members.
 */
package com.alretec.reader.comic.view.dialog;

public abstract class DialogBase {
}
