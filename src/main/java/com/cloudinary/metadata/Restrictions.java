package com.cloudinary.metadata;

import java.util.HashMap;

public class Restrictions {
    private final HashMap restrictions = new HashMap();

    public Restrictions setRestriction(String key, Object value) {
        restrictions.put(key, value);
        return this;
    }

    public Restrictions setReadOnlyUI(Boolean value) {
        return setRestriction("readonly_ui", value);
    }

    public Restrictions setReadOnlyUI() {
        return setReadOnlyUI(true);
    }

    /**
     * Returns the backing map itself, not a copy, so later setRestriction calls show up in it and
     * edits made through it change this object.
     */
    public HashMap toHash() {
        return restrictions;
    }
}
