/*
 * Plain event classes for EventBus; subscribers receive them in onEvent methods matched by
 * parameter type, as ResourcesActivity does with ListItemClickedEvent.
 */
package com.elvimex.ui.utils;

/**
 * Events posted on the default EventBus.
 */
public class Events {

    /** A row of a link list was tapped; item carries the intent to start. */
    public static class ListItemClickedEvent {
        public final ListItem item;

        public ListItemClickedEvent(ListItem item) {
            this.item = item;
        }
    }

    /** The contest form was filled in and is to be sent. photoPath is storage-relative. */
    public static class SubmitContestEvent {
        public final String name;
        public final String email;
        public final String paletteName;
        public final String photoPath;
        public final String paletteRule;

        /**
         * All fields are final and set once; the palette rule travels as text, not as a Rule.
         */
        public SubmitContestEvent(String name, String email, String paletteName, String photoPath, String paletteRule) {
            this.name = name;
            this.email = email;
            this.paletteName = paletteName;
            this.photoPath = photoPath;
            this.paletteRule = paletteRule;
        }
    }
}
