/*
 * Ventilation mode identified by a numeric id, with an optional name that, when present, is shown
 * instead of the localized label chosen from the id.
 */
package com.galterel.heating.dto;

import android.content.Context;
import android.util.Log;

import com.galterel.heating.R;

import java.io.Serializable;

public class VentilationMode implements Serializable, Mode {
    private static final long serialVersionUID = 1L;
    private final int modeId;
    private final String modeName;

    /**
     * Without a name, getDisplayName falls back to the id-based label.
     */
    public VentilationMode(int modeId) {
        this(modeId, null);
    }

    public VentilationMode(int modeId, String modeName) {
        this.modeId = modeId;
        this.modeName = modeName;
    }

    @Override
    public VentilationMode copy() {
        return new VentilationMode(modeId, modeName);
    }

    @Override
    public int getModeId() {
        return modeId;
    }

    protected String getModeName() {
        return modeName;
    }

    @Override
    public String getDisplayName(Context ctx) {
        // A supplied name wins over any id-based label.
        if (modeName != null) {
            return modeName;
        }
        
        // Ids 6 and 36 share one label; any id without a case logs a warning and yields an empty
        // string, e.g. modeId 7 shows as blank.
        switch (modeId) {
        case 0:
            return ctx.getString(R.string.label_ventilation_level_0);
        case 5:
            return ctx.getString(R.string.label_ventilation_level_5);
        case 6:
        case 36:
            return ctx.getString(R.string.label_ventilation_level_36);
        case 17:
            return ctx.getString(R.string.label_ventilation_level_17);
        case 18:
            return ctx.getString(R.string.label_ventilation_level_18);
        case 19:
            return ctx.getString(R.string.label_ventilation_level_19);
        default:
            Log.w("VentilationMode#DisplayName", "unknown modeId " + modeId);
            return "";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VentilationMode other = (VentilationMode) obj;
        // Equality and hashing use only modeId, so two modes with the same id but different names
        // are equal and hash alike.
        if (modeId != other.modeId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 944 + modeId;
    }
}
