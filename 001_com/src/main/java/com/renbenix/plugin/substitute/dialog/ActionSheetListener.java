package com.renbenix.plugin.substitute.dialog;

/**
 * Told which button of an ActionSheetDialog was tapped: -1 cancel, then the destructive items
 * from 0, then the other items. Callers override one of the three names; each default passes on
 * to the next.
 */
public interface ActionSheetListener {

    default void onItemClick(Object sender, int index) {
        onItemSelected(sender, index);
    }

    default void onItemSelected(Object sender, int index) {
        onActionSelected(sender, index);
    }

    default void onActionSelected(Object sender, int index) {
    }
}
