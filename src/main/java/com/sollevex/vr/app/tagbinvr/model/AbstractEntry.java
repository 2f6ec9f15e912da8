/*
 * Base for database row models: each carries a uuid and turns its data into ContentValues for
 * writing.
 */
package com.sollevex.vr.app.tagbinvr.model;

import android.content.ContentValues;

public abstract class AbstractEntry {
    protected String uuid;
    public static final String UUID = "uuid";


    public String getUuid() {
        return this.uuid;
    }

    /**
     * Two entries match when their uuid strings are equal; every other field is ignored.
     */
    public boolean equals(AbstractEntry ent) {
        return getUuid().equals(ent.getUuid());
    }

    public abstract ContentValues getContentValues();

}
