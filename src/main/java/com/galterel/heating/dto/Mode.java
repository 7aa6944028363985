/*
 * Common contract for selectable modes: a numeric id, a localized display name, and a copy.
 */
package com.galterel.heating.dto;

import android.content.Context;

public interface Mode {
    Mode copy();

    int getModeId();
    String getDisplayName(Context ctx);
}
